/*
 * Shows server search results for a group, either topics (type 0) or goods (type 1), that arrive
 * through the launching Intent, in a pull-to-refresh list, and lets the user publish the checked
 * items. Pulling down reloads the first page. Pulling up asks for the next page, starting at the
 * current list size. disposed replaces or merges the list according to pullfalg, which the refresh
 * listener sets before each request. In multi-selection mode, one to five checked ids are posted
 * to a deploy endpoint; in onlyone mode, one item is packed into DataStructure JSON and sent to a
 * share endpoint, and the server's reply goes to the Intent's friend as a chat message that is
 * stored, sent and cached per recipient.
 */
package com.zennelio.miya.activity.shopping.groupdata;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.adapter.GoodsAdapter;
import com.zennelio.miya.adapter.TopicAdapter;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.ServiceActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.DataStructure;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.GoodsGroup;
import com.zennelio.miya.bean.shoppingBean.GoodsResult;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.bean.shoppingBean.Topic;
import com.zennelio.miya.bean.shoppingBean.TopicsGroup;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.MsgTimeComparator;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroupDataResultActivity extends ServiceActivity implements
		View.OnClickListener {
	private ImageView image_back = null;
	private TextView back_textview_id = null;
	private LinearLayout publish = null;
	private UserDBManager mUserDB;
	private ApplicationUtil applicationUtil;
	/**
	 * Assigned in initData; its username is sent as miyaid in the search and deploy requests.
	 */
	Config config;
	Friends friend;
	/**
	 * Message being built: submitData or senMessge assigns it before calling sendshare, whose
	 * callback overwrites its text with the server reply. showrefDialog reads it too, so it must
	 * be assigned before that dialog is confirmed.
	 */
	SendMsg sendMsg;

	/**
	 * Read from the Intent in initData. It selects the adapter, the endpoints and the response
	 * class in every switch below, and only 0 and 1 create an adapter.
	 */
	int type = 0;
	String groupid = null;
	String keyword = null;

	ArrayList<Topic> miyaEventsLists = new ArrayList<Topic>();
	ArrayList<Goods> goodsLists = new ArrayList<Goods>();

	TopicAdapter topicAdapter = null;
	GoodsAdapter goodsAdapter = null;

	PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	/**
	 * Set to 0 (replace the list) or 1 (merge a further page) by the refresh listener just before
	 * loadData, and read later when the response reaches disposed.
	 */
	int pullfalg = 0;
	Users users;
	/**
	 * Single-selection mode: hides the publish bar and makes submitData share one item with the
	 * friend instead of deploying several to the group.
	 */
	boolean onlyone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_group_data_match);
		// getSerializableExtra yields null when the extra is absent; sendMsg checks for that
		// before building a message.
		onlyone = getIntent().getBooleanExtra("onlyone", false);
		friend = (Friends) getIntent().getSerializableExtra("friend");
		String userName = getMyApplication().getUserDbName();
		mUserDB = getMyApplication().getDbManager(UserDBManager.class, userName);
		users = mUserDB.getUser();
		// Both managers are opened under the current user's database name, so the messages and
		// friends written by sendtextmsg go to that user's store.
		friendsDBManager = getMyApplication().getDbManager(
				FriendsDBManager.class, userName);
		msgDBManager = getMyApplication().getDbManager(
				MsgDBManager.class, userName);
		// initView must run before initListener and initData, because both of them use the views
		// it looks up.
		initService();
		initView();
		initListener();
		initData();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.data_list_view);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Only pull-down is allowed at first; initData widens this to BOTH once data for type 0 or
		// 1 is bound.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		back_textview_id = (TextView) findViewById(R.id.back_textview_id);
		publish = (LinearLayout) findViewById(R.id.publish);
		image_back = (ImageView) findViewById(R.id.image_back);
		back_textview_id.setText("数据匹配");
		if (onlyone) {
			publish.setVisibility(View.GONE);
		}
	}

	private void initData() {
		applicationUtil = (ApplicationUtil) getApplication();
		config = applicationUtil.getConfig();
		groupid = getIntent().getStringExtra("groupid");
		keyword = getIntent().getStringExtra("keyword");
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 0:
			// Unchecked cast: for type 0 the extra must be an ArrayList of Topic, while type 1
			// expects a GoodsResult wrapper and uses its commodities list.
			miyaEventsLists = (ArrayList<Topic>) getIntent()
					.getSerializableExtra("datalist");
			topicAdapter = new TopicAdapter(this, miyaEventsLists, mListView,
					onlyone);
			mListView.setAdapter(topicAdapter);
			mPullToRefreshListView.onRefreshComplete();
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		case 1:
			goodsLists = ((GoodsResult) getIntent().getSerializableExtra(
					"datalist")).commodities;
			goodsAdapter = new GoodsAdapter(this, goodsLists, groupid, onlyone);
			mListView.setAdapter(goodsAdapter);
			mPullToRefreshListView.onRefreshComplete();
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			break;
		}
	}

	private void initListener() {
		image_back.setOnClickListener(this);
		publish.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pullfalg = 0;
						// Pull-down always asks for the first page, so next is 0 and disposed will
						// replace the whole list.
						loadData(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up pages from the current size: with 10 items shown, loadData(10)
						// asks for items from offset 10, 10 at a time. With an empty list there is
						// nothing to continue, so the indicator is just stopped.
						switch (type) {
						case 0:
							if (miyaEventsLists.size() > 0) {
								pullfalg = 1;
								loadData(miyaEventsLists.size());
							} else {
								mPullToRefreshListView.onRefreshComplete();
							}
							break;
						case 1:
							if (goodsLists.size() > 0) {
								pullfalg = 1;
								loadData(goodsLists.size());
							} else {
								mPullToRefreshListView.onRefreshComplete();
							}
							break;
						}
					}
				});
	}

	final void loadData(final int start) {
		// Same request shape for both types; only the endpoint path differs.
		final String url = type == 0 ? ServerConfig.MALL_URL
					+ "front/match/topic/find" : ServerConfig.MALL_URL
				+ "front/match/commodity/findv2";

		HttpUtil.loadRemote(url,
				new RequestCallback(SearchGroupDataResultActivity.this, false) {
					
			@Override
			protected boolean processResult(String result) throws Exception {
				// Stopping the indicator here matters, because disposed calls onRefreshComplete
				// only when the page holds items, so an empty or non-zero-status reply would
				// otherwise leave it spinning.
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				disposed(result);
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> hashMap) {
				try {
					JSONObject joo = new JSONObject();
					joo.put("miyaid", config.getUsername());
					joo.put("groupid", groupid);
					joo.put("query", keyword);
					// next is the offset passed in by the listener and count the fixed page size
					// of 10.
					joo.put("next", start);
					joo.put("count", 10);
					hashMap.put("param", joo.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void processFailed(boolean hasNet){
				// On failure the list keeps its current contents and the indicator stops.
				toastNoNet();
				mPullToRefreshListView.onRefreshComplete();
			}


		},true);
	}

	/**
	 * Parses the reply with Gson into the wrapper that matches type, then either replaces the list
	 * (pullfalg 0) or merges the new page into it (pullfalg 1), and notifies the adapter.
	 */
	final void disposed(String result) {
		try {
			Gson gson = new Gson();
			switch (type) {
			case 0:
				TopicsGroup topicsGroup = gson.fromJson(result, TopicsGroup.class);
				// Only status 0 is used; any other status, or an empty topic list, leaves the list
				// untouched.
				if (topicsGroup.status == 0) {
					List<Topic> eventsList = topicsGroup.result.topics;
					if (eventsList != null && eventsList.size() > 0) {
						if (pullfalg == 0) {
							if (eventsList != null && eventsList.size() > 0) {
								miyaEventsLists.clear();
								miyaEventsLists.addAll(eventsList);
								topicAdapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
							}
						} else {
							// The new page is merged into the existing list on the "id" field
							// instead of being appended blindly.
							JsonMapper.mergeInto(miyaEventsLists, eventsList, "id",
									false);
							topicAdapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				}
				break;
			case 1:
				GoodsGroup goodsGroup = gson.fromJson(result, GoodsGroup.class);
				if (goodsGroup.status == 0) {
					List<Goods> eventsList = goodsGroup.result.commodities;
					if (eventsList != null && eventsList.size() > 0) {
						if (pullfalg == 0) {
							goodsLists.clear();
							goodsLists.addAll(eventsList);
							goodsAdapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
						} else {
							JsonMapper.mergeInto(goodsLists, eventsList, "id",
									false);
							goodsAdapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.publish:
			submitData();
			break;
		}

	}

	private void submitData() {
		switch (type) {
		case 0:
			// The keys are compared with topic ids below and are posted as "ids" by postData, so
			// they are ids, not row positions.
			HashMap<Integer, Integer> checkedMap = topicAdapter.getCheckedMap();
			if (onlyone) {
				if (checkedMap == null || checkedMap.size() == 0) {
					toastText("请选择话题");
					return;
				}
				if (checkedMap != null && checkedMap.size() == 1) {
					// Scans the list for the topic whose id equals the single checked key; the
					// inner break leaves only the key loop.
					for (int i = 0; i < miyaEventsLists.size(); i++) {
						Topic topic = miyaEventsLists.get(i);
						for (Integer key : checkedMap.keySet()) {
							if (topic.id == key.intValue()) {
								DataStructure data = new DataStructure();
								data.title = "";
								data.content = topic.title == null ? "" : topic.title.trim();
								data.url = topic.url;
								data.pic = topic.pic;
								// Topic shares use content type 15, and senMessge uses 22 for
								// goods; sendMsg.type 9 marks the chat message itself.
								data.type = 15;

								sendMsg = new SendMsg();
								sendMsg.text = JsonMapper.toJson(data);
								sendMsg.type = 9;
								sendMsg.fromid = applicationUtil.getConfig()
										.getUsername();
								sendshare(friend,sendMsg.text);
								break;
							}
						}
					}
				} else {
					toastText("只能发布一个话题到群里");
				}
			} else {
				// Multi-selection accepts 1 to 5 items: an empty selection does nothing, and six
				// or more only shows the limit toast.
				if (checkedMap != null && checkedMap.size() > 0) {
					if (checkedMap.size() > 5) {
						toastText("只能选择5条");
					} else {
						postData(checkedMap);
					}
				}
			}

			break;
		case 1:
			HashMap<Integer, Integer> checkedPositions = goodsAdapter
					.getCheckedPositions();

			if (onlyone) {
				if (checkedPositions == null || checkedPositions.size() == 0) {
					toastText("请选择商品");
					return;
				}

				if (checkedPositions != null && checkedPositions.size() == 1) {
					for (int i = 0; i < goodsLists.size(); i++) {
						Goods goods = goodsLists.get(i);
						for (Integer key : checkedPositions.keySet()) {
							if (goods.id == key.intValue()) {
								senMessge(goods);
								break;
							}
						}
					}
				} else {
					toastText("只能发布一个商品到群里");
				}

			} else {
				if (checkedPositions != null && checkedPositions.size() > 0) {
					if (checkedPositions.size() > 5) {
						toastText("只能选择5条");
					} else {
						postData(checkedPositions);
					}
				}
			}

			break;
		}
	}

	private void senMessge(Goods goods) {
		DataStructure data = new DataStructure();
		data.title = "";
		data.content = goods.title == null ? "" : goods.title.trim();
		// The goods id and group id are joined with a comma; for example, goods 42 in group "g7"
		// gives "42,g7".
		data.url =goods.id+","+groupid;
		data.pic = goods.pic;
		data.type = 22;

		sendMsg = new SendMsg();
		sendMsg.text = JsonMapper.toJson(data);
		sendMsg.type = 9;
		sendMsg.fromid = applicationUtil.getConfig().getUsername();
		sendshare(friend, sendMsg.text);

	}

	/**
	 * Deploys the checked ids to the group in one request; on success it clears the checks, leaves
	 * the screen and broadcasts "PublishSuccess".
	 */
	private void postData(final HashMap<Integer, Integer> checkedMap) {
		final String url = type == 0 ? ServerConfig.MALL_URL
				+ "front/match/topic/deploy" : ServerConfig.MALL_URL
				+ "front/match/commodity/deploy";
		HttpUtil.loadRemote(url,
				new RequestCallback(SearchGroupDataResultActivity.this, false) {
					
			@Override
			protected boolean processResult(String result) throws Exception {
				SubmitResult submitResult = new Gson().fromJson(result,
							SubmitResult.class);
				// Status 0 is the only success case. The server's reason is toasted for every
				// status, so a rejection keeps the screen and the selection and shows why.
				switch (submitResult.status) {
				case 0:
					if (type == 0) {
						topicAdapter.clearChecked();
					} else {
						goodsAdapter.clearChecked();
					}
					back(null);
					sendBroadcast(new Intent("PublishSuccess"));
					break;
				}
				toastText(submitResult.result.reason);
				return false;
			}

			@Override
			protected void processFailed(boolean hasNet) {
				if (hasNet) {
					toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> hashMap) {
				try {
					JSONObject joo = new JSONObject();
					joo.put("miyaid", config.getUsername());
					joo.put("groupid", groupid);
					Iterator<Map.Entry<Integer, Integer>> iterator = checkedMap.entrySet().iterator();
					JSONArray jArray = new JSONArray();
					while (iterator.hasNext()) {
						// Each key is converted to a JSON integer, so key 42 is sent as 42 in the
						// ids array.
						jArray.put(Integer.parseInt(iterator.next().getKey()
								.toString()));
					}
					joo.put("ids", jArray);
					hashMap.put("param", joo.toString());
					joo.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		},true);

	}
	
	/**
	 * On confirm, shares the current sendMsg text with the given friend; cancel only closes the
	 * dialog, and setdismiss does nothing.
	 */
	private void showrefDialog(final Friends friends) {
		BaseDialog dialog = new BaseDialog(SearchGroupDataResultActivity.this) {

			@Override
			public void setconfirm() {
				sendshare(friends, sendMsg.text);
			}

			@Override
			public void setdismiss() {

			}

			@Override
			public void setcancle() {
				this.dismissDialog();
			}
		};
		dialog.setTitle("消息提示");
		dialog.setContent("确定发送给：" + friends.nickname+"？");
		dialog.showDialog();
	}
	
	/**
	 * Posts the share fields to the server. If the reply is not empty, it becomes the message
	 * text, the friend record is filled in, the chat message is sent, and the screen closes with a
	 * success toast. An empty reply closes it with a failure toast.
	 */
	public void sendshare(final Friends friends, final String json) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/imagetext/newjosnstr.htm",
				new RequestCallback(getApplicationContext(), false) {

					@Override
					protected boolean processResult(String result) throws Exception {

						if (!TextUtils.isEmpty(result)) {
							// The server's reply replaces the locally built JSON as the text that
							// is sent and stored.
							sendMsg.text = result;
							// An empty action defaults to "msg", so getSendmsg's action.equals
							// gets a non-null value and treats the recipient as a direct contact.
							if (TextUtils.isEmpty(friends.action)) {
								friends.action = "msg";
							} else {
								friends.action = friends.action;
							}
							friends.msgtext = sendMsg.text;
							friends.msgtype = String.valueOf(sendMsg.type);
							friends.msgtime = String.valueOf(sendMsg.time);
							friends.usermiyaid = users.getMiyaid();
							friends.flag = "yes";

							if (!TextUtils.isEmpty(friends.action)) {
								if ("gmsg".equals(friends.action)) {
									friends.groupid = friends.groupid;
									friends.nickname = friends.nickname;
									friends.pic = friends.pic;
								}
							}
							if (9 == sendMsg.type) {
								sendMsg(friends, sendMsg);
							}

							// The broadcast is sent before finish, and the toasts use the
							// application context, so they run while this activity is closing.
							sendBroadcast(new Intent("PublishSuccess"));
							finish();
							overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_right_out);
							Toast.makeText(getApplicationContext(), "发布成功",
									Toast.LENGTH_SHORT).show();
						} else {
							finish();
							overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_right_out);
							Toast.makeText(getApplicationContext(), "发布失败",
									Toast.LENGTH_SHORT).show();
						}
						return true;
					}

					@Override
					protected void processFailed(boolean hasNet) {
						if (hasNet) {
							toastNoNet();
						}
					}

					@Override
					protected void initParams(Map<String, Object> obj) {
						// Unlike the other requests, these fields go as separate form parameters
						// rather than one "param" JSON; if the JSON does not parse, no fields are
						// added.
						DataStructure DataStructure;
						DataStructure = JsonMapper.fromJsonString(json,
								DataStructure.class);
						if (DataStructure != null) {
							obj.put("miyaid", users.getMiyaid());
							obj.put("url", DataStructure.url);
							obj.put("content", DataStructure.content);
							obj.put("pic", DataStructure.pic);
							obj.put("title", DataStructure.title);
							obj.put("type", DataStructure.type);
						}
					}
				},false);
	}
	
	/**
	 * A null friend, for example when no "friend" extra was passed, means nothing is sent or
	 * stored.
	 */
	final void sendMsg(Friends friend, SendMsg sendMsg) {
		if (null != friend) {
			String action = friend.action;
			SendMsg msg = getSendmsg(friend, sendMsg.text, sendMsg.type, action);

			sendtextmsg(msg, friend);
		}
	}
	
	private SendMsg getSendmsg(Friends friend, String msgText, int msgType,
			String action) {
		getNet();
		SendMsg sendMsg = new SendMsg();
		// getNet has just refreshed hasNet, so this flag is "2" when Wi-Fi or mobile data is
		// connected and "3" otherwise.
		sendMsg.sendflag = hasNet ? "2" : "3";
		sendMsg.action = action;
		sendMsg.fromid = users.getMiyaid();
		sendMsg.text = msgText;
		sendMsg.type = 9;// 消息类型
		sendMsg.userid = users.getMiyaid();
		sendMsg.time = System.currentTimeMillis();
		// action must be non-null here: "msg" addresses the friend's miyaid, and any other value
		// addresses the friend's group id.
		if (action.equals("msg")) {
			sendMsg.toid = friend.miyaid;
			sendMsg.sid = friend.miyaid;
		} else {
			// 群消息
			sendMsg.toid = friend.groupid;
			sendMsg.gid = friend.groupid;
		}
		return sendMsg;
	}

	private void getNet() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifi = info != null && info.isConnected();
		NetworkInfo dwnet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean dw = dwnet != null && dwnet.isConnected();
		// Connected if either Wi-Fi or mobile data reports a connection; both lookups may return
		// null, which counts as not connected.
		hasNet = wifi | dw;

	}
	
	/**
	 * Written by getNet and read right away by getSendmsg.
	 */
	public boolean hasNet = false;

	/****
	 * 发送文字(图片)消息
	 * 
	 * @param sandMsg
	 */
	
	public void sendtextmsg(SendMsg sandMsg, Friends friends) {
		boolean insertresult = false;
		// A message that already has an id counts as stored and skips the insert.
		insertresult = sandMsg.id == null ? false : true;
		if (sandMsg.id == null) {
			Integer result = msgDBManager.insertmsg(sandMsg);
			// Only a positive insert result counts as success; otherwise the message is not sent,
			// the friend is not recorded and no broadcast goes out.
			if (result > 0) {
				insertresult = true;
			}
		}
		if (insertresult) {
			getMessageService().send(sandMsg);
			insertfriend(friends);
			Intent it = new Intent("RedSuccess");
			LinkedList<SendMsg> msgList = null;
			if (!ApplicationUtil.containsSendMsgs(sandMsg.toid)) {
				msgList = new LinkedList<SendMsg>();
				// The cache stores the sandMsg object just saved, and always marks it as
				// sent ("2").
				sandMsg.sendflag = "2";
				msgList.add(sandMsg);
			} else {
				msgList = ApplicationUtil.getSendMsgs(sandMsg.toid);
				// The per-recipient cache is capped at 10: with 10 cached, the list is sorted by
				// MsgTimeComparator, its first entry is dropped, and the new message brings it
				// back to 10.
				if (msgList != null && msgList.size() >= 10) {
					Collections.sort(msgList, new MsgTimeComparator());
					msgList.remove(0);
				}
				// contains relies on SendMsg equality; a message already cached is updated in
				// place rather than added twice.
				if (msgList != null && !msgList.contains(sandMsg)) {
					sandMsg.sendflag = "2";
					msgList.add(sandMsg);
				} else {
					sandMsg.sendflag = "2";
					ApplicationUtil.updateSendMsg(sandMsg.toid, sandMsg);
				}
			}
			// The list is stored back under the recipient id, so the next message to the same toid
			// finds it.
			ApplicationUtil.putSendMsgs(sandMsg.toid, msgList);
			it.putExtra("action", sandMsg.action);
			it.putExtra("friend", friends);
			this.sendBroadcast(it);
		}
	}
	
	private FriendsDBManager friendsDBManager;
	public MsgDBManager msgDBManager;

	private void insertfriend(Friends friend) {
		if (!TextUtils.isEmpty(friend.action)
				&& "msg".equals(friend.action)) {
			// The third argument is false only for the "msg" action; an empty or any other action,
			// such as a group message, passes true.
			friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), false);
		} else {
			friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), true);
		}
	}
}
