package com.elnenex.touch.longpress;

import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

public class LongPressTouchListener implements View.OnTouchListener, View.OnLongClickListener {

    private final View.OnLongClickListener delegate;
    private int delayMillis;
    private final Handler handler;

    /**
     * Create a {@link LongPressTouchListener} that repeats the long click callback
     * of the provided {@link View.OnLongClickListener} while the view stays pressed.
     *
     * @param delegate The {@link View.OnLongClickListener} whose {@link View.OnLongClickListener#onLongClick(View)}
     *                 will be called on the {@link View}s this listener listens to.
     */
    public LongPressTouchListener(final View view, final View.OnLongClickListener delegate) {
        this.delegate = delegate;
        this.delayMillis = 750;
        // Bound to the constructing thread's Looper, so construct on a thread that has one,
        // normally the UI thread.
        this.handler = new Handler();
        // Replaces any long-click and touch listeners already set on the view.
        view.setOnLongClickListener(this);
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onLongClick(final View view) {
        this.handler.post(new Runnable() {
            @Override public void run() {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                LongPressTouchListener.this.delegate.onLongClick(view);

                // create a message that runs this Runnable again
                final Message msg = Message.obtain(LongPressTouchListener.this.handler, this);
                // tag the message so that onTouch can cancel it with removeMessages
                msg.what = 264776257;
                // and enqueue that new message again for future execution
                LongPressTouchListener.this.handler.sendMessageDelayed(msg, LongPressTouchListener.this.delayMillis);
            }
        });
        // Returning true consumes the long click, so no ordinary click follows on release.
        return true;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stops the repeat loop, since every re-enqueued repeat carries this what value.
                this.handler.removeMessages(264776257);
                break;
        }
        // the touch event is not consumed
        return false;
    }
}
