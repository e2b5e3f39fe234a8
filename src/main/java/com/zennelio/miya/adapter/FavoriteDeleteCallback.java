/*
 * Handles the delete-favorite request started from CollectAdapter2. initParams supplies the token
 * and the id of the entry at position. Both result handlers dismiss the adapter's progress dialog
 * and report the outcome. On a response whose status is "1", it removes that entry from the
 * adapter's list, refreshes the list and passes the fragment its empty-state text.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

final class FavoriteDeleteCallback extends HttpUtil.RequestCallback
{
    final CollectAdapter2 adapter;
    /**
     * Index into adapter.collects, captured when the row was bound. It must still point to the
     * same entry when the response arrives, because the entry is removed by index.
     */
    final int position;

    FavoriteDeleteCallback(CollectAdapter2 adapter, Context context, int i)
    {
        super(context, false);
		this.adapter = adapter;
        this.position = i;
    }

    protected final void processFailed(boolean noNet)
    {
        if (adapter.progressDialog != null && adapter.progressDialog.isShowing())
        {
            adapter.progressDialog.dismiss();
        }
        // noNet picks the base class's no-network toast; other failures show a toast built here.
        if (noNet)
            super.toastNoNet();
        else
        {
            Toast.makeText(adapter.activity, "", Toast.LENGTH_LONG).show();
        }
    }

    protected final boolean processResult(String arg1) throws Exception
    {
        // Dismissed before parsing, so the dialog closes whatever the response holds.
        if (adapter.progressDialog != null && adapter.progressDialog.isShowing())
        {
            adapter.progressDialog.dismiss();
        }
        if (!TextUtils.isEmpty(arg1))
        {
            try
            {
                JSONObject result = new JSONObject(arg1);

                if ("1".equals(result.getString("status")))
                {
                    // Removing by int index and then calling notifyDataSetChanged keeps the list
                    // view in step with the backing list.
                    adapter.collects.remove(position);// 在本地删除收藏数据
                    Toast.makeText(adapter.activity, "取消收藏成功",
                            Toast.LENGTH_LONG).show();
                    adapter.notifyDataSetChanged();
					adapter.fragment.noData("这个人真懒，啥也没有收藏");
                } else
                {
                    Toast.makeText(adapter.activity, "", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e)
            {
            }
        }
        // Parse errors are caught and dropped, which leaves the list unchanged; false is returned
        // on every path.
        return false;
    }

    protected final void initParams(Map<String, Object> arg1)
    {
        arg1.put("", adapter.token);
        arg1.put("", adapter.collects.get(position).id + "");
    }
}
