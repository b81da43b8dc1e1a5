/*
 * Builds the app's top bar: it inflates the action_bar layout into itself, binds its icons, and
 * opens the message, trip and preferences screens or info dialogs when they are tapped. All state
 * it shows comes from the ApplicationController singleton: logon state, trip and mail counts, the
 * login name and the current ModemSignalHandler. The views are bound in onFinishInflate, and the
 * public setters assume that has already run, since each one writes to a bound view.
 * setModemSignalIcon acts as a watchdog: each call posts a fresh 30-second NoModemSignal timeout,
 * which calls clearSignal. If no newer call arrives, that resets the icon and drops the
 * controller's signal handler.
 */
package com.melrelio.pocketnet.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.DriverTabletConfiguration;
import com.melrelio.pocketnet.entities.ModemSignalHandler;
import com.melrelio.pocketnet.enums.TripViewMode;
import com.melrelio.pocketnet.ui.activities.Messages;
import com.melrelio.pocketnet.ui.activities.Preferences;
import com.melrelio.pocketnet.ui.activities.Trips;
import com.melrelio.pocketnet.ui.utility.ViewTool;

import org.apache.commons.lang.StringUtils;

public class ActionBarView extends LinearLayout {

    private TextView titleBarText;
    private ImageView mailImageView;
    private ImageView modemSignalImage;
    private ImageView buttonPrefs;
    private ImageView tripsImage;
    private ImageView tripsRoImage;
    private ImageView titleBarIconImage;
    private Context appContext;
    /**
     * 1000 * 30 = 30,000 ms, so the signal icon resets 30 seconds after the last
     * setModemSignalIcon call.
     */
    private final static long MAX_TIME_FOR_MODEM_SIGNAL_MS = (1000 * 30);
    /**
     * The Handler and NoModemSignal pair are replaced together on each setModemSignalIcon call, so
     * at most one timeout is pending at a time.
     */
    private Handler handler;
    private NoModemSignal noModemSignal;
    
    public ActionBarView(Context context) {
        super(context);
        appContext = context;
        inflateView(context);
        // Made in code, the view has no inflater to call onFinishInflate, so it is called here.
        onFinishInflate();
    }

