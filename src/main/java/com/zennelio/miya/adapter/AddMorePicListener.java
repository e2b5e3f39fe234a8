/*
 * Handles a tap on the add-picture control of one comment row. It records on the shared
 * GoodsCommentAdapter which row and which picture slot the next picture is for, hides the keyboard
 * for that row's text box, and then shows the photo popup.
 */
package com.zennelio.miya.adapter;

import android.view.View;

/**
 * 点击"添加图片"：记下是哪一行、放到第几张，再弹出选图菜单
 */
final class AddMorePicListener implements View.OnClickListener {
    final GoodsCommentAdapter adapter;
    final int position;
    final GoodsCommentAdapter.CommentViewHolder holder;

    AddMorePicListener(GoodsCommentAdapter adapter, int position, GoodsCommentAdapter.CommentViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // This must be set before the popup opens, because GoodsCommentHandler later adds the
        // uploaded picture to comments.get(currentPosition).
        adapter.currentPosition = position;
        // The slot is the row's current picture count, so a row that already has 2 pictures gets
        // index 2, the next free slot.
        adapter.selectedPicIndex = adapter.comments.get(position).picsList.size();
        GoodsCommentAdapter.hideSoftInput(adapter, holder.contentEdit);
        adapter.photoPopup.popupWindowShow(adapter.popupWindow);
    }
}
