/*
 * Builds loading dialogs from one layout whose image background is an AnimationDrawable, and wires
 * show and cancel listeners that start and stop that animation. Each builder overwrites the static
 * dialog field. The package listeners share the static animation field, so they act on whichever
 * animation was assigned last. showDialog instead uses a private listener that keeps its own
 * animation and cancels the dialog after ten seconds. None of the builders shows the dialog;
 * callers call show() on the returned Dialog.
 */
package com.zennelio.miya.uitls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * Dialog生成辅助类
 */
public final class DialogHelper {

    /**
     * Last dialog built by any of the three methods; replaced on every call.
     */
    public static Dialog dialog;

    /**
     * Shared with the package listeners; assigned by showTextDialog at build time or by
     * DialogShowAnimListener when the dialog is shown.
     */
    public static AnimationDrawable animation;

    private static final class DialogTimeoutListener implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener, Runnable {

        private Dialog dialog = null;

        private Handler handler;

        private AnimationDrawable animation;

        private ImageView imageView;

        public DialogTimeoutListener(Dialog dialog, Handler handler, ImageView imageView) {
            this.dialog = dialog;
            this.handler = handler;
            this.imageView = imageView;
            // The timeout is scheduled at construction, when showDialog builds the dialog, not
            // when it is shown; run() fires 10000 ms later.
            this.handler.postDelayed(this, 10000L);
        }

        @Override
        public final void run() {
            // If the dialog is no longer showing, the timeout does nothing and no message is sent.
            if (dialog.isShowing()) {
                try {
                    dialog.cancel();
                    // Tells the caller's Handler through a fixed what code that the dialog timed
                    // out; exceptions from cancel or sending are swallowed.
                    handler.sendEmptyMessage(343248566);
                } catch (Exception e) {
                }
            }
        }

        /**
         * 显示监听
         */
        @Override
        public final void onShow(DialogInterface dialog) {
            animation = (AnimationDrawable) imageView.getBackground();
            if (!animation.isRunning()) {
                animation.start();
            }
        }

        /**
         * 取消的时候释放动画
         */
        @Override
        public final void onCancel(DialogInterface dialog) {
            if (animation.isRunning()) {
                animation.stop();
            }
        }

    }

    /**
     * 弹出不可取消的加载框，10秒后自动取消
     */
    public static Dialog showDialog(Activity activity, Handler handler) {
        View view = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.dialog_layout1, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_toast_img);
        dialog = new Dialog(activity, R.style.selectorDialog);
        dialog.setContentView(view);

        DialogTimeoutListener listener = new DialogTimeoutListener(dialog, handler, imageView);
        dialog.setOnShowListener(listener);
        dialog.setOnCancelListener(listener);
        // Back press cannot close it; the timeout or the caller must cancel or dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 弹出加载框
     * 
     * @param activity
     * @param canceled
     *            是否可取消
     */

    public static Dialog showCancelableDialog(Context ctx, Activity activity,
            boolean canceled) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_layout1, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_toast_img);
        dialog = new Dialog(activity, R.style.selectorDialog);
        dialog.setContentView(view);
        // 设置监听
        dialog.setOnShowListener(new DialogShowAnimListener(imageView));
        dialog.setOnCancelListener(new DialogCancelAnimListener());
        dialog.setCancelable(canceled);
        return dialog;
    }

    /**
     * 弹出框加文字提醒
     * 
     * @param activity
     * @param msg
     */

    public static Dialog showTextDialog(Context ctx, Activity activity, String msg) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_layout1, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_toast_img);
        TextView textView = (TextView) view.findViewById(R.id.dialog_toast_txt);
        textView.setText(msg);
        dialog = new Dialog(activity, R.style.selectorDialog);
        dialog.setContentView(view);
        // Assigned here because DialogShowListener only starts DialogHelper.animation and never
        // reads the image view.
        animation = (AnimationDrawable) imageView.getBackground();
        dialog.setOnShowListener(new DialogShowListener());
        dialog.setOnCancelListener(new DialogCancelListener());
        dialog.setCancelable(true);
        return dialog;
    }
}
