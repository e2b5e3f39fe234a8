/*
 * Supplies a fixed list of ImageViews, each showing a frame taken from the activity's current
 * video.
 */
package com.yixia.camera;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

final class ThumbnailAdapter extends BaseAdapter {
    final MainActivity activity;

    ThumbnailAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final int getCount() {
        // There are always ten rows, so positions 0 to 9 reach extractFrame.
        return 10;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ImageView imageView = new ImageView(activity.getApplicationContext());
        // A new view and a new frame extraction are made on every call, since convertView is not
        // reused; a failed extraction shows an empty image.
        final Bitmap bitmap = activity.extractFrame(activity.videoPath, position);
        imageView.setImageBitmap(bitmap);

        return imageView;
    }
}
