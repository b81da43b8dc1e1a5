/*
 * Shows a driver's name in large white text from MarqueeData carried in the launching intent. A
 * full wake lock is held from resume to pause so the screen stays on while it is visible. The text
 * is applied when the window gains focus, after layout has measured the text area's width. The
 * large line then shrinks step by step until it fits that width. The data selects either an
 * account-name display or a small first-name line above a large last-name line. On resume, Login
 * is opened when the app reports no logged-on session.
 */
package com.melrelio.pocketnet.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.MarqueeData;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.ui.views.ActionBarView;

public class Marquee extends Activity {
    /**
     * The tag is taken from Trips, so log entries from this screen appear under that class name.
     */
    private static String TAG = Trips.class.getCanonicalName();

    private ActionBarView actionBarView;
    private LinearLayout llMarqueeText;
    /**
     * Width in pixels, set from the measured layout on focus; it is 0 until the first focus gain.
     */
    private int llMarqueeTextWidth;

    private TextView txtMarqueeLine1;
    private TextView txtMarqueeLine2;
    private PowerManager.WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created once here; acquire in onResume and release in onPause keep one hold per visible
        // period.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Marquee");

        setContentView(R.layout.marquee);

        /* Bind to components */
        actionBarView = (ActionBarView) findViewById(R.id.actionBarView1);
        llMarqueeText = (LinearLayout) findViewById(R.id.linearLayoutMarqueeText);

        /* Marquee Text */
        txtMarqueeLine1 = (TextView) findViewById(R.id.txtMarqueeLine1);
        txtMarqueeLine2 = (TextView) findViewById(R.id.txtMarqueeLine2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Verify we are logged on. If not, launch Login activity
        if (!ApplicationController.getInstance().isLoggedOn()) {
            Intent i = new Intent(getApplicationContext(), Login.class);
            startActivity(i);
        }
        wl.acquire();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Capture the marquee text area width
        if (hasFocus) {
            // Read here rather than in onCreate because the layout has been measured by the time
            // the window takes focus.
            llMarqueeTextWidth = llMarqueeText.getMeasuredWidth();

            // Runs on every focus gain, so the marquee is rebuilt from the same intent, for
            // example after a dialog closes.
            setMarquee(getIntent());
        }
    }

    public void setMarquee(Intent intent) {
        try {
            // If the intent has no extras, the call throws, the catch below logs it, and nothing
            // is displayed.
            MarqueeData marqueeData = (MarqueeData) intent.getExtras().getSerializable(IntentActionField.MESSAGE.getFieldName());
            if (marqueeData != null) {
                // In account-name mode the action bar is hidden only when a name is present; the
                // fallback message keeps it visible.
                if (marqueeData.isUseAccountName()) {
                    txtMarqueeLine1.setText("");

                    if (TextUtils.isEmpty(marqueeData.getAccountName())) {
                        // Display null message
                        txtMarqueeLine2.setVisibility(TextView.VISIBLE);
                        txtMarqueeLine2.setText("Account Name data not available at this time");
                    } else {
                        actionBarView.setVisibility(View.GONE);
                        txtMarqueeLine2.setVisibility(TextView.VISIBLE);
                        txtMarqueeLine2.setText(marqueeData.getAccountName());
                        txtMarqueeLine2.setTextSize(500.0f);
                        txtMarqueeLine2.setTextColor(Color.WHITE);
                        // getTextSize reports pixels, and that value is the starting size for the
                        // shrink loop.
                        shrinkTextToFit(llMarqueeTextWidth, txtMarqueeLine2, txtMarqueeLine2.getTextSize(), 10.0f);
                    }
                } else {
                    actionBarView.setVisibility(View.GONE);
                    // Returns "" for a null or empty first name, which hides the first line.
                    String firstLine = buildFirstLine(marqueeData.getFirstName());

                    // First line
                    if (TextUtils.isEmpty(firstLine)) {
                        txtMarqueeLine1.setVisibility(TextView.GONE);
                    } else {
                        txtMarqueeLine1.setVisibility(TextView.VISIBLE);
                        txtMarqueeLine1.setText(firstLine);
                        // The first line keeps a fixed 30 dip size and is not shrunk to fit.
                        txtMarqueeLine1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
                        txtMarqueeLine1.setTextColor(Color.WHITE);
                    }

                    // Second line
                    if (TextUtils.isEmpty(marqueeData.getLastName())) {
                        txtMarqueeLine2.setVisibility(TextView.GONE);
                    } else {
                        txtMarqueeLine2.setVisibility(TextView.VISIBLE);
                        txtMarqueeLine2.setText(marqueeData.getLastName());
                        txtMarqueeLine2.setTextSize(600.0f);
                        txtMarqueeLine2.setTextColor(Color.WHITE);
                        shrinkTextToFit(llMarqueeTextWidth, txtMarqueeLine2, txtMarqueeLine2.getTextSize(), 10.0f);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Could not display marquee - " + e);
        }
    }

    private String buildFirstLine(String firstName) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            sb.append(firstName);
        }
        return sb.toString();
    }

    /**
     * Relies on TextUtils.ellipsize returning the same text object when the text fits. Each pass
     * lowers the size by 1 and measures again. For example, starting at 100 with a minimum of 10,
     * text that never fits is set to 10. The next pass computes 9, which breaks the loop, so the
     * text stays at 10.
     */
    private static void shrinkTextToFit(float availableWidth, TextView tv, float initialTextSize, float minTextSize) {
        CharSequence text = tv.getText();
        float size = initialTextSize;

        tv.setTextSize(size);

        // Reduce the size until the text fits without being ellipsized
        while (text != TextUtils.ellipsize(text, tv.getPaint(), availableWidth, TextUtils.TruncateAt.END)) {
            // One unit per pass, so a start near 500 can take hundreds of measurements before the
            // text fits.
            size--;

            if (size < minTextSize) {
                break;
            }

            tv.setTextSize(size);
        }
    }
}
