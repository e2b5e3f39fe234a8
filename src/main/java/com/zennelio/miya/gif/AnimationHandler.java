/*
 * Performs GifPlayTask's view work on the handler's thread. Message 1 shows the Bitmap in msg.obj
 * on the task's ImageView. Message 2 finishes the task's Activity with a push transition, and
 * other codes are ignored.
 */
package com.zennelio.miya.gif;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zennelio.miya.activity.mi.R;

final class AnimationHandler extends Handler
{
    final GifPlayTask animator;

    AnimationHandler( GifPlayTask anim )
    {
        animator = anim;
    }

    @Override
    public final void handleMessage( Message msg )
    {
        switch( msg.what )
        {
            case 1:
                animator.imageView.setImageBitmap( (Bitmap)msg.obj );
                break;

            case 2:
                animator.context.finish();
                animator.context.overridePendingTransition( R.anim.push_b_in, R.anim.push_top_out );
                break;

            default:
                break;
        }
    }
}
