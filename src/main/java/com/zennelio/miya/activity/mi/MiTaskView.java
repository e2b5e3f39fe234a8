package com.zennelio.miya.activity.mi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennelio.miya.activity.WebActivity;
import com.zennelio.miya.activity.login.RegPhoneActivity;
import com.zennelio.miya.activity.mama.MamaHomeActivty2;
import com.zennelio.miya.activity.my.MySettingActivity;
import com.zennelio.miya.activity.my.XiuGaiActivity;
import com.zennelio.miya.activity.todayview.JinJieView;
import com.zennelio.miya.bean.MiTask;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.myview.PullToRefreshView.OnFooterRefreshListener;
import com.zennelio.miya.myview.PullToRefreshView.OnHeaderRefreshListener;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.FileUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.Md5Util;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.yixia.camera.ui.record.MediaRecorderActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiTaskView implements OnHeaderRefreshListener, OnFooterRefreshListener{
	
	
	private Context mContext;
	private Activity mActivity;
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private View mitaskView;
	/**
	 * Rows shown by the adapter. disposed replaces the whole list object, and every reader goes
	 * through this field, so a reload takes effect without touching the adapter.
	 */
	ArrayList<MiTask> miTasks = new ArrayList<MiTask>();
	private mitaskAdapter adapter = new mitaskAdapter();
	private Map<String,Method> methods = new HashMap<String,Method>();
	ApplicationUtil app=null;
	String miyaid;
	/**
	 * Cached body of the last resource response read from disk, kept so handleResult can tell
	 * whether the server sent anything new.
	 */
	String baseData=null;
	private long currentTime1=0;
	private long currentTime2=0;
	private long currentTime=0;


	public MiTaskView(Context context,Activity activity,String miyaid) {
		mContext = context;
		mActivity = activity;
		this.miyaid = miyaid;
		// getMethods returns only public methods, so only the public task handlers that take
		// exactly one int are registered; the inherited wait(long) takes a long and is skipped.
		for(Method m : this.getClass().getMethods()){
			Class<?>[] params =m.getParameterTypes();
			if(params.length==1 && params[0] ==int.class){
				methods.put(m.getName(), m);
			}
		}
		// Cast to ApplicationUtil, which supplies the storage folder used for cached responses and
		// the user database.
		app=(ApplicationUtil) mContext.getApplicationContext();
		initView();
	}

	public View getView() {
		return mitaskView;
	}

	public void initView(){
		mitaskView = LayoutInflater.from(mContext).inflate(R.layout.mitask_view, null);
		mPullToRefreshView = (PullToRefreshView) mitaskView.findViewById(R.id.mi_refresh_view);
		listView = (ListView) mitaskView.findViewById(R.id.mitask_listview);
		listView.setAdapter(adapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row tap passes flag false, which always leads to the rule screen, whatever the
				// cache holds.
				String key = miTasks.get(position).key;
				showTaskInstructFlag(key,position,false);
			}
		});
	}

	/**
	 * Loads the task list for miyaid; the result is handled on the callback by disposed, which
	 * also ends the header refresh.
	 */
	public void getdata(){
		final String url = ServerConfig.BASE_URL+"front/user/getgold.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(mContext,miyaid) {
			@Override
			protected void processFailed(boolean networkFailed) {
				// The header spinner is closed here as well, so a failed request does not leave it
				// running.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+new Date().toLocaleString());
				if(networkFailed){
					toastNoNet();
				}
			}
			@Override
			protected boolean processResult(String result) throws Exception {
				disposed(result);
				return true;
			}
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				Log.i("----米任务----->", url+params.toString());
			}
		}, false);
	}

	final void disposed(String result){
		try {
			// The server body must be a JSON array of MiTask objects. A parse error is caught
			// below, and the previous list stays on screen.
			miTasks = (ArrayList<MiTask>) JsonMapper.listFromJson(result, MiTask.class);
			adapter.notifyDataSetChanged();
			mPullToRefreshView.onHeaderRefreshComplete("更新于:"+new Date().toLocaleString());
			Log.i("----米任务---miTasks-->",""+miTasks.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// There is no paging: the footer refresh is closed at once, and the list is not changed.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getdata();
	}

	final void showTaskInstructFlag(final String key,final int pos,final boolean flag){
		// For example, task key user.sign gives the resource key res.task.user.sign, which is sent
		// as the key parameter and also names the cache file.
		final String keyValue = "res.task."+key;
		final String url = ServerConfig.BASE_URL+"front/res.htm";
		String requestParams=keyValue+url;
		StringBuffer sb=new StringBuffer();
		sb.append( app.getStorageFile("miya/http").getAbsolutePath()).append("/");
		// The cache file name is the MD5 hex of resource key plus URL, stored under miya/http in
		// the app storage folder.
		sb.append(Md5Util.md5Hex(requestParams.getBytes()));
		try {
			File f=new File(sb.toString());
			// The cached copy must be read before the request is sent, because handleResult
			// compares it with the fresh result.
			if(f.exists()){
				baseData=FileUtils.readString(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(mActivity,keyValue) {
			@Override
			public Long getCacheTime() {
				// 1 × 1000 × 60 × 60 = 3,600,000 ms, a one-hour cache lifetime for this resource.
				return 1*1000*60*60L;
			}
			@Override
			protected void processFailed(boolean networkFailed) {	
				// On failure the rule comparison is skipped and the task runs directly.
				toDoTask(key,pos);
			}
			@Override
			protected boolean processResult(String result) throws Exception {
				handleResult(baseData, result,key,keyValue,url,pos,flag);
				return true;
			}
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("key", keyValue);
			}
		}, true);
	}
	
	final void handleResult(String baseData,String result,String key,String keyValue,String url,int pos,boolean flag){
		String imageUrl = null;
		try {
			if(result!=null){
				JSONObject object = new JSONObject(result);
				// imageUrl stays null if the result is null or has no url field, since getString
				// throws and the exception is caught.
				imageUrl = object.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(flag){
			// share and yaoqing always show their rule screen on a button tap, even when the
			// record is unchanged.
			if(key.equals("share")||key.equals("yaoqing") ){
				goToTaskRule(keyValue,pos,key,miyaid,imageUrl);
			}else{	
			//比较缓存数据与返回数据
				if(!TextUtils.isEmpty(baseData) && baseData.equals(result)){//baseData有数据且等于result(无效数据)，跳转哪个界面
					toDoTask(key,pos);
				}else{//baseData无数据或与result不同，跳转规则界面
					goToTaskRule(keyValue,pos,key,miyaid,imageUrl);
				}					
			}
		}else{
			// A second row tap within 1000 ms of the last one is ignored; for example, taps 600 ms
			// apart start the screen only once.
			if ((System.currentTimeMillis() - currentTime2)>1000) { 	
				currentTime2 = System.currentTimeMillis(); 
				String targetName=MyMiActivtiy.class.getName();
				Intent intent=new Intent(mContext, ShowTaskRuleActivity.class);
				intent.putExtra("targetName", targetName);
				intent.putExtra("startflag", "taskView");
				intent.putExtra("miyaid", miyaid);
				intent.putExtra("key", keyValue);
				intent.putExtra("imageUrl", imageUrl);
				// pos must still be a valid index into miTasks; a reload between the tap and this
				// callback can change the list.
				intent.putExtra("title", miTasks.get(pos).desc);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
	}
	
	//判断某个动作执行哪个方法
	final void toDoTask(String key,int pos){
		// Drops a second call within one second, so a double tap does not start two screens.
		if ((System.currentTimeMillis() - currentTime1)>1000) {
			currentTime1 = System.currentTimeMillis(); 
			// Example: key game.gsxs becomes game_gsxs and calls game_gsxs(pos); share.mama calls
			// share_mama.
			Method m=methods.get(key.replace('.', '_'));
			if(m!=null){
				try {
					m.invoke(MiTaskView.this, pos);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//默认跳转
				String targetName=MyMiActivtiy.class.getName();
				Intent intent=new Intent(mContext, ShowTaskRuleActivity.class);
				intent.putExtra("targetName", targetName);
				intent.putExtra("startflag", "taskView");
				intent.putExtra("miyaid", miyaid);
				intent.putExtra("title", miTasks.get(pos).desc);
				intent.putExtra("key", "res.task."+key);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	}
	
	//跳转来判断是哪个界面
	private void goToTaskRule(String keyValue,int pos,String key,String miyaid2,String imageUrl) {
		if ((System.currentTimeMillis() - currentTime)>1000) {	
			currentTime = System.currentTimeMillis(); 
			String targetName = null;
			// Chooses the screen the rule page will open next. A key not listed here leaves
			// targetName null in the intent.
			if("comment".equals(key)){
				targetName=MamaHomeActivty2.class.getName();
			}else if("game.gsxs".equals(key)){
				targetName=WebActivity.class.getName();
			}else if("user.sign".equals(key)){
				targetName = SignActivity.class.getName();
			}else if("share".equals(key)){
				targetName = MyMiActivtiy.class.getName();
			}else if("post".equals(key)){
				targetName = MediaRecorderActivity.class.getName();
			}else if("jinjie".equals(key)){
				targetName = JinJieView.class.getName();
			}else if("info".equals(key)){
				targetName = XiuGaiActivity.class.getName();
			}else if("yaoqing".equals(key)){
				targetName = MyMiActivtiy.class.getName();
			}else if("post.viedo".equals(key)){
				targetName = MediaRecorderActivity.class.getName();
			}
			Intent intent=new Intent(mContext, ShowTaskRuleActivity.class);
			intent.putExtra("targetName", targetName);
			intent.putExtra("startflag", "taskView");
			intent.putExtra("miyaid",miyaid2);
			intent.putExtra("imageUrl",imageUrl);
			intent.putExtra("key", keyValue);
			intent.putExtra("title", miTasks.get(pos).desc);
			// Recording targets go through a result launch with request code 999, so the result
			// comes back to mActivity, not to this class. The startflag set above is overwritten
			// with post.
			if(MediaRecorderActivity.class.getName().equals(targetName)){
				intent.putExtra("startflag", "post");
				SharedPreferences sp=mContext.getSharedPreferences("isfirst", Context.MODE_PRIVATE);
				// The recording time comes from the isfirst preferences and is 10 when no value
				// has been stored.
				String time=sp.getString("time", "10");
				intent.putExtra("time",time);
				mActivity.startActivityForResult(intent, 999);
			}else{
				mActivity.startActivity(intent);
				}
			mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
	
	//编写对应方法
	public void comment(int pos){	
		Intent intent = new Intent(mContext, MamaHomeActivty2.class);
		intent.putExtra("startflag", "comment");
		intent.putExtra("miyaid", miyaid);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_right_in, 
				R.anim.push_left_out);
	}
	
	public void info(int pos){
		Intent intent=new Intent(mContext, XiuGaiActivity.class);
		// targetClassName tells the opened screen which class to return to.
		intent.putExtra("targetClassName",MyMiActivtiy.class.getName());
		intent.putExtra("startflag", "info");
		intent.putExtra("miyaid", miyaid);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_right_in, 
				R.anim.push_left_out);
		
	}
	
	public void jinjie(int pos){
		Intent intent=new Intent(mContext, JinJieView.class);
		intent.putExtra("startflag","jinjie");
		intent.putExtra("miyaid", miyaid);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		
	}
	
	public void regphone(int pos){
		// The current user is read from the per-user database so that the phone registration
		// screen can be filled in.
		String dbName = app.getUserDbName();
		Users user=app.getDbManager(UserDBManager.class, dbName).getUser();
		Intent intent=new Intent(mContext, RegPhoneActivity.class);
		intent.putExtra("user",user);
		intent.putExtra("type",1);
		intent.putExtra("targetClassName", MySettingActivity.class.getName());
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	public void post(int pos){
		// Same launch as goToTaskRule's recording branch, including request code 999 and the
		// stored recording time.
		Intent intent = new Intent(mContext, MediaRecorderActivity.class);	
		intent.putExtra("targetClassName", MyMiActivtiy.class.getName());
		intent.putExtra("startflag", "post");
		intent.putExtra("miyaid", miyaid);	
		SharedPreferences sp=mContext.getSharedPreferences("isfirst", Context.MODE_PRIVATE);
		String time=sp.getString("time", "10");
		intent.putExtra("time",time);
		mActivity.startActivityForResult(intent,999);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	public void post_viedo(int pos){
		// Matches task key post.viedo after the dot becomes an underscore; its body is the same as
		// post.
		Intent intent = new Intent(mContext, MediaRecorderActivity.class);	
		intent.putExtra("targetClassName", MyMiActivtiy.class.getName());
		intent.putExtra("startflag", "post");
		intent.putExtra("miyaid", miyaid);	
		SharedPreferences sp=mContext.getSharedPreferences("isfirst", Context.MODE_PRIVATE);
		String time=sp.getString("time", "10");
		intent.putExtra("time",time);
		mActivity.startActivityForResult(intent,999);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	public void share_mama(int pos) {
		// Runs for task key share.mama; unlike comment, this intent carries no miyaid.
		Intent intret = new Intent(mContext,MamaHomeActivty2.class);
		intret.putExtra("startflag", "share");
		intret.putExtra("targetClassName", MyMiActivtiy.class.getName());
		mActivity.startActivity(intret);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	public void user_sign(int pos) {
		Intent intent=new Intent(mContext, SignActivity.class);
		intent.putExtra("targetClassName", MyMiActivtiy.class.getName());
		intent.putExtra("startflag", "user_sign");
		intent.putExtra("miyaid", miyaid);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	public void game_gsxs(int pos) {
		// Records a GAME_GSXS event in Baidu Mobile Stat before the game page opens.
		StatService.onEvent(mContext, "GAME_GSXS", "game_gsxs", 1);
		Intent intent=new Intent(mContext, WebActivity.class);
		intent.putExtra("targetClassName", MyMiActivtiy.class.getName());
		intent.putExtra("startflag", "game_gsxs");
		intent.putExtra("url",ServerConfig.BASE_URL+"game/gsxs/index.html");
		intent.putExtra("title","玩游戏");
		intent.putExtra("image",ServerConfig.BASE_URL+"images/icon.png");
		intent.putExtra("share_title","米呀游戏：我在“米呀”仅动用了4个七姑八婆干死了小三，不服来战？");
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	public void share(int pos) {
		// share and yaoqing only show a message here; a button tap sends both keys to the rule
		// screen instead.
		Toast.makeText(mContext, "分享日刊，等级头衔到第三方", Toast.LENGTH_LONG).show();
	}
	
	public void yaoqing(int pos){
		Toast.makeText(mContext, "邀请好友下载APP", Toast.LENGTH_LONG).show();
	}
	

	/**
	 * Adapter over the miTasks field; every method reads the field at call time, so it follows
	 * each list replacement.
	 */
	class mitaskAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// miTasks can be set to null when the JSON parse returns nothing, so it is counted as
			// empty.
			return miTasks==null?0:miTasks.size();
		}

		@Override
		public Object getItem(int arg0) {
			return miTasks.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are recycled; the holder saves the findViewById lookups on reuse.
			if(view==null){
				viewHolder=new ViewHolder();
				view=LayoutInflater.from(mContext).inflate(R.layout.mitask_item, null);
				viewHolder.name = (TextView) view.findViewById(R.id.task_name);
				viewHolder.value=(TextView) view.findViewById(R.id.mi_value);
				viewHolder.detail=(TextView) view.findViewById(R.id.do_detail);
				viewHolder.dotask=(TextView) view.findViewById(R.id.do_task);
				view.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) view.getTag();
			}
			try {
				MiTask mi = miTasks.get(pos);
				viewHolder.name.setText(mi.desc);
				if(!TextUtils.isEmpty(mi.value)){
					// A positive reward gets a plus sign: 5 shows +5, while 0 and -3 show
					// unchanged. A missing value shows *. A non-numeric value throws and is caught
					// below.
					if(Integer.parseInt(mi.value)>0){
						viewHolder.value.setText("+"+mi.value);
					}else{
						viewHolder.value.setText(mi.value);
					}
				}else{
					viewHolder.value.setText("*");
				}

				// Shows progress as done/max, for example 2/5.
				String sd = mi.done+ "/" + mi.max;
				viewHolder.detail.setText(sd);
				viewHolder.dotask.setTag(pos);
				// A new listener is attached on every bind, so a recycled row's button acts on its
				// current position.
				viewHolder.dotask.setOnClickListener(new DotaskClick(pos));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * Action button handler for one row; it passes flag true, so an unchanged cached record runs
	 * the task directly.
	 */
	class DotaskClick implements OnClickListener{
		int pos;
		public DotaskClick(int pos){
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			// The position is read when the button is clicked, so it depends on the list that is
			// current at click time.
			String key = miTasks.get(pos).key;
			showTaskInstructFlag(key,pos,true);
		}
	}

	class ViewHolder{
		TextView name,value,detail,dotask;
	}
	
}
