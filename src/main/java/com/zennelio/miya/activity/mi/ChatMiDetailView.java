/*
 * Builds a pull-to-refresh list of detail records for one miyaid, fetched from the server's
 * getgoldinfo endpoint. The constructor inflates the layout and starts an initial load. A header
 * pull reloads from the start, and a footer pull pages on from the id of the last loaded record.
 * Before each request the refresh callbacks set the shared pullfalg field, which tells disposed
 * how to merge the parsed JSON into miDetails. The adapter reads only miDetails, so each merge is
 * followed by notifyDataSetChanged.
 */
package com.zennelio.miya.activity.mi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.zennelio.miya.bean.ChatMiDetail;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ChatMiDetailView implements AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * The initial request passes a null PullToRefreshView, so its callback stops no refresh
	 * animation itself. pullfalg is still 0 here, so disposed handles the result as a header load.
	 */
	public ChatMiDetailView(Context c,Activity a,String miyaid){
		this.mContext=c;
		this.mActivity=a;
		this.miyaid=miyaid;
		initView();
		getdata(false, null, null);
	}
	private PullToRefreshView mPullToRefreshView;
	private Context mContext;
	String miyaid;
	private Activity mActivity;
	private ListView listView;
	private View midetailView;
	/**
	 * 0 for a header or initial load, 1 for a footer load. disposed reads it when the response
	 * arrives, so it must be set before getdata is called.
	 */
	private int pullfalg;
	private ArrayList<ChatMiDetail> miDetails=new ArrayList<ChatMiDetail>();
	private midetailAdapter adapter=new midetailAdapter();
	TextView nodetail;
	/**
	 * The last first-visible row reported by onScroll, kept to restore the scroll position after a
	 * footer load.
	 */
	int firstVisibleItem;
	public View getView(){
		return midetailView;
	}
	
	public void initView(){
		midetailView=LayoutInflater.from(mContext).inflate(R.layout.midetail_view, null);
		ViewUtils.inject(midetailView);
		mPullToRefreshView = (PullToRefreshView)midetailView.findViewById(R.id.mi_refresh_view);
		listView=(ListView)midetailView.findViewById(R.id.mi_listview);
		nodetail=(TextView)midetailView.findViewById(R.id.no_date);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * A null lastId requests the first page; any other value is sent as the paging cursor. When
	 * view is given, endRefresh stops its refresh animation once the request ends.
	 */
	public void getdata(boolean show,final String lastId,final PullToRefreshView view) {
		final String url = ServerConfig.BASE_URL + "front/user/getgoldinfo.htm";
		if (lastId == null) {
			// the cache key is built but not used
			String cacheKey = url + "_" + miyaid;
		}

		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(mContext,false) {

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				if (lastId != null) {
					params.put("lastId", lastId);
				}
				Log.i("----米米明细----->", url + params.toString());
			}

			@Override
			protected void processFailed(boolean isNoNet) {
				if (isNoNet) {
					toastNoNet();
				}
				// Failures also stop the pull animation, so the widget is not left spinning when
				// there is no network.
				endRefresh();
			}

			@Override
			protected boolean processResult(String json) throws Exception {
				disposed(json);
				endRefresh();
				return false;
			}

			private void endRefresh() {
					if (view != null) {
						// A null lastId (header refresh) or a literal "0" ends the header state;
						// any other id ends the footer state.
						if (lastId != null && !"0".equals(lastId)) {
							view.onFooterRefreshComplete();
						} else {
							view.onHeaderRefreshComplete();
						}
					}
			}

		}, true);
	}

	@SuppressWarnings("unchecked")
	final void disposed(String json) {
		try {
			// A parse failure is caught below and only printed, which leaves miDetails and the
			// empty-state text as they were.
			ArrayList<ChatMiDetail> dataDetails = (ArrayList<ChatMiDetail>) JsonMapper
					.listFromJson(json, ChatMiDetail.class);
			if (pullfalg == 0) {
				// Header and footer loads differ in the last mergeInto flag and in which refresh
				// state they close. Only the header path stamps the update time.
				JsonMapper.mergeInto(miDetails, dataDetails, "id", true);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
			} else {
				JsonMapper.mergeInto(miDetails, dataDetails, "id", false);
				adapter.notifyDataSetChanged();
				// Selects one row past the row that was on top when the footer pull began. For
				// example, firstVisibleItem 4 selects row 5, so the list does not snap back to the
				// top after the merge.
				listView.setSelection(firstVisibleItem + 1);
				mPullToRefreshView.onFooterRefreshComplete();
			}
			// The empty-state text shows only when no records are loaded.
			if (miDetails!=null&&miDetails.size()>0) {
				nodetail.setVisibility(View.GONE);
			} else {
				nodetail.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullfalg = 1;
		// Pages from the last loaded record: with ids 12, 9, 7 the request carries lastId "7". An
		// empty list has no cursor, so the footer is closed without sending a request.
		if (miDetails.size() > 0) {
			getdata(true,
					String.valueOf(miDetails.get(miDetails.size() - 1).id), view);
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullfalg = 0;
		getdata(true, null, view);
	}
	
	class midetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return miDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return miDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not record ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			// Recycled rows carry their ViewHolder as a tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				view= new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.midetail_item, null);
				view.name=(TextView)convertView.findViewById(R.id.detail_name);
				view.value=(TextView)convertView.findViewById(R.id.mi_num);
				view.detailtime=(TextView)convertView.findViewById(R.id.detail_time);
				convertView.setTag(view);
			}else{
				view=(ViewHolder) convertView.getTag();
			}
			try {
				ChatMiDetail detail=miDetails.get(position);
				view.name.setText(detail.desc);
				view.value.setText(detail.number);
				view.detailtime.setText(detail.recordTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView name;
		TextView value;
		TextView detailtime;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
