/*
 * Deletes one comment of a post shown by MamaQuanAdapter4. When the server reports success, it
 * also removes the comment from that post's in-memory array and refreshes the list. initParams
 * sends the user id, the comment id and, when it is nonzero, a delete-reason type. processResult
 * rebuilds the comments array without the comment and lowers commentNumber by one. Success and
 * failure both hide the comment menu when there is one.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

final class DeleteCommentTask2 extends HttpUtil.RequestCallback {
    final MamaQuanComment comment;
    private final int position;
    final int type;
    final MamaQuanAdapter4 owner;
    private final String logUrl;

    DeleteCommentTask2(MamaQuanAdapter4 mamaQuanAdapter4, Context context, int position,
            MamaQuanComment mamaQuanComment, int type, String logUrl) {
        super(context, false);
        owner = mamaQuanAdapter4;
        this.position = position;
        comment = mamaQuanComment;
        this.type = type;
        this.logUrl = logUrl;
    }

    protected final boolean processResult(String s) throws Exception {
        Log.i("删除评论----->", s);
        ResponseStatus responsestatus = JsonMapper.fromJsonString(s, ResponseStatus.class);
        // Any status other than "0" counts as success; a null status would throw here.
        if (!responsestatus.getStatus().equals("0")) {
            // The array is copied into a list so that remove can drop the comment by equals. Only
            // the first matching element is removed.
            ArrayList<MamaQuanComment> comments2 = new ArrayList<MamaQuanComment>();
            for(int i = 0;i<owner.details.get(position).comments.length;i++){
                comments2.add(owner.details.get(position).comments[i]);
            }
            comments2.remove(comment);
            // Copied back into an array sized to the list, because the detail stores its comments
            // as an array. For example, 3 comments with the middle one removed become an array of
            // 2.
            MamaQuanComment[] comments= new MamaQuanComment[comments2.size()];
            for(int i = 0 ;i<comments.length;i++){
                comments[i] = comments2.get(i);
            }
            // Keeps the displayed count in step with the array that just lost one entry.
            owner.details.get(position).commentNumber-=1;
            owner.details.get(position).comments = comments;
            owner.notifyDataSetChanged();
        }
        Toast.makeText(owner.context,responsestatus.getReason(),Toast.LENGTH_SHORT).show();
        if(owner.commentMenu!=null){
            owner.commentMenu.hidden();
        }
        return true;
    }

    protected final void processFailed(boolean isNetworkError) {
        if(owner.commentMenu!=null){
            owner.commentMenu.hidden();
        }
        // Failures that are not network errors produce no message.
        if (isNetworkError) {
            toastNoNet();
        }
    }

    protected final void initParams(Map<String, Object> params) {
        params.put("miyaid",owner.activity.miyaid);
        params.put("id",comment.id);
        // Type 0 means no reason was chosen, so the key is left out of the request.
        if(type!=0){
            params.put("type",type);
        }
        Log.i("删除评论-url--->", logUrl + params.toString());
    }
}
