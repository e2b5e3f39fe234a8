/*
 * Shows the customer's bound cards in a swipe-menu list. The list is built from a customer JSON
 * string, with the default card moved to the top, and an add-card footer sits below it. onCreate
 * makes this activity CnpPay.resultCallBack and its own operationCallback. It fills the list from
 * the "customer" extra, sizes the list to its full content, and wires the swipe menu creator, the
 * menu click listener and the footer click listener. refreshCards rebuilds the same list from new
 * JSON. It runs when an operation succeeds through continueOperation and when AddCardActivity
 * returns code 1010. getBindToken passes bind results on to CnpPay.cardResult.
 */
package com.pingplusplus.nocard.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.adapter.CardListAdapter;
import com.pingplusplus.nocard.activity.base.CardBaseActivity;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.minterface.CardOperationCallback;
import com.pingplusplus.nocard.minterface.ResultCallBack;
import com.pingplusplus.nocard.util.DensityUtil;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenu;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenuItem;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerCardActivity extends CardBaseActivity implements CardOperationCallback,
        ResultCallBack {
    private SwipeMenuListView     cardListView;
    private CardListAdapter       cardAdapter;
    /**
     * Raw list of Card shared with cardAdapter; refreshCards refills this same instance so the
     * adapter sees the changes.
     */
    List                          cardList;
    int                           selectedIndex;
    CardOperationCallback         operationCallback;
    String                        customerId;
    private String                defaultSource;
    String                        customerName;
    Handler                       handler = new ManagerHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout",
                "pingpp_activity_card_manager"));
        // AddCardActivity reports success through CnpPay.resultCallBack, which lands in this
        // class's empty payResult.
        CnpPay.resultCallBack = this;
        operationCallback = this;
        cardListView = (SwipeMenuListView) findViewById(MResource.getIdByName(
                this, "id", "card_list"));
        // A missing extra gives null, which parseCards turns into an empty list.
        cardList = parseCards(getIntent().getStringExtra("customer"));

        cardAdapter = new CardListAdapter(this, cardList);
        View footerView = LayoutInflater.from(this).inflate(
                MResource.getIdByName(this, "layout", "pingpp_add_card_item"),
                null);
        // The footer is added before setAdapter, as ListView requires on older platform versions.
        cardListView.addFooterView(footerView);
        cardListView.setAdapter(cardAdapter);
        setListViewHeight(cardListView);

        CardMenuCreator creator = new CardMenuCreator(this);
        cardListView.setMenuCreator(creator);
        cardListView.setOnMenuItemClickListener(new MenuItemClickListener(this));

        footerView.findViewById(
                MResource.getIdByName(this, "id", "add_card")).setOnClickListener(
                new AddCardClickListener(this));

        setTitleText("银行卡管理");
    }

    /**
     * Fixes the list height to the sum of every adapter row's measured height plus the dividers
     * between rows, so the list does not scroll on its own. For example, three 60 px rows with 1
     * px dividers give 182 px.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * One red, 80 dp-wide "解绑" item.
     */
    void addDeleteItem(SwipeMenu menu) {
        SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
        delItem.setBackground(new ColorDrawable(Color
                .rgb(0xEA, 0x43, 0x45)));
        delItem.setWidth(DensityUtil.dp2px(this, 80));
        delItem.setTitle("解绑");
        delItem.setTitleSize(16);
        delItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(delItem);
    }

    /**
     * Adds unbind first and set-default second, so they sit at menu indexes 0 and 1.
     */
    void addDeleteAndDefaultItems(SwipeMenu menu) {
        // 添加解绑键
        SwipeMenuItem DeleteItem = new SwipeMenuItem(getApplicationContext());
        DeleteItem
                .setBackground(new ColorDrawable(Color.rgb(0xEA, 0x43, 0x45)));
        DeleteItem.setWidth(DensityUtil.dp2px(this, 80));
        DeleteItem.setTitle("解绑");
        DeleteItem.setTitleSize(16);
        DeleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(DeleteItem);
        // 添加默认键
        SwipeMenuItem DefaultItem = new SwipeMenuItem(getApplicationContext());
        DefaultItem.setBackground(new ColorDrawable(Color
                .rgb(0x46, 0xCA, 0x8D)));
        DefaultItem.setWidth(DensityUtil.dp2px(this, 80));
        DefaultItem.setTitle("设为默认");
        DefaultItem.setTitleSize(16);
        DefaultItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(DefaultItem);
    }

    /**
     * Clears and refills the existing list, then notifies the adapter and re-measures the height,
     * since the row count may have changed.
     */
    public void refreshCards(String customer) {
        cardList.clear();
        cardList.addAll(parseCards(customer));
        cardAdapter.notifyDataSetChanged();
        setListViewHeight(cardListView);
    }

    /**
     * Besides returning the cards, this stores the customer id, name and default_source in fields.
     * Missing "sources" or "data" yields an empty list; a JSONException keeps the cards read
     * before it.
     */
    public List parseCards(String customer) {
        List cards = new ArrayList();
        if (customer != null) {
            JSONObject customers = null;
            try {
                customers = new JSONObject(customer);
                customerId = customers.optString("id");
                // optString gives an empty name when "name" is missing, so the cards are still
                // read.
                customerName = customers.optString("name");
                defaultSource = customers.optString("default_source");
                JSONObject sources = customers.optJSONObject("sources");
                JSONArray datas = sources == null ? null : sources.optJSONArray("data");
                for (int i = 0; datas != null && i < datas.length(); i++) {
                    Card card = new Card();
                    JSONObject object = datas.optJSONObject(i);
                    card.setId(object.optString("id"));
                    card.setLats4(object.optString("last4"));
                    card.setFunding(object.optString("funding"));
                    card.setBrand(object.optString("brand"));
                    card.setBank(object.optString("bank"));
                    cards.add(card);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Moves the first card whose string form contains defaultSource to the front, e.g. [A, B,
        // C] with B matching becomes [B, A, C].
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).toString().contains(defaultSource)) {
                Card temp = (Card) cards.get(i);
                cards.remove(i);
                cards.add(0, temp);
                break;
            }
        }
        return cards;
    }

    @Override
    public void payResult(JSONObject retJSONObject, boolean result) {
    }

    @Override
    public void continueOperation(String retJson, boolean success, String type) {
        // A successful operation's returned customer JSON replaces the whole list.
        if (success) refreshCards(retJson);
        else Toast.makeText(this, "操作卡片失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 1010; AddCardActivity sets result 1010 with the customer JSON under
        // "customer".
        if (resultCode == 1010
                && requestCode == 1010) refreshCards(data
                .getStringExtra("customer"));
    }

    @Override
    public void getBindToken(int resultCode, JSONObject jSONObject,
            CardOperationCallback operationCallback) {
        // Bind results are not handled here; they go to CnpPay.cardResult together with the
        // supplied callback.
        CnpPay.cardResult
                .handleCardOperation(resultCode, jSONObject, operationCallback);
    }
}
