/*
 * Opens the recording screen for a result when tapped.
 */
package com.yixia.camera;

import android.content.Intent;
import android.view.View;

import com.yixia.camera.ui.record.MediaRecorderActivity;

final class RecordClickListener implements View.OnClickListener {
    final MainActivity activity;

    RecordClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // onActivityResult ignores the request code and reads only the "path" extra from the
        // returned data.
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), MediaRecorderActivity.class), 100);
    }
}