    /**
     * Constructor used when the bar is declared in a layout file; the framework's inflater calls
     * onFinishInflate after this returns.
     */
    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        inflateView(context);
    }

    /**
     * Attaches the action_bar layout's children directly to this view (attachToRoot true). An
     * exception is only printed, and construction carries on.
     */
    private void inflateView(Context context) {
        try {
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.action_bar, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleBarText = (TextView)findViewById(R.id.title_bar_text);
        mailImageView = (ImageView)findViewById(R.id.mail_image_view);
        modemSignalImage = (ImageView)findViewById(R.id.modemSignalImage);
        buttonPrefs = (ImageView)findViewById(R.id.buttonPrefs);  
        tripsImage = (ImageView)findViewById(R.id.jobsImage);
        tripsRoImage = (ImageView)findViewById(R.id.jobsRoImage);
        titleBarIconImage = (ImageView)findViewById(R.id.title_bar_icon);

        // Runs only after every findViewById above, because these setters write to the bound image
        // views; each reads its current value from ApplicationController.
        setLogonState();
        setTripIcons();
        setMailIcon();
        

        mailImageView.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
              Intent intent = new Intent(appContext, Messages.class);
              appContext.startActivity(intent);
           }
        });    
           
        tripsImage.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
              // The mode is stored on the shared controller before Trips starts; the read-only
              // icon below opens the same activity after storing INACTIVE instead.
              ApplicationController.getInstance().setTripViewMode(TripViewMode.ACTIVE);
              Intent intent = new Intent(appContext, Trips.class);
              appContext.startActivity(intent);
           }
        });             
                        
        tripsRoImage.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
              ApplicationController.getInstance().setTripViewMode(TripViewMode.INACTIVE);
              Intent intent = new Intent(appContext, Trips.class);
              appContext.startActivity(intent);
           }
        });  
                                                    
        buttonPrefs.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
              Intent intent = new Intent(appContext, Preferences.class);
              appContext.startActivity(intent);
           }
        });   
        
        titleBarIconImage.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
              showAppInfoDialog();
           }
        });        
           
        modemSignalImage.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
              showModemStatus();
           }
        });                   

    }

    /**
     * Builds the About dialog from the tablet configuration; when that configuration is null, only
     * the version and a notice are shown.
     */
    private void showAppInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("About Acme DriverTablet...");
        
        StringBuilder sb = new StringBuilder();
        DriverTabletConfiguration dtc = ApplicationController.getInstance().getTabletConfiguration();
        if (dtc != null) {
            sb.append("Version: " + ApplicationController.getInstance().getAppVersion()); sb.append("\n");        
            sb.append("Fleet: " + dtc.getFleet()); sb.append("\n");
            sb.append("Base URL: " + dtc.getBaseUrl()); sb.append("\n");
            // commons-lang substring keeps the text from length - 4 to the end, e.g. a key of
            // length 8 gives start 4 and shows its last four characters.
            sb.append("Key (Last 4): " + StringUtils.substring(dtc.getFleetKey(), dtc.getFleetKey().length() - 4));
        } else {
            sb.append("Version: " + ApplicationController.getInstance().getAppVersion()); sb.append("\n");   
            sb.append("Config file information not available");
        }
        builder.setMessage(sb.toString());
        // The single neutral button only dismisses the dialog.
        builder.setNeutralButton("Ok", new android.content.DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); } });
        AlertDialog alert = builder.create();
        alert.show();        
    }

    /**
     * The handler is null before any signal has been stored, and again after clearSignal runs on
     * timeout; in that case the dialog shows the explanatory text instead of the numbers.
     */
    private void showModemStatus() {
        ModemSignalHandler modemSignalHandler = ApplicationController.getInstance().getModemSignalHandler();     
        StringBuilder sb = new StringBuilder();
        if (modemSignalHandler != null) {
            sb.append("Signal: " + modemSignalHandler.getQuality().name() + " (signal rating = " + modemSignalHandler.getSignalRating() + ")"); sb.append("\n\n");  
            sb.append("Raw CSQ: " + modemSignalHandler.getRawCSQ()); sb.append("\n\n");
            sb.append("Signal dBm: " + modemSignalHandler.getSignal_dBm()); sb.append("\n\n");
            sb.append(modemSignalHandler.getSignalRatingDescription()); 
        } else {
            sb.append("Currently, there is no modem quality information to display. Please make sure you are logged in and connected to the IO Hub");
        }
        ViewTool.showAlertDialog(appContext, "Last Known Modem Quality", sb.toString(), ViewTool.DialogIcon.INFO);
    }

    /**
     * GONE rather than INVISIBLE, so the mail and trip icons take no space in the bar while logged
     * out.
     */
    public void setLogonState() {
        if (ApplicationController.getInstance().isLoggedOn()) {
            mailImageView.setVisibility(View.VISIBLE);
            tripsImage.setVisibility(View.VISIBLE);
            tripsRoImage.setVisibility(View.VISIBLE);
        } else {
            mailImageView.setVisibility(View.GONE);
            tripsImage.setVisibility(View.GONE);
            tripsRoImage.setVisibility(View.GONE);
        }
    }

    public void setTripIcons() {
        setActiveTripIcon(ApplicationController.getInstance().getActiveTripCount());
        setInactiveTripIcon(ApplicationController.getInstance().getInactiveTripCount());        
    }

    public void setMailIcon() {
        setNewMailIcon(ApplicationController.getInstance().getNewMailCount());
    }

    /**
     * Appends the login name when logged on, e.g. "Trips" becomes "Trips - " followed by the login
     * name, otherwise "Trips - Not Logged In".
     */
    public void setTitleText(String text) {
        if (ApplicationController.getInstance().isLoggedOn()) {
            titleBarText.setText(text + " - " + ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getLoginName());
        } else {
            titleBarText.setText(text + " - " + "Not Logged In");
        }
    }

    /**
     * Each call cancels the previous timeout and posts a new one, so the icon resets only after 30
     * seconds with no call. new Handler() binds to the calling thread's Looper, so this must run
     * on a thread that has one, normally the UI thread.
     */
    public void setModemSignalIcon() {
        if (handler != null && noModemSignal != null) {
            handler.removeCallbacks(noModemSignal);
            handler = null;
            noModemSignal = null;
        }
        
        // Reset the signal icon if no new signal arrives within the timeout
        handler = new Handler();
        noModemSignal = new NoModemSignal();
        handler.postDelayed(noModemSignal, MAX_TIME_FOR_MODEM_SIGNAL_MS);

        // When logged out, the icon image is left as it was.
        if (ApplicationController.getInstance().isLoggedOn()) {
            ModemSignalHandler msh = ApplicationController.getInstance().getModemSignalHandler();
            if (msh != null) {
                // Each known quality has its own drawable; UNKNOWN and any other value fall
                // through to signal_unknown.
                switch (msh.getQuality()) {
                    case MARGINAL:
                        modemSignalImage.setImageResource(R.drawable.marginal);
                        break;
                    case WORKABLE:
                        modemSignalImage.setImageResource(R.drawable.workable);
                        break;
                    case GOOD:
                        modemSignalImage.setImageResource(R.drawable.good);
                        break;
                    case EXCELLENT:
                        modemSignalImage.setImageResource(R.drawable.excellent);
                        break;
                    case ERROR:
                        modemSignalImage.setImageResource(R.drawable.signal_error);
                        break;
                    case UNKNOWN:
                    default:
                        modemSignalImage.setImageResource(R.drawable.signal_unknown);    
                        break;
                }
            } else {
                modemSignalImage.setImageResource(R.drawable.signal_unknown);
            }
        }
    }

    /**
     * Counts 0 through 10 each map to their own drawable, e.g. 3 gives trips_3; anything else,
     * such as 14 or a negative value, reaches the final else and shows trips_10_plus.
     */
    public void setActiveTripIcon(int count) {
        if (count == 0) {
            tripsImage.setImageResource(R.drawable.trips_0);
        } else if (count == 1) {
            tripsImage.setImageResource(R.drawable.trips_1);
        } else if (count == 2) {
            tripsImage.setImageResource(R.drawable.trips_2);
        } else if (count == 3) {
            tripsImage.setImageResource(R.drawable.trips_3);  
        } else if (count == 4) {
            tripsImage.setImageResource(R.drawable.trips_4);
        } else if (count == 5) {
            tripsImage.setImageResource(R.drawable.trips_5);
        } else if (count == 6) {
            tripsImage.setImageResource(R.drawable.trips_6);
        } else if (count == 7) {
            tripsImage.setImageResource(R.drawable.trips_7);        
        } else if (count == 8) {
            tripsImage.setImageResource(R.drawable.trips_8);
        } else if (count == 9) {
            tripsImage.setImageResource(R.drawable.trips_9);
        } else if (count == 10) {
            tripsImage.setImageResource(R.drawable.trips_10);
        } else {
            tripsImage.setImageResource(R.drawable.trips_10_plus);
        }
    }

    /**
     * Same mapping as setActiveTripIcon but using the _ro drawables; e.g. 0 gives trips_0_ro and
     * 11 gives trips_10_plus_ro.
     */
    public void setInactiveTripIcon(int count) {
        if (count == 0) {
            tripsRoImage.setImageResource(R.drawable.trips_0_ro);
        } else if (count == 1) {
            tripsRoImage.setImageResource(R.drawable.trips_1_ro);
        } else if (count == 2) {
            tripsRoImage.setImageResource(R.drawable.trips_2_ro);
        } else if (count == 3) {
            tripsRoImage.setImageResource(R.drawable.trips_3_ro);  
        } else if (count == 4) {
            tripsRoImage.setImageResource(R.drawable.trips_4_ro);
        } else if (count == 5) {
            tripsRoImage.setImageResource(R.drawable.trips_5_ro);
        } else if (count == 6) {
            tripsRoImage.setImageResource(R.drawable.trips_6_ro);
        } else if (count == 7) {
            tripsRoImage.setImageResource(R.drawable.trips_7_ro);        
        } else if (count == 8) {
            tripsRoImage.setImageResource(R.drawable.trips_8_ro);
        } else if (count == 9) {
            tripsRoImage.setImageResource(R.drawable.trips_9_ro);
        } else if (count == 10) {
            tripsRoImage.setImageResource(R.drawable.trips_10_ro);
        } else {
            tripsRoImage.setImageResource(R.drawable.trips_10_plus_ro);
        }
    }
    
    /**
     * Zero shows the plain mail drawable; 1 through 10 show numbered drawables, and any other
     * count shows mail_10_plus.
     */
    public void setNewMailIcon(int count) {
        if (count == 0) {
            mailImageView.setImageResource(R.drawable.mail);
        } else if (count == 1) {
            mailImageView.setImageResource(R.drawable.mail_1);
        } else if (count == 2) {
            mailImageView.setImageResource(R.drawable.mail_2);
        } else if (count == 3) {
            mailImageView.setImageResource(R.drawable.mail_3);  
        } else if (count == 4) {
            mailImageView.setImageResource(R.drawable.mail_4);
        } else if (count == 5) {
            mailImageView.setImageResource(R.drawable.mail_5);
        } else if (count == 6) {
            mailImageView.setImageResource(R.drawable.mail_6);
        } else if (count == 7) {
            mailImageView.setImageResource(R.drawable.mail_7);        
        } else if (count == 8) {
            mailImageView.setImageResource(R.drawable.mail_8);
        } else if (count == 9) {
            mailImageView.setImageResource(R.drawable.mail_9);
        } else if (count == 10) {
            mailImageView.setImageResource(R.drawable.mail_10);
        } else {
            mailImageView.setImageResource(R.drawable.mail_10_plus);
        }
    }  

    /**
     * Nulling the controller's handler makes later setModemSignalIcon calls show signal_unknown
     * and makes showModemStatus show its "no information" text until a new handler is stored.
     */
    private void clearSignal() {
        modemSignalImage.setImageResource(R.drawable.signal_unknown);
        ApplicationController.getInstance().setModemSignalHandler(null);
    }  
    
    /**
     * Posted by setModemSignalIcon and run on that Handler's thread after
     * MAX_TIME_FOR_MODEM_SIGNAL_MS, unless a later call removes it first.
     */
    public class NoModemSignal implements Runnable {
        @Override
        public void run() {
            clearSignal();
        }
    }    
    
}
