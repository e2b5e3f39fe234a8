/*
 * Dialog that asks for a deletion reason, then deletes either a whole post or a single comment
 * through MamaQuanAdapter4. In this dialog, position picks which kind of item to delete rather
 * than a list index.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.widget.Toast;

import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.myview.DeleteTypeDialog;

final class DeleteReasonDialog2 extends DeleteTypeDialog{
    final int position;
    final int commentPosition;
    final MamaQuanDetail detail;
    final MamaQuanComment comment;
    private final MamaQuanAdapter4 owner;

    DeleteReasonDialog2(MamaQuanAdapter4 owner, Context context, int position, MamaQuanDetail detail,
            MamaQuanComment comment, int commentPosition) {
        super(context);
        this.owner = owner;
        this.position = position;
        this.detail = detail;
        this.comment = comment;
        this.commentPosition = commentPosition;
    }

    public void setconfirm() {
        // A type of 0 means no reason was picked. A hint is shown and the dialog stays open.
        int i = getDeleteType();
        if(i==0){
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(owner.context, "请选择删除原因", 0).show();
        }else{
            // 1 deletes the whole post, 2 deletes a single comment
            if(position == 1){
                owner.deleteDiary(detail, i);
            }else if(position == 2){
                owner.deleteComment(comment,commentPosition,i);
            }
            // The dialog closes only after a valid reason; if position is neither 1 nor 2, it
            // closes without deleting anything.
            dialog.cancel();
        }
    }

    public void setcancle() {
        dismissDialog();
    }

    public void setdismiss() {

    }
}
