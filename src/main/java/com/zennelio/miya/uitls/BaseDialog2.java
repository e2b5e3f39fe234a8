/*
 * Base for confirm/cancel prompts built on the mydialog layout. The constructor builds the dialog
 * and finds its text views. showDialog sizes the window, wires both buttons to onClick and shows
 * it. onClick routes to setconfirm or setcancle and then dismisses. Subclasses set the text
 * through setContent and tv_confirm before calling showDialog.
 */
package com.zennelio.miya.uitls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * 提示对话框，可设为不可取消、只留确认按钮
 */
public abstract class BaseDialog2 implements View.OnClickListener {

    private Context context;

    public Dialog dialog;
    public TextView tv_confirm;
    private TextView tv_cancle;
    private TextView tv_remind_user;

    public BaseDialog2(Context context) {
        this(context, true);
    }

    /**
     * @param cancelable 返回键能否关闭
     */
    public BaseDialog2(Context context, boolean cancelable) {
        this.context = context;
        dialog = new Dialog(context, R.style.myDialog);
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.mydialog);
        tv_remind_user = (TextView) dialog.findViewById(R.id.tv_remind_user);
        tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
        tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
    }

    public void setContent(String str) {
        tv_remind_user.setText(str);
    }

    /**
     * @param confirmOnly 只显示确认按钮
     */
    public void showDialog(boolean confirmOnly) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        @SuppressWarnings("deprecation")
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The window is five sixths of the screen width, e.g. 1080 px gives 900 px; multiplying
        // before dividing keeps integer precision.
        p.width = width * 5 / 6;
        dialogWindow.setAttributes(p);
        tv_cancle.setVisibility(confirmOnly ? View.GONE : View.VISIBLE);
        // Listeners are attached here, not in the constructor, so button clicks reach onClick only
        // once showDialog has run.
        tv_confirm.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        // Taps outside never close the dialog; the back key still does when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Any view other than tv_confirm counts as cancel, and the dialog is dismissed after
        // either callback.
        if (v == tv_confirm) {
            setconfirm();
        } else {
            setcancle();
        }
        dialog.dismiss();
    }

    public abstract void setconfirm();

    public abstract void setcancle();
}
