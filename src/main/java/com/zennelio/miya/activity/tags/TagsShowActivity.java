/*
 * Shows and edits a list of tags for a user profile or a group, or collects tags for a group that
 * is being created. onCreate reads the intent extras, then initData either shows a passed-in list
 * or fetches the saved tags. addTags rebuilds the chip layout from myselfTagsCurrent and always
 * ends it with an add button. The add button loads the selectable catalog once and opens a
 * TagDialog whose picks are merged in, and a long press switches the chips into delete mode.
 * Confirming either passes the list to CreateGroupActivity's static handler or sends the additions
 * and deletions, measured against the loaded list, to the server.
 */
package com.zennelio.miya.activity.tags;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.tools.util.h;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.group.CreateGroupActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.bean.Tags;
import com.zennelio.miya.myview.FlowRadioGroup;
import com.zennelio.miya.myview.TagDialog;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagsShowActivity extends CommonActivity implements DialogInterface.OnDismissListener, View.OnClickListener {

	
	private TextView back_textview_id = null;
	private TextView create_group = null;
	private ImageView image_back = null;
	private FlowRadioGroup tags_lin = null;
	TagDialog pop;
	TextView mTextView;
	String miyaId,groupId,createGroup,type;
	/**
	 * True is normal mode, where chips get a long-press listener; false is delete mode, where
	 * chips are styled for deletion and a tap removes them.
	 */
	boolean isDelete = true;
	
	/**
	 * Working list shown on screen and edited by the add and delete actions.
	 */
	ArrayList<Tags> myselfTagsCurrent = null;
	/**
	 * Tags as first loaded; comitTasToSeverce uses it as the baseline when working out additions
	 * and deletions.
	 */
	ArrayList<Tags> myselfTagsList = null;
	/**
	 * Snapshot of the working list taken before submitting, used to restore it if the request
	 * fails.
	 */
	ArrayList<Tags> oldMyselfTagsList = null;
	/**
	 * Catalog of selectable tags; once it is set, getAllFindtags does nothing.
	 */
	ArrayList<Tags> myselfAllTags = null;
	/**
	 * Tags removed in delete mode, each recorded once.
	 */
	ArrayList<Tags> delteTags = null;
	Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tags_show_list);
		ApplicationUtil.activities.add(this);
		delteTags = new ArrayList<Tags>();
		myselfTagsCurrent = new ArrayList<Tags>();
		// Created here but shown only on the group and personal paths in initView, not when
		// creating a group.
		mDialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		miyaId = getIntent().getStringExtra("miyaid");
		groupId = getIntent().getStringExtra("groupId");
		createGroup = getIntent().getStringExtra("createGroup");
		type = getIntent().getStringExtra("type");
		// Order matters: initView needs mDialog and the extras, and initData needs tags_lin from
		// initView.
		initView();
		initListener();
		initData();	
	}
	private void initView() {
		TextView tags_type = (TextView) findViewById(R.id.tags_type);
		back_textview_id = (TextView) findViewById(R.id.back_textview_id);
		create_group = (TextView) findViewById(R.id.create_group);
		image_back = (ImageView) findViewById(R.id.image_back);
		tags_lin = (FlowRadioGroup) findViewById(R.id.tags_lin);
		if (!TextUtils.isEmpty(groupId)) {
			tags_type.setText("社群标签");
			back_textview_id.setText("社群标签");
			mDialog.show();
			
		}else if("createGroup".equals(createGroup)){
			tags_type.setText("社群标签");
			back_textview_id.setText("社群标签");
		}else{
			mDialog.show();
			tags_type.setText("个人标签");
			back_textview_id.setText("个人标签");
		}
		create_group.setText("确定");
	}
	
	private void initData() {
		// The extra is read as a string list and cast twice, so it relies on the sender having
		// stored Tags objects under "list".
		myselfTagsList = (ArrayList<Tags>) (ArrayList) getIntent().getStringArrayListExtra(
				"list");
		if (myselfTagsList != null) {
			myselfTagsCurrent.addAll(myselfTagsList);
		}
		if (myselfTagsList != null && myselfTagsList.size() > 0) {
			addTags(myselfTagsCurrent);
		} else {
			if (!"createGroup".equals(createGroup)) {
				getTags();
			}else{
				// When creating a group with no passed list, the screen starts empty and shows
				// only the add button.
				myselfTagsCurrent = new ArrayList<Tags>();
				addTags(myselfTagsCurrent);
			}
		}
	}
	/**
	 * A non-empty groupId selects the group endpoint with a groupid parameter; otherwise the user
	 * endpoint is called with miyaid.
	 */
	private void getTags() {
		String strUrl = ServerConfig.BASE_URL;
		if (!TextUtils.isEmpty(groupId)) {
			strUrl +="front/group/tags.htm";
		}else{
			strUrl +="front/user/tags.htm";
		}
		final RequestCallback httpCallBack = new RequestCallback(this, false) {

			@Override
			protected boolean processResult(String result) throws Exception {

				List<Tags> list = JsonMapper.listFromJson(result, Tags.class);
				mDialog.dismiss();
				if (list != null && list.size() > 0) {
					myselfTagsList = (ArrayList<Tags>) list;
					if (myselfTagsList != null) {
						myselfTagsCurrent.addAll(myselfTagsList);
					}
					addTags(myselfTagsCurrent);
				}else{
					// An empty result or a failure still calls addTags so the add button is drawn.
					addTags(null);
				}
				return true;
			}

			@Override
			protected void processFailed(boolean hasNetwork) {
				addTags(null);
				mDialog.dismiss();
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				if (!TextUtils.isEmpty(groupId)) {
					params.put("groupid", groupId);
				}else{
					params.put("miyaid", miyaId);
				}
			}

		};
		HttpUtil.loadRemote(strUrl, httpCallBack, false);
	}

	/**
	 * Keeps a second TagDialog from opening while one is open; onDismiss sets it back to true.
	 */
	boolean isFist = true;
	/**
	 * 获取系的所有标签
	 */
	final void getAllFindtags(final boolean showLoading){
		if (myselfAllTags == null) {
			String strUrl = ServerConfig.BASE_URL+"front/user/findtags.htm";
			
			if (showLoading & mDialog != null) {			
				mDialog.show();
			}
			final RequestCallback httpCallBack = new RequestCallback(this,
					false) {

				@Override
				protected boolean processResult(String result) throws Exception {
					
					if (showLoading & mDialog != null) {
						mDialog.dismiss();
					}
					getTagsSucess(result,showLoading);
					return true;
				}
				@Override
				protected void processFailed(boolean hasNetwork) {
					
					if (showLoading & mDialog != null) {
						mDialog.dismiss();
					}
				}

				@Override
				protected void initParams(Map<String, Object> params) {
					params.put("type", type);
				}
			};

			HttpUtil.loadRemote(strUrl, httpCallBack, false);
		}
	}
	
	final void getTagsSucess(String result,boolean showLoading){
		if (!TextUtils.isEmpty(result)) {
			try {
				myselfAllTags = (ArrayList<Tags>) JsonMapper.listFromJson(result, Tags.class);
				if (showLoading) {
					// The dialog opens here only when the fetch came from a tap on the add button,
					// which passes true.
					if (isFist) {
						isFist = false;
						pop = new TagDialog(TagsShowActivity.this,myselfAllTags);
						pop.show();
						pop.setLisener(TagsShowActivity.this);
						pop.onDismiss(TagsShowActivity.this);
						isDelete = true;
						addTags(myselfTagsCurrent);		
					}	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Lets the next tap on the add button open a fresh TagDialog.
		isFist = true;
	}
	/**
	 * Clears and rebuilds every chip. Each chip's view tag is its list index and its view id is
	 * the tag id, and the loop stops at the first null entry. For example, three tags give four
	 * views: indices 0, 1 and 2, then the add button with id -1 and tag -1.
	 */
	final void addTags(List<Tags> lisTags){
		tags_lin.removeAllViews();
		if (lisTags != null && lisTags.size()>0) {
			int length2 = lisTags.size();
			//	循环增加标签
			for (int i = 0; i < length2; i++) {
				Tags tags = lisTags.get(i);
				if (null == tags) {
					break;
				}
				View mView = getTextView(tags.tagName,tags.id, 1, i);
				tags_lin.addView(mView);
			}
		}
		View mView = getTextView("",-1, 0, -1);
		tags_lin.addView(mView);

	}
	
	/**
	 * type 0 builds the add button and any other value builds a tag chip. A chip's look and
	 * listeners depend on isDelete when it is built, so switching modes needs a rebuild through
	 * addTags.
	 */
	private View getTextView(String name,int id, int type,int tag) {
		h.a(getApplicationContext(), 15);
		int padding = h.a(getApplicationContext(), 8);
		View mView = View.inflate(this, R.layout.item_start_lable_textview, null);
		mTextView = (TextView) mView.findViewById(R.id.tv_item_lable);
		mTextView.setText(name);
		
		mTextView.setTextSize(15);
		mTextView.setSelected(true);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setPadding(padding, padding, padding, padding);
		mTextView.setTag(tag);
		mTextView.setId(id);
		
		if (type == 0) {
			
			mTextView.setWidth(h.a(TagsShowActivity.this, 80));
			if (!isDelete) {
				mTextView.setPadding(padding, padding, padding, padding);
			}
			mTextView.setBackgroundResource(R.drawable.tags_add_selector);
			mTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// With no catalog yet, it is fetched with the loading dialog and the TagDialog
					// opens on success; otherwise the dialog opens directly unless one is already
					// open.
					if (myselfAllTags == null || myselfAllTags.size() ==0) {
						getAllFindtags(true);
						
					}else{
						if (isFist) {
							isFist = false;
							pop = new TagDialog(TagsShowActivity.this,myselfAllTags);
							pop.show();
							pop.setLisener(TagsShowActivity.this);
							pop.onDismiss(TagsShowActivity.this);
							isDelete = true;
					
						}
						// Rebuilds so that chips return to normal mode, since isDelete may have
						// just been reset to true.
						addTags(myselfTagsCurrent);
					}
				}
			});
		}else{
			if(isDelete){
				mTextView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// Enters delete mode; the rebuild restyles every chip with the delete
						// background.
						isDelete = false;
						addTags(myselfTagsCurrent);
						return true;
					}
				});
			}else{
				mTextView.setBackgroundResource(R.drawable.icon_lable_tags_delete);
				mTextView.setTextColor(this.getResources().getColor(R.color.white));
				mTextView.setPadding(padding, padding, padding, padding);
				mTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The index comes from the view tag. Tapping the third chip (tag 2)
						// removes myselfTagsCurrent.get(2), and the rebuild renumbers the rest so
						// the indices stay in line with the list. The screen stays in delete mode.
						int index = Integer.parseInt(v.getTag().toString());
						int id = v.getId();
						if (!delteTags.contains(myselfTagsCurrent.get(index))) {
							delteTags.add(myselfTagsCurrent.get(index));
						}
						myselfTagsCurrent.remove(index);
						addTags(myselfTagsCurrent);
						 StringBuilder sb = new StringBuilder();
						 sb.append(id);
						 sb.append("delteTags = ");
						 sb.append(delteTags.size());
					}
				});
			}
			
		}
		return mView;
		
	}
	
	private void initListener() {
		image_back.setOnClickListener(this);
		create_group.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.create_group:
			// In create-group mode the list is sent as message -1000 to CreateGroupActivity's
			// handler, if it exists, and the screen closes without a server call.
			if ("createGroup".equals(createGroup)) {
				Message msg = new Message();
				msg.what = -1000;
				msg.obj = myselfTagsCurrent;
				if (CreateGroupActivity.handler != null) {
					CreateGroupActivity.handler.sendMessage(msg);
				}
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				finish();
			}else{
				comitTasToSeverce();
			}
			
			break;
		// Merges the TagDialog selection into the working list.
		case R.id.tv_comit:
			addTagsToActivity();
			break;
		default:
			
			break;
		}	
	}
	String sbDelteStr = null;
	String sbNewOtoTagsStr = null;
	String sbNewSystemTagsStr = null;
	/**
	 * Selections are keyed by tag id, with one custom tag under key -1, so each merge adds at most
	 * one new custom tag.
	 */
	private void addTagsToActivity(){
		if (null == myselfTagsCurrent) {
			myselfTagsCurrent = new ArrayList<Tags>();
		}

		Map<Integer, Tags> mTags = pop.getSelectedTags();
		// The cap is checked before duplicates are removed: 58 current plus 3 selected gives 61,
		// so a toast appears and nothing is added, even if some selections are duplicates.
		if (myselfTagsCurrent.size() + mTags.size() > 60) {
			Toast.makeText(getApplicationContext(), "标签只能添加60个", Toast.LENGTH_LONG).show();
			
		}else{

			for (int i = 0; i < myselfTagsCurrent.size(); i++) {
				if (null == myselfTagsCurrent.get(i)) {
					break;
				}
				Tags t = myselfTagsCurrent.get(i);
				if (t.id == -1) {//  tagid ==-1时，查找是否有重复字符标签
					if (mTags.containsKey(-1) && myselfTagsCurrent.get(i).tagName.equals(mTags.get(-1).tagName)) {
						mTags.remove(-1);
					}
				}else{	//	其他查找重名标签
					// Drops a selected catalog tag whose id is already in the list, then drops the
					// custom entry if its name matches this tag's name.
					if (mTags.containsKey(myselfTagsCurrent.get(i).id)) {
						mTags.remove(myselfTagsCurrent.get(i).id);
					}
					if (mTags.containsKey(-1) && myselfTagsCurrent.get(i).tagName.equals(mTags.get(-1).tagName)) {
						if (mTags.containsKey(-1)) {
							mTags.remove(-1);
						}
					}
				}
				
			}
			// Whatever is left after removing duplicates is appended, and the dialog closes only
			// on this path.
			myselfTagsCurrent.addAll(mTags.values());
			addTags(myselfTagsCurrent);
			pop.dismiss();
		}
	
	}
	
	/**
	 * 提交标签到服务器
	 */
	private void comitTasToSeverce(){
		// Snapshot for restoring the list, because removeAll below strips the baseline tags from
		// the working list.
		oldMyselfTagsList = new ArrayList<Tags>();
		oldMyselfTagsList.addAll(myselfTagsCurrent);
		if (myselfTagsCurrent == null) {
			myselfTagsCurrent = new ArrayList<Tags>();
		}
		if (myselfTagsList == null) {
			myselfTagsList = new ArrayList<Tags>();
		}
		if (myselfTagsCurrent != null && myselfTagsList.size()>0) {
			// removeAll goes by Tags.equals and leaves only the tags added since loading.
			myselfTagsCurrent.removeAll(myselfTagsList);
		}

		StringBuffer sbNewOtoTags = new StringBuffer();//自定义新增标签
		StringBuffer sbNewSystemTags = new StringBuffer();
		StringBuffer sbDelte = new StringBuffer();
		// Additions with id -1 are sent by name and the others by id. For example, custom "a" plus
		// system tag 7 give "a," and "7,", and the trailing commas are cut off later.
		for (int i = 0; i < myselfTagsCurrent.size(); i++) {
			Tags t = myselfTagsCurrent.get(i);
			if (t.id == -1) {
				sbNewOtoTags.append(t.tagName).append(",");
			}else{
				sbNewSystemTags.append(t.id).append(",");
			}
		}
	
		// Only deletions of tags in the loaded baseline are sent, so removing a tag added during
		// this session sends nothing for it.
		for (int i = 0; i < myselfTagsList.size(); i++) {
			
			for (int j = 0; j < delteTags.size(); j++) {
				if (delteTags.get(j).id == myselfTagsList.get(i).id) {
					sbDelte.append(delteTags.get(j).id).append(",");
				}
			}
		}
		
		// Nothing changed, so the screen closes without a request.
		if (sbDelte.length() == 0 && sbNewOtoTags.length() == 0&& sbNewSystemTags.length() ==0) {
			finish();
			return;
		}
		
		// Reset before the request because initParams reads these fields when it builds the
		// parameters.
		sbDelteStr = sbNewOtoTagsStr = sbNewSystemTagsStr = null;
		if (sbDelte.length() > 0) {
			sbDelteStr = sbDelte.toString().substring(0, sbDelte.length()-1);
			
		}
		if (sbNewOtoTags.length() >0) {
			sbNewOtoTagsStr = sbNewOtoTags.toString().substring(0, sbNewOtoTags.length()-1);
		}
		if (sbNewSystemTags.length() >0) {
			sbNewSystemTagsStr = sbNewSystemTags.toString().substring(0, sbNewSystemTags.length()-1);
		}
		
		mDialog.show();
		final RequestCallback httpCallBack = new RequestCallback(this,
				false) {

			@Override
			protected boolean processResult(String result) throws Exception {
				
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				ResponseStatus status = null;
				try {
					status = JsonMapper.fromJsonString(result,
							ResponseStatus.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (status != null) {
					// Statuses 0 and 2 restore the snapshot, show the reason and keep the screen
					// open; any other status sets result code 200 and closes.
					switch (Integer.valueOf(status.getStatus())) {
					case 0:
					case 2:
						myselfTagsCurrent = new ArrayList<Tags>();
						myselfTagsCurrent.addAll(oldMyselfTagsList);
						Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_LONG).show();	
						break;

					default:
						setResult(200);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
						Toast.makeText(getApplicationContext(), status.getReason(), Toast.LENGTH_LONG).show();	
						finish();
						break;
					}
				}
				
				return true;
			}

			@Override
			protected void processFailed(boolean hasNetwork) {

				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (hasNetwork) {
					toastNoNet();
				}else{
					Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_LONG).show();
				}
				// Restores the list that removeAll stripped, so the screen still holds every tag.
				myselfTagsCurrent = new ArrayList<Tags>();
				myselfTagsCurrent.addAll(oldMyselfTagsList);
			}
			@Override
			protected void initParams(Map<String, Object> params) {
				// objid is the group id when one is given, otherwise the user's id; each tag
				// parameter is added only when its string is non-empty.
				if (!TextUtils.isEmpty(groupId)) {
					params.put("objid", groupId);
				}else{
					params.put("objid", miyaId);
				}
				params.put("type", type);
				if (!TextUtils.isEmpty(sbNewOtoTagsStr)) {
					params.put("tagname", sbNewOtoTagsStr);
				}
				if (!TextUtils.isEmpty(sbNewSystemTagsStr)) {
					params.put("saveTagid", sbNewSystemTagsStr);
				}
				
				if (!TextUtils.isEmpty(sbDelteStr)) {
					params.put("delTagid", sbDelteStr);
				}
				
				StringBuilder sb = new StringBuilder();
				sb.append("initParams: ");
				sb.append(params.toString());
			}
		};
		// Group and user tags are both saved through this endpoint and told apart by objid and
		// type.
		HttpUtil.loadRemote(ServerConfig.BASE_URL+"front/user/savetags.htm",
				httpCallBack, false);
	
	}

}
