/*
 * Shows how many tags were passed in the intent and lists them through TagsAdapter. The back arrow
 * is the only action on the screen. All setup happens once, in onCreate.
 */
package com.zennelio.miya.activity.tags;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.adapter.TagsAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;

import java.util.List;

/**
 * Read-only list of the tags passed in the intent (Tags objects under "tagsList"), titled as personal or group tags.
 */
public class TagsListActivity extends CommonActivity implements OnClickListener {

    private TextView back_textview_id = null;
    private TextView tags_num = null;

    private ImageView image_back = null;
    private ListView mListView;
    private TagsAdapter mTagsListAdapter=null;
    private String miyaId;
    private String type;
    private String groupId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tags_other_list);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        back_textview_id = (TextView) findViewById(R.id.back_textview_id);
        tags_num = (TextView) findViewById(R.id.tags_num);
        image_back = (ImageView) findViewById(R.id.image_back);
        mListView = (ListView) findViewById(R.id.tags_listview);

    }

    private void initData() {
        miyaId = getIntent().getStringExtra("miyaid");
        groupId = getIntent().getStringExtra("groupId");
        type = getIntent().getStringExtra("type");
        // Only miyaId decides the title: a non-empty value gives the personal title, and anything
        // else gives the group title.
        if (!TextUtils.isEmpty(miyaId)) {
            back_textview_id.setText("个人标签");
        } else {
            back_textview_id.setText("社群标签");
        }

        List<String> taglist;
        // The extra is read as a string ArrayList and passed to TagsAdapter as a raw List.
        taglist = getIntent().getStringArrayListExtra("tagsList");
        // With a missing or empty list, neither the count text nor the adapter is set.
        if (taglist != null && taglist.size() > 0) {

            tags_num.setText("共" + taglist.size() + "个标签");

            mTagsListAdapter = new TagsAdapter(
                    getApplicationContext(), (List) taglist);
            mListView.setAdapter(mTagsListAdapter);

        }


    }

    private void initListener() {
        image_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // back comes from CommonActivity and is called here with a null argument.
                back(null);
                break;

            default:
                break;
        }
    }
}
