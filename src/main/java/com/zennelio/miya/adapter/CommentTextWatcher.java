/*
 * Copies the whole text of a comment box into its Comments object after each edit; the two earlier
 * callbacks do nothing.
 */
package com.zennelio.miya.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import com.zennelio.miya.bean.shoppingBean.Comments;

final class CommentTextWatcher implements TextWatcher {
    final GoodsCommentAdapter adapter;
    final Comments comments;
    
    CommentTextWatcher(GoodsCommentAdapter adapter, Comments comments){
        this.adapter = adapter;
        this.comments = comments;
    }
    
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {}
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {}
    
    @Override
    public final void afterTextChanged(Editable s) {
        // getView inflates a fresh EditText each time and refills it from this content, so this
        // field is where typed text survives rebuilds.
        this.comments.content = s.toString();
    }
}
