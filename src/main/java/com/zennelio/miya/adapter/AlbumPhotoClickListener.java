package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.AlbumPhoto;

/**
 * Passes the photo's path, its checked state at the time of the click, and its position to
 * AlbumPhotoAdapter.updatePhotoSelection.
 */
final class AlbumPhotoClickListener implements View.OnClickListener {
   final AlbumPhotoAdapter adapter;
   final AlbumPhoto photo;
   final int position;

   AlbumPhotoClickListener(AlbumPhotoAdapter adapter, AlbumPhoto photo, int position) {
      this.adapter = adapter;
      this.photo = photo;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      AlbumPhotoAdapter.updatePhotoSelection(this.adapter, this.photo.imagePath, this.photo.isChecked, this.position);
   }
}
