/*
 * Carries the add-card screen's background results back onto the main thread. Lookups post 112,
 * payment posts 110 or 111, and a zero-amount payment posts 113 to start binding. Case 112 fills
 * the screen's card fields and decides whether the card may be used.
 */
package com.pingplusplus.nocard.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.LoadingDialog;

import org.json.JSONObject;

/**
 * The add-card screen's messages: 110 done, 111 failed, 112 card looked up (obj is the card info
 * or null), 113 bind the card.
 */
final class CardHandler extends Handler {
    final AddCardActivity activity;

    CardHandler(AddCardActivity activity) {
        // It is bound to the main looper, so runnables on worker threads can post here while views
        // are only touched on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 110:
            activity.finish();
            break;
        case 111:
            // submitCard removed the click listener and showed the wheel; both are undone.
            activity.loadingWheel.setVisibility(View.GONE);
            activity.findViewById(MResource.getIdByName(activity, "id", "nocard_pay"))
                    .setOnClickListener(activity);
            Toast.makeText(activity, "添加银行卡失败", Toast.LENGTH_SHORT).show();
            break;
        case 112:
            showCard((JSONObject) msg.obj);
            break;
        case 113:
            // A new dialog is made for each bind and stored on the activity, and then the bind
            // runs in the background.
            activity.loadingDialog = new LoadingDialog(activity);
            activity.loadingDialog.show();
            activity.bindCardAsync();
            break;
        }
    }

    private void showCard(JSONObject info) {
        if (info == null) {
            activity.showCardInfo(false);
            Toast.makeText(activity, "无法识别该银行卡", Toast.LENGTH_SHORT).show();
            return;
        }
        // The bank, funding and name are stored on newCard before the check, so a refused card
        // still leaves its details there.
        String displayName = info.optString("display_name");
        String funding = info.optString("funding");
        activity.cardBrand = info.optString("brand");
        activity.cardFunding = funding;
        activity.cardDisplayName = displayName;
        activity.newCard.setBank(info.optString("bank"));
        activity.newCard.setFunding(funding);
        activity.newCard.setDisplayName(displayName);
        if (!activity.isCardAllowed(displayName, funding)) {
            activity.showCardInfo(false);
            Toast.makeText(activity, "暂不支持该银行卡", Toast.LENGTH_SHORT).show();
            return;
        }
        // The label joins the display name and the funding label with a space. Credit fields are
        // updated only after the card rows are shown.
        activity.bankNameView.setText(displayName + " " + activity.getFundingLabel(funding));
        activity.updateAmountLabel(displayName);
        activity.showCardInfo(true);
        activity.updateCreditFields(funding);
    }
}
