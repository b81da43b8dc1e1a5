package com.melrelio.pocketnet.ui.utility;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Watches the touch events an activity passes it and reports flings to the listener as a
 * direction: 1 up, 2 down, 3 left, 4 right. It never consumes an event, so the caller still
 * hands every event on.
 */
public class GestureFilter {

    public interface SimpleGestureListener {
        void onSwipe(int direction);
    }

    private static final int SWIPE_UP = 1;
    private static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    /** A fling shorter than this, in pixels along its main axis, is not a swipe. */
    private static final int SWIPE_MIN_DISTANCE = 100;
    /** A fling slower than this, in pixels per second along its main axis, is not a swipe. */
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector detector;

    public GestureFilter(Activity activity, final SimpleGestureListener listener) {
        detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector may not have seen the down event.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();

                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                        listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
                        return true;
                    }
                } else if (Math.abs(dy) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
                    listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
                    return true;
                }
                return false;
            }
        });
    }

    public void onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
    }
}
