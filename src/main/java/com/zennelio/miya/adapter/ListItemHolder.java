/*
 * Groups the views of one list row: a top and a bottom view, an image, and four text fields.
 */
package com.zennelio.miya.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ListItemHolder {
    /** 头部View */
    View topView;
    /** 图片 */
    ImageView picImage;
    /** 时间、评论数 */
    TextView timeText, countText;
    TextView subText, titleText;
    /** 尾部view */
    View bottomView;
}
