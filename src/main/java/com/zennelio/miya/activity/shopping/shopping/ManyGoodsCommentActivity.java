/*
 * Lets the user review several goods from one order in a list. Each row comes from
 * GoodsCommentAdapter and holds its own text, grade and pictures in adapter.comments. Album and
 * camera results arrive here and are passed to the adapter's photoPopup with the adapter's
 * handler. Submit requires at least one non-empty comment, then posts one JSON entry per item to
 * appraise/create2. On success it returns result code 2 with the caller's list position.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennelio.miya.adapter.GoodsCommentAdapter;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Comments;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.LogUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.activity.CommonActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多个商品的评价
 */
public class ManyGoodsCommentActivity extends CommonActivity implements
		OnClickListener{
	private ListView list_view;
	private ApplicationUtil app;
	private Button submit;
	GoodsCommentAdapter adapter = null;
	LinearLayout fr_parent;
	String order_id;
	Dialog dialog;
	/**
	 * Static, so every instance of this activity shares it; initView sets miyaId to the current
	 * user.
	 */
	private static final FileTransfer.UploadOptions upParam = new FileTransfer.UploadOptions();
	String miyaid;
	private ImageView back;
	/**
	 * Caller's list position, echoed back on success; -1 when the extra is missing.
	 */
	int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.many_goods_comment_layout);
		initView();
		initData();
	}

	private void initView() {
		app  = getMyApplication();
		miyaid = app.getConfig().getUsername();
		upParam.miyaId = app.getConfig().getUsername();
		dialog = com.zennelio.miya.uitls.dialog.DialogHelper
				.showCancelableDialog(getApplicationContext(), this, false);
		submit = (Button) findViewById(R.id.submit);
		list_view=(ListView)findViewById(R.id.list_view);
		submit.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.image_back);
		back.setOnClickListener(this);
		TextView back_textview_id = (TextView) findViewById(R.id.back_textview_id);
		back_textview_id.setText("订单评价");
		fr_parent = (LinearLayout) findViewById(R.id.fr_parent);
	}
	/**数据初始化*/
	private void initData() {	
		position = getIntent().getIntExtra("position", -1);
		// The raw list from the intent is passed to the adapter unchecked; the adapter builds the
		// comments that submit reads.
		@SuppressWarnings("unchecked")
		ArrayList gl = (ArrayList) getIntent()
				.getSerializableExtra("goodsList");
		order_id=getIntent().getStringExtra("orderid");
		adapter = new GoodsCommentAdapter(list_view, this, gl);
		list_view.setAdapter(adapter);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 201:// 从相册选取
			if (data != null) {
				try {
					Uri uri = data.getData();
					LogUtil.log("---uri-->", uri.toString());
					if (uri.toString().startsWith("file")) {
						String fileName = uri.toString().substring(6);
						LogUtil.log("---uri-->", fileName);
						// The path is stripped again with substring(6), giving the same value as
						// the logged fileName.
						adapter.photoPopup.uploadPhoto(uri.toString().substring(6),
								adapter.handler, app, upParam);
					} else {
						ContentResolver resolver = getContentResolver();
						Cursor cursor = null;
						try {
							cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							cursor.moveToFirst();
							// Only DATA was requested, so column 0 holds the file path; this first
							// read is discarded.
							cursor.getString(0);
							adapter.photoPopup.uploadPhoto(cursor.getString(0),
									adapter.handler, app, upParam);
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "打开相册失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 202:// 拍照返回
			// The adapter keeps the camera file name, so the same path is rebuilt here.
			File output = new File(app.getFileManager().getImageDir(), adapter.photoFileName);
			if (output.getTotalSpace() > 0) {
				adapter.photoPopup.uploadPhoto(output.getPath(), adapter.handler, app, upParam);
			}
			break;
		default:
			break;
		}
	}
	/**数据校验*/
	private void submitData() {
		ArrayList<Comments> comments =adapter.comments;
		boolean isOk=false;
		// One non-empty comment is enough; for example, three items where only the second has text
		// still pass.
		if(comments!=null&&comments.size()>0){
			int size=comments.size();
			for(int i=0;i<size;i++){
				String content=comments.get(i).content;
				if(!TextUtils.isEmpty(content)){
					isOk=true;
					break;
				}
			}
		}
		if (!isOk) {
			toastText("请填写商品评价");
		} else {
			submit();
		}
	}
	
	/**
	 * 提交数据
	 */
	private void submit() {
		String url = ServerConfig.MALL_URL + "front/commodity/appraise/create2";
		try {

			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {
			@Override
			protected void processFailed(boolean isConnection) {
				toastNoNet();
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected boolean processResult(String response) throws Exception {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Gson gson = new Gson();
				SubmitResult result = gson.fromJson(response, SubmitResult.class);
				if (result != null) {
					if (result.status == 0) {
						ManyGoodsCommentActivity.this.toastText(result.result.reason);
						// Result code 2 with the position lets the caller tell which order was
						// reviewed.
						setResult(2, new Intent().putExtra("position", position));
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					} else if (1 == result.status) {
						ManyGoodsCommentActivity.this.toastText(result.result.reason);
					}
				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				try {
					JSONObject js = new JSONObject();
					js.put("miyaid", miyaid);
					js.put("orderid", order_id);
					ArrayList<Comments> comments =adapter.comments;
					int size=comments.size();
					JSONArray  array=new JSONArray();
					for(int i=0;i<size;i++){
						Comments comm=comments.get(i);
						JSONObject j=new JSONObject();
						j.put("groupid", comm.groupid);
						j.put("comid", comm.comid);
						j.put("itemid", comm.itemid);
						j.put("grade", comm.grade);
						// Items left empty are still sent, with "好评！" as their content.
						if(!TextUtils.isEmpty(comm.content)){
							j.put("content", comm.content);
						}else{
							j.put("content", "好评！");
						}
						JSONArray array2 = new JSONArray();
						ArrayList<String> pics=comm.picsList;
						// "pics" is added only for items that have at least one picture URL.
						if (pics != null && pics.size() > 0) {
							int size2 = pics.size();
							for (int t = 0; t < size2; t++) {
								array2.put(pics.get(t));
							}
							j.put("pics", array2);
						}
						array.put(j);
					}
					// One entry for each adapter comment, in list order, including items with no
					// text.
					js.put("comments", array);
					params.put("param", js.toString());
					params.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}
	/**点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.submit:
			submitData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's receiver is unregistered here, which ties its lifetime to this activity.
		unregisterReceiver(adapter.picReceiver);
	}
}
