/*
 * Deletes one comment on the server and, on success, drops it from the moment at position in the
 * adapter's list. initParams sends miyaid, the comment id and an optional type. processResult
 * rebuilds that moment's comment array and refreshes the list. The result path and the failure
 * path both close the comment popup.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Delete comment
 * 
 */
final class DeleteCommentTask extends HttpUtil.RequestCallback
{
	private final MamaQuanAdapter adapter;
	private final int position;
	private final MamaQuanComment comment;
	private final int type;
	private final String url;
	
	DeleteCommentTask(final MamaQuanAdapter adapter, final Context context, final int position, final MamaQuanComment comment, final int type, final String url)
	{
		super(context, false);
		this.adapter = adapter;
		this.position = position;
		this.comment = comment;
		this.type = type;
		this.url = url;
	}
	
	@Override
	protected final boolean processResult(final String result) throws Exception
	{
		Log.i("删除评论----->",result);
		ResponseStatus status = JsonMapper.fromJsonString(result, ResponseStatus.class);
		
		// delete comment success then update comment list
		if( !status.getStatus().equals("0") ){
			
			// Copying the array into a list lets remove() drop the comment by equality, and only
			// the first matching entry goes. For example, comments [a, b, c] with comment b give
			// [a, c].
			List<MamaQuanComment> commentList = new ArrayList<MamaQuanComment>();
			for(int i=0;i<adapter.details.get(position).comments.length;i++){
				commentList.add(adapter.details.get(position).comments[i]);
			}
			commentList.remove(comment);
			MamaQuanComment[] lastComments = new MamaQuanComment[commentList.size()];
			for(int i=0;i<lastComments.length;i++){
				lastComments[i] = commentList.get(i);
			}
			
			// commentNumber is kept apart from the array length, so it is decremented on its own;
			// in the example, 3 becomes 2.
			adapter.details.get(position).commentNumber--;
			adapter.details.get(position).comments = lastComments;
			
			adapter.notifyDataSetChanged();
		}
		
		Toast.makeText(adapter.context, status.getReason(), Toast.LENGTH_SHORT).show();
		// hide the comment popup window
		if( adapter.commentPopup!=null )
			adapter.commentPopup.hidden();
		
		return true;
	}
	
	@Override
	protected final void processFailed(boolean cancel)
	{
		// hide the comment popup window
		if( adapter.commentPopup!=null )
			adapter.commentPopup.hidden();
		// The no-network toast appears only when cancel is true.
		if( cancel){
			toastNoNet();
		}
	
	}
	
	@Override
	protected final void initParams(final Map<String, Object> params)
	{
		params.put("miyaid", adapter.activity.miyaid);
		params.put("id", comment.id);
		// A type of 0 leaves the type key out of the request.
		if (type != 0)
		{
			params.put("type", type);
		}
		Log.i("删除评论-url--->",url+params.toString());
	}
}
