/*
 * Builds a titled prompt dialog from R.layout.mydialog with cancel and confirm buttons, and
 * subclasses fill in the three abstract hooks. showDialog sizes the window and attaches listeners
 * that each call back into this object. A button click runs its hook and then cancels the dialog,
 * which also fires setdismiss through the dismiss listener.
 */
package com.zennelio.miya.uitls;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * 带确认和取消按钮的提示对话框
 */
public abstract class BaseDialog {

    private Context context;

    private TextView tv_title;
    public TextView tv_cancle;
    private TextView tv_confirm;
    private TextView tv_remind_user;

    public Dialog dialog;



    public BaseDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.myDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.mydialog);

        // Views are looked up once here, so the setters below work before showDialog is called.
        tv_remind_user = (TextView) dialog.findViewById(R.id.tv_remind_user);
        tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
        tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
    }

    public void showDialog() {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        @SuppressWarnings("deprecation")
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();// 屏幕宽度
        // Uses integer math, so a 1080 px screen gives 900 px.
        width = width * 5 / 6;// 屏幕宽度的5/6
        p.width = width;
        dialogWindow.setAttributes(p);

        // Listeners are attached on each show, replacing any earlier ones.
        tv_confirm.setOnClickListener(new ConfirmClickListener(this));

        tv_cancle.setOnClickListener(new CancelClickListener(this));

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DismissListener(this));

    }

    /**
     * 设置取消按钮的文字
     *
     * @param str
     * @return
     */
    public Dialog settv_cancle(String str) {
        tv_cancle.setText(str);
        return dialog;
    }

    public Dialog settv_confirm(String str) {
        tv_confirm.setText(str);
        return dialog;
    }

    public Dialog setContent(String str) {
        tv_remind_user.setText(str);
        return dialog;
    }

    public Dialog setTitle(String str) {
        // A null or empty title falls back to the default text.
        if (str == null || "".equals(str)) {
            tv_title.setText("消息提示");
        } else {
            tv_title.setText(str);
        }
        return dialog;
    }
    public void dismissDialog(){
        dialog.dismiss();
    }
    /**
     * 取消按钮被点击后的操作
     */
    public abstract void setcancle();

    public abstract void setconfirm();
    public abstract void setdismiss();


}
