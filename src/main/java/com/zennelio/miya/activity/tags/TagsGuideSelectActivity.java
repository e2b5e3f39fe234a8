/*
 * Shows recommended tags for the user's current stage, lets the user pick some, and saves the
 * picks to the server. onCreate reads the "excepted" and "regist" extras, builds the views, and
 * then requests the recommended tags. The request parameters call getType, which derives a stage
 * code from excepted and sets the stage label. The response fills tagses, and getData rebuilds one
 * view per tag; single clicks and the select-all button add or remove entries in mtags, keyed by
 * tag id. conmit joins the ids in mtags into a comma list, posts it, and closes the screen unless
 * the returned status is 0 or 2.
 */
package com.zennelio.miya.activity.tags;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.tools.util.h;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.bean.Tags;
import com.zennelio.miya.myview.FlowRadioGroup;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.ServerConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagsGuideSelectActivity extends CommonActivity implements
        OnClickListener {

    private TextView back_textview_id = null;
    private TextView confirm = null;
    private ImageView image_back = null;

    private FlowRadioGroup tags_lin = null;
    ApplicationUtil applicationUtil;

    private TextView tags_type = null;
    List<Tags> tagses;
    private Button select_all = null;
    /**
     * Once select-all has run, this stays true, so every view that getItemView builds after that
     * starts out selected.
     */
    private boolean isAllSelect = false;
    /**
     * Holds the raw "excepted" extra, but getType may overwrite it with a seconds value when
     * regist is non-empty.
     */
    String excepted;
    String regist;
    SimpleDateFormat sdf;
    /**
     * Holds seconds, not milliseconds, because getType divides the parsed time by 1000.
     */
    long millionSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationUtil = (ApplicationUtil) getApplication();
        setContentView(R.layout.tags_guide_select);
        excepted = getIntent().getStringExtra("excepted");
        regist = getIntent().getStringExtra("regist");
        // The dialog is created here but is shown only by conmit while the save request runs.
        mDialog = DialogHelper.showCancelableDialog(getApplicationContext(),
                this, true);
        initView();
        initListener();
        initData();
        // The return value is not used here; the call runs for its side effect of setting the
        // stage label in tags_type.
        getType();
    }

    private void initView() {
        back_textview_id = (TextView) findViewById(R.id.back_textview_id);
        confirm = (TextView) findViewById(R.id.create_group);
        image_back = (ImageView) findViewById(R.id.image_back);
        tags_lin = (FlowRadioGroup) findViewById(R.id.tags_lin);
        back_textview_id.setText("标签推荐");
        confirm.setText("确定");
        tags_type = (TextView) findViewById(R.id.tags_type);
        select_all = (Button) findViewById(R.id.select_all);
    }

    private void initListener() {
        image_back.setOnClickListener(this);
        select_all.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    private void initData() {
        getAllFindtags();
    }

    private void getAllFindtags() {
        HttpUtil.loadRemote(ServerConfig.BASE_URL
                        + "front/user/recommendtags.htm",

                new HttpUtil.RequestCallback(this, false) {

                    @Override
                    protected boolean processResult(String result)
                            throws Exception {

                        // Parses the body as a JSON array of Tags, replaces any earlier list, and
                        // draws it at once.
                        tagses = JsonMapper.listFromJson(result, Tags.class);
                        getData();
                        return true;
                    }

                    @Override
                    protected void processFailed(boolean networkError) {

                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        // getType is evaluated when the params are built, so the stage code sent
                        // matches whatever excepted holds at that moment.
                        params.put("type", getType());
                    }

                }, false);
    }

    /**
     * Does nothing when the list is null or empty, so any old views stay. Otherwise it clears the
     * group and adds one view per tag in list order. A null entry ends the loop, so tags after it
     * are not shown.
     */
    final void getData() {

        if (tagses != null && tagses.size() > 0) {
            tags_lin.removeAllViews();

            for (int i = 0; i < tagses.size(); i++) {

                Tags tags = tagses.get(i);
                if (tags == null) {
                    break;
                }
                View v = getItemView(tags.tagName, tags.id);
                tags_lin.addView(v);

            }

        }

    }

    private View getItemView(String val, int tag_id) {
        // p is used as the padding on all four sides of the item text.
        int p = h.a(this, 8);
        View tags_item = View.inflate(this, R.layout.item_start_lable_textview,
                null);
        TextView item_tv = (TextView) tags_item.findViewById(R.id.tv_item_lable);
        item_tv.setText(val);
        // A fresh view takes its selected state only from isAllSelect, not from mtags.
        if (isAllSelect) {
            item_tv.setSelected(true);
        }
        item_tv.setTextSize(15);
        item_tv.setPadding(p, p, p, p);
        // The tag id is stored on the view so the click handler can key mtags by it.
        item_tv.setTag(tag_id);
        item_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                Integer id = (Integer) tv.getTag();
                // Clicking toggles the tag: clicking id 7 twice leaves 7 out of mtags and the view
                // unselected. This also applies after select-all, even though isAllSelect stays
                // true.
                if (mtags.containsKey(id)) {
                    mtags.remove(id);
                    tv.setSelected(false);
                } else {
                    // The new entry carries only the name and id taken from the view.
                    Tags tags = new Tags();
                    tags.tagName = tv.getText().toString();
                    tags.id = (Integer) tv.getTag();
                    mtags.put(id, tags);
                    tv.setSelected(true);
                }
            }
        });
        return tags_item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
                break;
            case R.id.create_group:
                conmit();

                break;
            case R.id.select_all:
                // Select-all does nothing until the recommended list has arrived and holds at
                // least one tag.
                if (tagses == null) {
                    return;
                } else if (tagses.size() == 0) {
                    return;
                }

                if (mtags == null) {
                    mtags = new HashMap<Integer, Tags>();
                }
                // Tags already in mtags keep their existing entry. As in getData, a null element
                // ends the loop early.
                if (tagses != null && tagses.size() > 0) {
                    isAllSelect = true;
                    for (int i = 0; i < tagses.size(); i++) {
                        Tags tags = tagses.get(i);
                        if (tags == null) {
                            break;
                        }
                        if (!mtags.containsKey(tagses.get(i).id)) {
                            mtags.put(tagses.get(i).id, tagses.get(i));
                        }
                    }

                }
                // The selection only becomes visible through this rebuild, because getItemView
                // reads isAllSelect.
                getData();
                break;
            default:
                break;
        }
    }

    String saveText = "";
    Map<Integer, Tags> mtags = new HashMap<Integer, Tags>();
    Dialog mDialog;

    private void conmit() {
        StringBuffer id = new StringBuffer();

        // With nothing picked, the screen closes without sending a request.
        if (mtags.size() == 0) {
            finish();
            return;
        }
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        Set<Integer> set = mtags.keySet();
        // HashMap iteration order is not defined, so the order of ids in the list is not fixed.
        for (Integer key : set) {
            id.append(mtags.get(key).id).append(",");
        }
        String text = id.toString();
        // Drops the trailing comma. For example, ids 3 and 5 build "3,5," and become "3,5".
        // Because mtags is non-empty here, the text always ends with a comma.
        saveText = text.substring(0, text.length() - 1);

        HttpUtil.loadRemote(ServerConfig.BASE_URL
                        + "front/user/savetags.htm",

                new HttpUtil.RequestCallback(this, false) {

                    @Override
                    protected boolean processResult(String result)
                            throws Exception {

                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }

                        // A body that fails to parse leaves regSuccess null, so no message is
                        // shown and the screen stays open.
                        ResponseStatus regSuccess = null;
                        try {
                            regSuccess = JsonMapper.fromJsonString(result,
                                    ResponseStatus.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (regSuccess != null) {

                            // Status 0 or 2 shows the reason and keeps the screen open so the user
                            // can try again. Any other status closes the screen and then shows the
                            // reason.
                            switch (Integer.valueOf(regSuccess.getStatus())) {

                                case 0:
                                case 2:
                                    Toast.makeText(getApplicationContext(),
                                            regSuccess.getReason(),
                                            Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    finish();
                                    overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_right_out);
                                    Toast.makeText(getApplicationContext(),
                                            regSuccess.getReason(),
                                            Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }

                        return true;
                    }

                    @Override
                    protected void processFailed(boolean networkError) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }

                        if (networkError) {
                            Toast.makeText(getApplicationContext(), "提交失败,请检查网络",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "提交失败",
                                    Toast.LENGTH_LONG).show();

                        }

                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        // The picks are saved against the username in the app config. saveText is
                        // filled by conmit before this request starts.
                        params.put("type", "USER");
                        params.put("objid", applicationUtil.getConfig()
                                .getUsername());
                        params.put("saveTagid", saveText);
                        params.toString();
                    }

                }, false);

    }

    String type;

    /**
     * Returns "0", "1" or "2" and sets the matching label. An empty excepted gives "0". When
     * regist is non-empty, excepted is parsed as yyyy-MM-dd and rewritten as epoch seconds; a
     * parse failure leaves it unchanged. The resulting date gives "1" if isWithinDueRange holds,
     * otherwise "2" if isPast holds, otherwise "0".
     */
    final String getType() {
        if (TextUtils.isEmpty(excepted)) {
            type = "0"; // 备孕 0
            tags_type.setText("备孕期");
            return type;
        }
        if (!TextUtils.isEmpty(regist)) {
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                millionSeconds = sdf.parse(excepted).getTime() / 1000;
                excepted = millionSeconds + "";
            } catch (Exception e) {

            }
        }
        Date yu = com.zennelio.miya.uitls.time.DateUtil.parseDate(excepted, false);

        if (DateUtil.isWithinDueRange(yu)) {
            type = "1";
            tags_type.setText("怀孕期");
        } else if (DateUtil.isPast(yu)) {
            type = "2";
            tags_type.setText("宝宝已出生");
        } else {
            type = "0";
            tags_type.setText("备孕期");
        }

        return type;
    }
}
