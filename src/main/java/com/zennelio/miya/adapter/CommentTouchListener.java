/*
 * On a finger lift over a comment box, records that row as the adapter's focused position and
 * selects it in the list 300 ms later through DelayedSelectHandler.
 */
package com.zennelio.miya.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * 给评论内容添加焦点
 */
final class CommentTouchListener implements View.OnTouchListener {
    final GoodsCommentAdapter adapter;
    final int position;
    CommentTouchListener(GoodsCommentAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            adapter.focusedPosition = position;
            
            DelayedSelectHandler handler = new DelayedSelectHandler(this);
            handler.sendEmptyMessageDelayed(1,300);
        }
        
        // Returning false lets the EditText handle the touch too, so it still takes focus.
        return false;
    }
}
