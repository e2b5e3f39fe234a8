/*
 * Shows group categories in a grid and opens a category's screen on tap. onCreate wires the views,
 * then initDate creates the progress dialog, the shared groupInfolist and its adapter. gettype
 * then shows the dialog and, while the list is empty, starts a GroupTypeApi fetch that is handed
 * this activity's handler. The handler dismisses the dialog and copies delivered categories into
 * groupInfolist before refreshing the grid, so the adapter keeps reading one list object
 * throughout.
 */
package com.zennelio.miya.activity.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennelio.miya.adapter.GroupTypeAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.group.QunZuFenlei;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.GroupTypeApi;
import com.zennelio.miya.bean.GroupInfo;
import com.zennelio.miya.uitls.dialog.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupTypeActivity extends CommonActivity implements View.OnClickListener{
	private GridView gridView;
	ArrayList<GroupInfo> groupInfolist;
	GroupTypeAdapter gridViewAdapter;
	private GroupTypeApi qunService;
	private ImageView  yijianback;
	public Dialog dialog;

	/**
	 * Reacts to two message codes: 2100 only shows a short error toast, while 10081 carries the
	 * fetched categories in msg.obj.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2100:{
				Toast.makeText(GroupTypeActivity.this, "数据加载错误", 0).show();
				break;
			}
			case 10081:{
				try {
					if(dialog.isShowing())
			        dialog.cancel();//取消进度条显示
				 } catch (Exception e) {
			        e.printStackTrace();
			     }
			if(msg.obj!=null)
			{
				 // The list is cleared and refilled in place rather than replaced, because the
				 // adapter was built around this exact list instance.
				 groupInfolist.clear();
				 groupInfolist.addAll((ArrayList<GroupInfo>) msg.obj);

			}
			if(groupInfolist!=null){
				gridViewAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(GroupTypeActivity.this, "数据加载错误", 0).show();
			}
				break;
			}
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.grouptypelayout);
		// initView must run before initDate, which sets the adapter on gridView, and both must run
		// before gettype, which uses dialog and groupInfolist.
		initView();
		initDate();
		gettype();
	}
	private void initView(){
		gridView=(GridView) findViewById(R.id.grouptype_gridview);
		yijianback = (ImageView) findViewById(R.id.image_id);
		yijianback.setOnClickListener(this);
	}
	public void initDate(){
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		groupInfolist = new ArrayList<GroupInfo>();
		gridViewAdapter = new GroupTypeAdapter(groupInfolist,this);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new gridViewClickListener());
	}
	private void gettype(){
		try {
			if(!dialog.isShowing())//判断进度条是否已经正在显示
			dialog.show();//显示进度条
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On the call from onCreate the list was just created empty, so a fetch is always started;
		// a non-empty list would only redraw the grid.
		if(groupInfolist==null||groupInfolist.size()==0){
			try {
				if(!dialog.isShowing())//判断进度条是否已经正在显示
				dialog.show();//显示进度条
			} catch (Exception e) {
				e.printStackTrace();
			}
			qunService= new GroupTypeApi(handler,this);
			qunService.fetchGroupTypes();
		}else{
			gridViewAdapter.notifyDataSetChanged();
		}
	}
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_id:{
			back(null);
			break;
		}

		default:
			break;
		}
		
	}
	class gridViewClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// Only positions inside the list open a category, passing its GroupInfo as a
			// Serializable extra and this class name as targetClassName.
			if(position<groupInfolist.size()){
				// 打开群组
				Intent intent = new Intent(getApplicationContext(),QunZuFenlei.class);
				GroupInfo info =groupInfolist.get(position);
				intent.putExtra("groupInfo", (Serializable)info);
				intent.putExtra("targetClassName", GroupTypeActivity.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}		
		}
		
	}
}
