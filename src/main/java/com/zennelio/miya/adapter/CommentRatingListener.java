/*
 * Keeps one comment row's grade in step with its rating bar by writing the bar's value into the
 * Comments object given at construction.
 */
package com.zennelio.miya.adapter;

import android.widget.RatingBar;

import com.zennelio.miya.bean.shoppingBean.Comments;

/**
 * Copies the rating into the row's Comments.
 */
final class CommentRatingListener implements RatingBar.OnRatingBarChangeListener {
    final Comments comments;

    CommentRatingListener(GoodsCommentAdapter adapter, Comments comments) {
        this.comments = comments;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast drops the fraction, so a rating of 3.5 is stored as 3.
        this.comments.grade = (int) rating;
    }
}
