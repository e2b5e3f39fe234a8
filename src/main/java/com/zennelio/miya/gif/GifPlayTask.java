/*
 * Plays decoded GIF frames once on an ImageView and then closes the Activity. run() reschedules
 * itself with each frame's delay and hands the bitmaps to AnimationHandler for display. After one
 * loop it stops showing frames and sends message 2. stop() cancels the callback and recycles every
 * bitmap, after which the task must not be started again.
 */
package com.zennelio.miya.gif;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

public final class GifPlayTask implements Runnable
{
    ImageView imageView;

    GifDecoder.GifFrame[] frames;

    int i = 0;

    int delay_sum = 0;

    Activity context;

    Handler handler = new AnimationHandler( this );

    public boolean firstLoop = true;

    int frameCount;

    /**
     * frames must be non-empty, because with frameCount 0 run() would fail indexing and on i %= 0.
     */
    public GifPlayTask( ImageView imgView, GifDecoder.GifFrame frames[], Activity context )
    {
        imageView = imgView;
        this.frames = frames;
        this.context = context;
        frameCount = frames.length;
        for( int i = 0; i < frameCount; i++ )
        {
            delay_sum += frames[i].delay;
        }
    }

    @Override
    public void run()
    {
        if( firstLoop && !frames[i].bitmap.isRecycled() )
        {
            Message.obtain( handler, 1, frames[i].bitmap ).sendToTarget();
        }

        // The task keeps rescheduling itself after the first loop, so only stop() ends the
        // callbacks.
        imageView.postDelayed( this, frames[i++].delay );

        i %= frameCount;

        // With 3 frames, showing frame 2 wraps i to 0 and clears firstLoop. The next run, after
        // frame 2's delay, shows nothing, sets i to 1 and sends message 2. This repeats each loop
        // until stop() is called.
        if( i == 0 )
            firstLoop = false;

        // the loop has wrapped around once: close the screen
        if( i == 1 && !firstLoop )
            handler.sendEmptyMessage( 2 );

        Log.i( "==framelen==", "i=-------> " + i );

    }

    // play again from the first frame
    public void prepare()
    {
        i = 0;
        firstLoop = true;
    }

    public void start()
    {
        imageView.post( this );
    }

    public void stop()
    {
        if( imageView != null )
        {
            imageView.removeCallbacks( this );
        }
        imageView = null;
        if( frames != null )
        {
            for( GifDecoder.GifFrame frame : frames )
            {
                if( frame.bitmap != null && !frame.bitmap.isRecycled() )
                {
                    frame.bitmap.recycle();
                    frame.bitmap = null;
                }
            }
            frames = null;
        }
    }
}
