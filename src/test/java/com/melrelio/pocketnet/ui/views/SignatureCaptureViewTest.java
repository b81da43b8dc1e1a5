/*
 * Checks that the compressed PNG size of a SignatureCaptureView bitmap tells a blank pad from a
 * signed one, with 1200 bytes as the line between them. A blank pad must stay under the line both
 * before layout and after an 800x400 layout. One wavy stroke fed through onTouchEvent must push
 * the size over it.
 */
package com.melrelio.pocketnet.ui.views;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureCaptureViewTest {

    /** The size TripCompletion takes the signature's PNG for, as it compresses it. */
    private static int pngSize(SignatureCaptureView view) {
        Bitmap bitmap = view.getSignatureBitmap();
        assertNotNull(bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The size depends only on
        // content, and a uniform pad compresses far smaller than one with a stroke.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.size();
    }

    @Test
    public void aBlankPadStaysUnderTheSignedSizeAndAStrokeGoesOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing null attributes builds the view as code would, with no XML.
        SignatureCaptureView view = new SignatureCaptureView(activity, null);
        // Before measure and layout the view has no size, yet getSignatureBitmap must still return
        // a bitmap.
        int blankBeforeLayout = pngSize(view);
        assertTrue("blank " + blankBeforeLayout, blankBeforeLayout < 1200);

        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The layout is given exactly 800x400, matching the measured size, so the stroke below
        // falls inside the pad.
        view.layout(0, 0, 800, 400);
        int blank = pngSize(view);
        assertTrue("blank " + blank, blank < 1200);

        // A signature: a wavy stroke across the pad.
        long t = 0;
        view.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 60, 200, 0));
        // x runs from 60 to 740 in steps of 20, giving 35 move events 10 ms apart. y swings 120
        // around 200, staying within 80..320 of the 400 px height.
        for (int x = 60; x <= 740; x += 20) {
            view.onTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, x, 200 + (float) (120 * Math.sin(x / 40.0)), 0));
        }
        // t + 10 is not stored back; it only puts the lift 10 ms after the last move.
        view.onTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, 740, 200, 0));
        int signed = pngSize(view);
        assertTrue("signed " + signed, signed > 1200);
    }
}
