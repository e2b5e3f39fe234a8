/*
 * Loads one page of the details of a multi-packet red packet and fills RedPaperDetaileActivity
 * with it. initParams builds the request body from the packet id, the user id and an optional
 * paging cursor. processResult fills the activity's header views and appends the page's records to
 * its list. The class reads and writes the activity's package-private fields directly, so the
 * activity must create those views and recordsArrayList before it sends the request. On success
 * and on failure it first ends the pull-to-refresh animation and closes the loading dialog.
 */
package com.zennelio.miya.activity.redpacket;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.zennelio.miya.bean.redpacketbean.OneToOneReceiveBean;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

class DetailCallback extends HttpUtil.RequestCallback {
	final RedPaperDetaileActivity activity;
	final String miyaid;
	final String redid;
	/**
	 * Paging cursor taken from the time of the last loaded record; 0 marks the first page and is
	 * left out of the request.
	 */
	final long lasttime;

	DetailCallback(RedPaperDetaileActivity activity, Context ctx, boolean isLoadStr,String miyaid, String redid , long lasttime) {
		super(ctx, isLoadStr);
		this.activity = activity;
		this.miyaid = miyaid;
		this.redid = redid;
		this.lasttime = lasttime;
	}

	@Override
	protected void processFailed(boolean isCache) {
		activity.mPullToRefreshListView
				.onRefreshComplete();
		super.toastNoNet();
		try {
			if (activity.mDialog.isShowing()) {
				activity.mDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean processResult(String data) throws Exception {
		activity.mPullToRefreshListView
				.onRefreshComplete();
		try {
			if (activity.mDialog != null && activity.mDialog.isShowing()) {
				activity.mDialog.cancel();
			}
			Gson gson = new Gson();
			OneToOneReceiveBean receiveBean = gson.fromJson(data,
					OneToOneReceiveBean.class);
			if (receiveBean != null) {
				if (receiveBean.status == 0) {

					activity.imageLoader.displayImage(receiveBean.result.red.pic, activity.user_pic,
							ImageLoaderUtils.buildUserPicOptions(false, false));

					// The header reads "<nickname>的红包", the sender's red packet.
					activity.username.setText(receiveBean.result.red.nickname + "的红包");
					activity.tv_dis.setText(receiveBean.result.red.content);
					
					StringBuffer sb_sum=new StringBuffer();
					int mi_count;
					// Type 0 gives a total of micount times count, for example 5 × 10 = 50. Any
					// other type takes micount as the total, puts the drawable to the right of the
					// name, and shows the user's own mymicount only when it is non-zero.
					if(receiveBean.result.red.type==0){
						activity.username.setCompoundDrawables(null, null, null, null);
						mi_count=receiveBean.result.red.micount*receiveBean.result.red.count;
					}else{
						mi_count=receiveBean.result.red.micount;
						activity.username.setCompoundDrawables(null, null, activity.drawable, null);
						if(receiveBean.result.red.mymicount==0){
							activity.show_mi_layout.setVisibility(View.GONE);
					
						}else{
							activity.show_mi_layout.setVisibility(View.VISIBLE);
							activity.mi_count.setText(receiveBean.result.red.mymicount + "");
						}
					
					}
					
				
					if(receiveBean.result.records!=null&&receiveBean.result.records.size()>0){
						// Appends rather than replaces, so each pull-up page adds to what the
						// shared adapter already shows.
						activity.recordsArrayList.addAll(receiveBean.result.records);
						activity.madapter.addType(receiveBean.result.red.type);
						activity.madapter.notifyDataSetChanged();
					}
						// Compares all records loaded so far with red.count, also after an empty
						// page. When they are equal, every packet was taken and red.time gives the
						// seconds it took.
						if(activity.recordsArrayList.size()==receiveBean.result.red.count){
							sb_sum.append(receiveBean.result.red.count).append("个红包共计");
							sb_sum.append(mi_count).append("米，");
							sb_sum.append(receiveBean.result.red.time).append("秒被抢光");
						}else{
							sb_sum=new StringBuffer();
							sb_sum.append(receiveBean.result.red.count).append("个红包共计");
							sb_sum.append(mi_count).append("米，");	
							// status comes from the launching intent's extra. 2 ends the summary
							// with "this red packet has expired"; otherwise it ends with "waiting
							// to be claimed".
							if(activity.status==2){
								sb_sum.append("该红包已过期");
							}else{
								sb_sum.append("等待领取");
							}
							
							
						}
					// Example: count 10, mi_count 50, time 30, all taken, gives
					// "10个红包共计50米，30秒被抢光".
					activity.red_msg.setText(sb_sum.toString());

				} else {
					activity.toastText(receiveBean.result.reason);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		try {
			JSONObject data = new JSONObject();
			data.put("miyaid", miyaid);
			data.put("redid", redid);
			// Left out on the first page so the server starts from the beginning of the list.
			if(lasttime!=0){
				data.put("lasttime", lasttime);
			}
			// The whole JSON object goes to the server as one string under the key "param".
			params.put("param", data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
