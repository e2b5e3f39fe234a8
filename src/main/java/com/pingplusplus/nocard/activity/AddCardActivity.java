/*
 * Collects a bank card's details in PassGuardEdit fields and submits them for binding or payment
 * on a background thread. onCreate reads the intent extras into fields first. It then calls
 * initViews, which every later step relies on because it assigns the views, and then
 * setupSecureInputs. The package-visible helpers (showCardInfo, updateCreditFields,
 * updateAmountLabel, isCardAllowed) read and update the shared newCard and isSpecialCard state for
 * the helper objects built with this activity (CardNumberWatcher, CardHandler and the runnables).
 * submitCard validates through checkInput, which fills newCard, before starting PayRunnable. The
 * outcome arrives in continueOperation, which reports it through CnpPay.resultCallBack, the
 * activity result and handler messages.
 */
package com.pingplusplus.nocard.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.activity.base.CardBaseActivity;
import com.pingplusplus.nocard.config.CardConfig;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.minterface.CardOperationCallback;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.BankSelector;
import com.pingplusplus.nocard.view.LoadingDialog;
import com.pingplusplus.nocard.view.ProgressWheel;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardActivity extends CardBaseActivity implements View.OnClickListener, CardOperationCallback {
    /**
     * Becomes the "flag" extra, defaulting to true when extras exist but the key is absent; it
     * stays false only when the intent carries no extras.
     */
    private Boolean               payFlag = false;
    PassGuardEdit                 cardNumberEdit;                                                     // 卡号
    private PassGuardEdit         idCardEdit;                                                         // 证件号
    private PassGuardEdit         phoneEdit;                                                          // 手机号
    private EditText              nameEdit;                                                           // 持卡人姓名
    private PassGuardEdit         creditYearEdit;
    private PassGuardEdit         creditMonthEdit;
    private PassGuardEdit         cvcEdit;
    private ImageView             checkBox;
    ImageView                     bankIcon;                                                            // 银行卡图标
    TextView                      bankNameView;                                                        // 银行卡名称
    String                        orderNo;                                                             // 订单号
    int                           amount;                                                              // 订单金额
    String                        cardBrand;                                                           // 卡标识
    String                        cardFunding;                                                         // 卡类型
    String                        cardDisplayName;                                                     // 卡名字
    String                        customerId;                                                          // 支付用户的ID
    private String                customerName;                                                        // 支付用户的name
    /**
     * Set by updateAmountLabel when the card name is in CardConfig.foreignCardNames. In checkInput
     * it skips the name, ID and phone checks and forces expiry and CVC to be copied.
     */
    boolean                       isSpecialCard;                                                       // 是否外卡
    JSONObject                    extraJson;
    /**
     * When present, its id is copied into newCard, the tip shows its last four digits and
     * checkInput no longer requires a name or ID number.
     */
    private Card                  defaultCard;
    private boolean               isPay;
    boolean                       resultPending;
    LoadingDialog                 loadingDialog;
    ProgressWheel                 loadingWheel;
    /**
     * Card being assembled: the customer id and default-card id are set in onCreate, the typed
     * values in checkInput, while its display name and funding are read by showCardInfo,
     * updateCreditFields and checkInput.
     */
    Card                          newCard = new Card();                                                  // 新卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "pingpp_activity_add_card"));
        if (getIntent().getExtras() != null) {
            defaultCard = (Card) getIntent().getParcelableExtra("defaultCard");
            payFlag = getIntent().getExtras().getBoolean("flag", true);
            customerId = getIntent().getExtras().getString("customerId");
            customerName = getIntent().getExtras().getString("customerName");
            newCard.setCustomerId(customerId);
            isPay = getIntent().getExtras().getBoolean("isPay", false);
            if (defaultCard != null) newCard.setId(defaultCard.getId());

        }
        // orderNo and amount change only when their keys exist, so amount stays 0 otherwise; for a
        // foreign card that makes checkInput refuse and updateAmountLabel show "绑 卡".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("orderNo")) orderNo = extras.getString("orderNo");
            if (extras.containsKey("amount")) {
                amount = extras.getInt("amount");
            }
        }
        // Must come before the tip, name and setupSecureInputs steps below, since they use the
        // views initViews assigns.
        initViews();

        TextView tip = (TextView) findViewById(MResource.getIdByName(this, "id",
                "tip"));
        if (defaultCard != null) {
            tip.setText("请绑定" + "****" + defaultCard.getLats4() + "同一持卡人的卡");
            tip.setVisibility(View.VISIBLE);
        } else tip.setVisibility(View.GONE);
        // With a known customer, the name field is filled with the customer name and made
        // non-focusable.
        if (customerId != null) {
            nameEdit.setText(customerName);
            nameEdit.setFocusable(false);
        }
        setupSecureInputs();

        setTitleText("添加银行卡");
    }

    /**
     * Checks run in order: name and ID number (only without a default card and for domestic
     * cards), then an exact 11-character phone for domestic cards, then the agreement tick, then
     * the foreign-card rules. For example, a 10-digit phone toasts and fails. Empty fields and an
     * unticked box fail silently. Only a full pass copies the inputs into newCard.
     */
    private boolean checkInput() {
        if (defaultCard == null && !isSpecialCard) {
            if (nameEdit.getText().toString().isEmpty()) return false;
            else if (idCardEdit.getText().toString().isEmpty()) return false;

        }
        if (!isSpecialCard
                && (phoneEdit.getText().toString().isEmpty() || phoneEdit
                        .getText().length() != 11)) {
            Toast.makeText(this, "请填写正确的手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!(Boolean) checkBox.getTag()) return false;
        else if ((isSpecialCard && !CardConfig.foreignCardEnabled) || (amount == 0 && isSpecialCard)) {
            Toast.makeText(this, "暂不支持外卡支付！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            newCard.setCardNumber(cardNumberEdit.getText().toString());
            newCard.setCredNumber(idCardEdit.getText().toString());
            newCard.setPhoneNumber(phoneEdit.getText().toString());
            newCard.setName(nameEdit.getText().toString());
            // Expiry and CVC are copied under the same rule updateCreditFields uses to show those
            // rows: credit funding or a foreign card.
            if ("credit".equals(newCard.getFunding()) || isSpecialCard) {
                newCard.setCvc(cvcEdit.getText().toString());
                newCard.setExpYear(creditYearEdit.getText().toString());
                newCard.setExpMonth(creditMonthEdit.getText().toString());
            }
            // Foreign cards take their bank value as brand; every other card is branded
            // "UnionPay".
            if (isSpecialCard) newCard.setBrand(newCard.getBank());
            else newCard.setBrand("UnionPay");

            return true;
        }
    }

    /**
     * Returns 信用卡 for "credit", 储蓄卡 for "debit" and 未知 for anything else; comparing from the
     * literal means a null funding gives 未知 without an exception.
     */
    String getFundingLabel(String funding) {
        return "credit".equals(funding) ? "信用卡" : "debit".equals(funding) ? "储蓄卡"
                : "未知";
    }

    /**
     * Looks up each view by name through MResource and assigns the fields. It hides the card
     * details section, the camera buttons and the bank selector row, so those onClick branches
     * respond only once the views become visible again.
     */
    private void initViews() {
        loadingWheel = (ProgressWheel) findViewById(MResource.getIdByName(this,
                "id", "pingpp_tips_loading"));
        // input
        cardNumberEdit = (PassGuardEdit) findViewById(MResource.getIdByName(
                this, "id", "card_number"));
        idCardEdit = (PassGuardEdit) findViewById(MResource.getIdByName(this,
                "id", "card_user_id_card"));
        phoneEdit = (PassGuardEdit) findViewById(MResource.getIdByName(this,
                "id", "card_user_phone"));
        nameEdit = (EditText) findViewById(MResource.getIdByName(this, "id",
                "card_user_name"));
        creditYearEdit = (PassGuardEdit) findViewById(MResource.getIdByName(
                this, "id", "add_credit_date"));
        creditMonthEdit = (PassGuardEdit) findViewById(MResource.getIdByName(
                this, "id", "add_credit_date_month"));
        cvcEdit = (PassGuardEdit) findViewById(MResource.getIdByName(this, "id",
                "add_credit_threenum"));
        bankNameView = (TextView) findViewById(MResource.getIdByName(this,
                "id", "bank_name"));

        // button
        showCardInfo(false);

        View footer = findViewById(MResource.getIdByName(this, "id",
                "nocard_pay"));
        footer.setOnClickListener(this);

        bankIcon = (ImageView) findViewById(MResource.getIdByName(this, "id",
                "bank_icon"));
        checkBox = (ImageView) findViewById(MResource.getIdByName(this, "id",
                "check_box"));
        // The agreement box starts unticked, with tag false and the matching drawable.
        checkBox.setTag(false);
        checkBox.setImageResource(MResource.getIdByName(this, "drawable",
                "check_box_no_select"));

        findViewById(MResource.getIdByName(this, "id", "check_box_layout"))
                .setOnClickListener(this);
        findViewById(MResource.getIdByName(this, "id", "layout_card_bank"))
                .setOnClickListener(this);
        findViewById(MResource.getIdByName(this, "id", "card_camera"))
                .setVisibility(View.GONE);
        findViewById(MResource.getIdByName(this, "id", "user_camera"))
                .setVisibility(View.GONE);
        findViewById(MResource.getIdByName(this, "id", "layout_card_bank"))
                .setVisibility(View.GONE);
        cardNumberEdit.setWatchOutside(true);

        // The watcher is attached last, once every field it may reach has been assigned.
        cardNumberEdit.addTextChangedListener(new CardNumberWatcher(this));
    }

    /**
     * Receives 110 or 111 from continueOperation and is also handed to BankSelector.
     */
    Handler handler = new CardHandler(this);

    @Override
    public void onClick(View v) {
        // Ids are compared against name lookups through MResource, so each branch resolves its
        // resource on every click.
        int id = v.getId();

        if (id == MResource.getIdByName(this, "id", "nocard_pay"))
            submitCard();
        else if (id == MResource.getIdByName(this, "id", "check_box_layout")) {
            // Flips the stored Boolean and swaps the drawable to match.
            Boolean b = !((Boolean) checkBox.getTag()).booleanValue();
            checkBox.setTag(b);
            if (b.booleanValue()) checkBox.setImageResource(MResource
                    .getIdByName(this, "drawable", "check_box"));
            else checkBox.setImageResource(MResource.getIdByName(this,
                    "drawable", "check_box_no_select"));
        } else if (id == MResource.getIdByName(this, "id", "layout_card_bank"))
            new BankSelector(this, handler).show();
        else if (id == MResource.getIdByName(this, "id", "card_camera")
                || id == MResource.getIdByName(this, "id", "user_camera"))
            startActivityForResult(new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE), id);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateRotateIn(View v) {
        // Swings the view from -90° to 0° around its X axis over 500 ms with a bounce.
        ObjectAnimator o = ObjectAnimator.ofFloat(v, "rotationX", -90f, 0f);
        o.setDuration(500);
        o.setInterpolator(new BounceInterpolator());
        o.start();
    }

    /**
     * With show true, the section fades in only if it was not already visible, which avoids
     * replaying the animation. Then foreign cards hide the ID, phone and extra-info rows and other
     * cards show them. With show false, the whole section is hidden.
     */
    void showCardInfo(boolean show) {
        if (show) {
            View v = findViewById(MResource.getIdByName(this, "id",
                    "layout_card_infos"));
            if (v.getVisibility() != View.VISIBLE) {
                fadeIn(v);
                v.setVisibility(View.VISIBLE);
                findViewById(MResource.getIdByName(this, "id", "id_card_layout"))
                        .setVisibility(View.VISIBLE);
            }
            if (Arrays.asList(CardConfig.foreignCardNames)
                    .contains(newCard.getDisplayName())) {
                findViewById(MResource.getIdByName(this, "id", "id_card_layout"))
                        .setVisibility(View.GONE);
                findViewById(MResource.getIdByName(this, "id", "layout_card_phone"))
                        .setVisibility(View.GONE);
                findViewById(MResource.getIdByName(this, "id", "layout_card_infos_view"))
                        .setVisibility(View.GONE);
            } else {
                findViewById(MResource.getIdByName(this, "id", "id_card_layout"))
                        .setVisibility(View.VISIBLE);
                findViewById(MResource.getIdByName(this, "id", "layout_card_phone"))
                        .setVisibility(View.VISIBLE);
                findViewById(MResource.getIdByName(this, "id", "layout_card_infos_view"))
                        .setVisibility(View.VISIBLE);
            }
        } else findViewById(MResource.getIdByName(this, "id", "layout_card_infos"))
                .setVisibility(View.GONE);

    }

    /**
     * True for any foreign card name and for other cards whose funding is not "credit". For
     * example, a non-foreign card with funding "credit" gives false, while funding null gives
     * true.
     */
    final boolean isCardAllowed(String displayName, String funding) {

        if (Arrays.asList(CardConfig.foreignCardNames).contains(displayName)
                || (!Arrays.asList(CardConfig.foreignCardNames).contains(displayName) && !"credit"
                        .equals(funding))) {
            return true;
        }
        return false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void loadCustomerData() {
        // PrepareRunnable runs on a new plain thread, not on the UI thread.
        new Thread(new PrepareRunnable(this)).start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fadeIn(View view) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        a.setDuration(500);
        a.start();
    }

    void updateCreditFields(String funding) {

        // Expiry, CVC and their divider lines are shown for credit funding or a foreign display
        // name, and hidden otherwise.
        if ("credit".equals(funding)
                || Arrays.asList(CardConfig.foreignCardNames).contains(newCard.getDisplayName())) {
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit"))
                    .setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_threenum"))
                    .setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_line"))
                    .setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_line1"))
                    .setVisibility(View.VISIBLE);
        } else {
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit"))
                    .setVisibility(View.GONE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_threenum"))
                    .setVisibility(View.GONE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_line"))
                    .setVisibility(View.GONE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_line1"))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Card number ends with setButtonPress false, since the later call overrides the earlier true;
     * the ID, phone, year and month fields end with true. Encryption is turned off on all six
     * secure fields. The ID field uses the numeric ID pad, and the scroll view is attached to
     * year, month, CVC and phone.
     */
    private void setupSecureInputs() {
        cardNumberEdit.setButtonPress(true);
        cardNumberEdit.setEncrypt(false); // 是否加密
        idCardEdit.setButtonPress(true);
        idCardEdit.setEncrypt(false);
        cardNumberEdit.setButtonPress(false);
        idCardEdit.setButtonPress(true);
        phoneEdit.setButtonPress(true);
        creditYearEdit.setButtonPress(true);
        creditMonthEdit.setButtonPress(true);
        idCardEdit.useNumberIDPad(true);

        phoneEdit.setEncrypt(false);
        creditYearEdit.setEncrypt(false);
        creditMonthEdit.setEncrypt(false);
        cvcEdit.setEncrypt(false);

        creditYearEdit.c();
        cvcEdit.c();
        cardNumberEdit.c();
        idCardEdit.c();
        phoneEdit.c();
        creditMonthEdit.c();
        View s = findViewById(MResource.getIdByName(this, "id", "scrollview"));
        creditYearEdit.setScrollView(s);
        creditMonthEdit.setScrollView(s);
        cvcEdit.setScrollView(s);
        phoneEdit.setScrollView(s);
    }

    /**
     * Sets isSpecialCard from the name list, then the button label. A foreign card with a non-zero
     * amount shows "支付" plus the amount converted from fen to yuan; every other case shows "绑 卡".
     */
    final void updateAmountLabel(String cardName) {
        if (Arrays.asList(CardConfig.foreignCardNames).contains(cardName)) {
            isSpecialCard = true;
            if (amount != 0) {
                // 去掉货币符号、逗号和空白后按分转为元显示
                String pattern = "[%s, \\s.]";
                Currency cny = NumberFormat.getCurrencyInstance(Locale.CHINA)
                        .getCurrency();
                pattern = String.format(pattern,
                        cny.getSymbol(Locale.CHINA));
                // Example: amount 12345 becomes "12345", parses to 12345.0, and 12345.0 / 100 =
                // 123.45 is formatted as CHINA-locale currency.
                double dt = Double.parseDouble(String.valueOf(amount)
                        .replaceAll(pattern, ""));
                String formatStr = NumberFormat.getCurrencyInstance(
                        Locale.CHINA).format(dt / 100);
                ((TextView) findViewById(MResource.getIdByName(this, "id",
                        "tv_amount"))).setText("支付" + formatStr);
            } else {
                ((TextView) findViewById(MResource.getIdByName(this, "id",
                        "tv_amount")))
                        .setText("绑 卡");
            }
        } else {
            isSpecialCard = false;
            ((TextView) findViewById(MResource.getIdByName(this, "id", "tv_amount")))
                    .setText("绑 卡");
        }
    }

    /**
     * Nothing happens unless checkInput passes; the pay button's listener is then removed so a
     * second tap cannot start another request while PayRunnable runs.
     */
    final void submitCard() {
        if (checkInput()) {
            loadingWheel.setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(this, "id", "nocard_pay"))
                    .setOnClickListener(null);
            new Thread(new PayRunnable(this)).start();
        }
    }

    final void bindCardAsync() {
        new Thread(new BindRunnable(this)).start();
    }

    @Override
    public void continueOperation(String retJson, boolean success, String type) {
        if (success) {
            try {
                JSONObject retJSONObject = new JSONObject(retJson);
                CnpPay.resultCallBack.payResult(retJSONObject, true);
                Intent data = new Intent();
                data.putExtra("customer", retJson);
                setResult(1010, data);
                loadingDialog.handler.sendEmptyMessage(116);
                handler.sendEmptyMessage(110);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            loadingDialog.handler.sendEmptyMessage(115);
            handler.sendEmptyMessage(111);
        }
    }
}
