/*
 * Shows a driver logon form, broadcasts the entered name, password and vehicle id as a logon
 * request inside this app's package, and waits for the answer through a receiver registered on
 * resume. The progress dialog opened on click marks a request in flight: onPause keeps the
 * receiver while it shows, and onDestroy releases it. On success the receiver broadcasts
 * poller-enable and IO hub restart intents, sets the trip view mode to active and opens Trips. On
 * failure it shows the result code and description. When started with the session-close flag, the
 * screen first broadcasts poller and IO hub shutdowns and replaces all notifications with a
 * timed-out one.
 */
package com.melrelio.pocketnet.ui.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.DriverSignIn;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.TripViewMode;
import com.melrelio.pocketnet.services.DeviceService;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.utility.ViewTool;
import com.melrelio.pocketnet.ui.views.ActionBarView;

public class Login extends Activity {

    private static final String TAG = Login.class.getCanonicalName();

    /**
     * Null while no receiver is registered; set in initializeReceiver and cleared in onPause or
     * onDestroy, so it also records whether unregisterReceiver is still owed.
     */
    private LoginReceiver intentReceiver;

    /**
     * Null until the first logon click; whether it is showing is read by onPause and the receiver
     * as "a logon is waiting for its answer".
     */
    private ProgressDialog processingDialog = null;

    private Button mLogonButton;
    private EditText editTextUsername;
    private EditText editTextPassword;
    private EditText editTextVehicle;

    private ActionBarView actionBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and click listener are bound once here, while the field contents are reset on
        // every resume.
        bindComponents();
    }

    @Override
    public void onBackPressed() {
        // Back button is disabled on this screen
        return;
    }

    private void bindComponents() {
        // Call to setContentView needs to be *before* findViewById per Android docs
        setContentView(R.layout.login);

        /* Bind to activity's events components */
        actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);

        mLogonButton = (Button) findViewById(R.id.ok_button);
        editTextUsername = (EditText) findViewById(R.id.username_edit);
        editTextPassword = (EditText) findViewById(R.id.password_edit);
        editTextVehicle = (EditText) findViewById(R.id.vehicle_edit);

        wireupButtonEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen clears the username and password and
        // reloads the stored vehicle id.
        initializeComponents();
        initializeReceiver();
        displayCloseSessionAlert();
    }

    private void displayCloseSessionAlert() {
        Intent intent = getIntent();
        // Defaults to false, so an intent without this extra shows no alert.
        boolean showAlert = intent.getBooleanExtra(IntentActionField.SESSION_CLOSE_ALERT.getFieldName(), false);
        if (showAlert) {
            // Shown once: a later resume of this screen does not repeat it.
            intent.removeExtra(IntentActionField.SESSION_CLOSE_ALERT.getFieldName());
            showSessionForcedOffAlert();
        }
    }

    private void showSessionForcedOffAlert() {
        try {
            // Shutdown broadcasts go out before the alert and notification; an exception at any
            // step logs and skips the steps after it.
            Intent tripShutdownIntent = IntentFactory.getIntent(IntentAction.DISABLE_TRIP_SUMMARY_POLLER);
            sendBroadcast(tripShutdownIntent);
            Intent messagesShutdownIntent = IntentFactory.getIntent(IntentAction.DISABLE_MESSAGES_POLLER);
            sendBroadcast(messagesShutdownIntent);
            Intent ioHubShutdownIntent = IntentFactory.getIntent(IntentAction.DISABLE_IO_HUB);
            sendBroadcast(ioHubShutdownIntent);

            ViewTool.showAlertDialog(this, "Session Timed Out", "Your PocketNet session has timed out, please login again", ViewTool.DialogIcon.ALERT);
            DeviceService.getNotificationManager().cancelAll();
            CharSequence text = "Your session has timed out";

            Notification notification = new Notification(R.drawable.service_logo_disconnected, text, System.currentTimeMillis());
            // Tapping the notification opens DeviceService.Controller; request code and flags are
            // both 0.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, DeviceService.Controller.class), 0);
            notification.setLatestEventInfo(this, text, text, contentIntent);

            // Posting under ApplicationController.SERVICE_NOTIFICATION replaces any current
            // notification with that id.
            DeviceService.getNotificationManager().notify(ApplicationController.SERVICE_NOTIFICATION, notification);
        } catch (Exception e) {
            AppLog.e(TAG, "Caught in showSessionForcedOffAlert - " + e);
        }
    }

    /**
     * Initialization
     */
    private void initializeComponents() {
        actionBarView.setLogonState();
        actionBarView.setTitleText(getResources().getString(R.string.login_activity_title));

        editTextUsername.setText("");
        editTextPassword.setText("");

        // Falls back to "0" when no vehicle id preference has been stored.
        String defaultVehicleId = ApplicationController.getInstance().getSharedPreferences().getString("PREF_VEHICLE_ID", "0");
        editTextVehicle.setText(defaultVehicleId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A logon still waiting for its answer keeps the receiver, so the answer is not lost.
        if (intentReceiver != null && !ViewTool.isShowing(processingDialog)) {
            unregisterReceiver(intentReceiver);
            intentReceiver = null;
        }
    }

    private void initializeReceiver() {
        try {
            // The null check stops a second registration when onPause kept the receiver for a
            // pending logon and the screen resumes again.
            if (intentReceiver == null) {
                // Add all Intent-events interested by this Activity
                IntentFilter filter = new IntentFilter();
                // Only LOGON_RESPONSE is in the filter, so that is the only action this
                // registration delivers.
                filter.addAction(IntentAction.LOGON_RESPONSE.getActionClass());

                intentReceiver = new LoginReceiver(this);
                // Register the broadcast receiver to receive the logon response
                registerReceiver(intentReceiver, filter);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Caught in initializeReceiver - " + e);
        }
    }

    protected void launchMainActivity() {
        Intent i = new Intent(this, Trips.class);
        // Tells the trips screen to reset its jobs
        i.putExtra("reset_jobs", true);
        startActivity(i);
    }

    private void wireupButtonEvents() {
        mLogonButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Dismiss focus from soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the button's window token to hide the keyboard before the dialog covers the
                // form.
                imm.hideSoftInputFromWindow(mLogonButton.getWindowToken(), 0);

                // The dialog must be showing before the request is broadcast; otherwise a quick
                // response would hit the receiver's "already answered" check and be dropped.
                showLogonDialog();
                doLogin();
            }
        });

    }

    private void showLogonDialog() {
        // Indeterminate dialog with an empty title; it stays up until the receiver cancels it.
        processingDialog = ProgressDialog.show(this, "", "Logging On. Please wait...", true);
        processingDialog.show();
    }

    private void doLogin() {
        PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
        // Field text is sent as typed, with no trimming or empty check, so blank fields still
        // produce a request.
        requestParams.setDriverName(editTextUsername.getText().toString());
        requestParams.setDriverPassword(editTextPassword.getText().toString());
        requestParams.setVehicleId(editTextVehicle.getText().toString());
        Intent intent = IntentFactory.getIntent(IntentAction.LOGON_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
        // Setting the package keeps this broadcast to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a receiver that onPause kept because a logon was still pending.
        if (intentReceiver != null) {
            unregisterReceiver(intentReceiver);
            intentReceiver = null;
        }
    }

    /**
     * Inner class, so onReceive reads the enclosing screen's processingDialog directly.
     */
    public class LoginReceiver extends BroadcastReceiver {

        private Login loginActivity;

        public LoginReceiver(Login loginActivity) {
            this.loginActivity = loginActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is mapped to the IntentAction enum so it can be logged by name and
            // switched on.
            IntentAction action = IntentAction.toMdaAction(intent.getAction());
            AppLog.d(TAG, "Received " + action.name());

            switch (action) {
                case LOGON_RESPONSE:
                    // A screen whose own logon was answered already leaves later answers to the
                    // Login screen that asked.
                    if (processingDialog != null && !processingDialog.isShowing()) {
                        break;
                    }
                    //Logon response broadcast
                    if (processingDialog != null) {
                        processingDialog.cancel();
                    }

                    // A missing sign-in extra ends handling with only the dialog dismissed and no
                    // message.
                    DriverSignIn driverSignIn = (DriverSignIn) intent.getSerializableExtra(IntentActionField.LOGON_RESPONSE_DATA.getFieldName());
                    if (driverSignIn != null) {
                        if (driverSignIn.isResponseSuccessful()) {
                            // Enable the Trip and Message pollers and restart the IO Hub
                            Intent tripIntent = IntentFactory.getIntent(IntentAction.ENABLE_TRIP_SUMMARY_POLLER);
                            context.sendBroadcast(tripIntent);

                            Intent messagesIntent = IntentFactory.getIntent(IntentAction.ENABLE_MESSAGES_POLLER);
                            context.sendBroadcast(messagesIntent);

                            Intent ioHubIntent = IntentFactory.getIntent(IntentAction.RESTART_IO_HUB);
                            context.sendBroadcast(ioHubIntent);

                            // After we do this the next screen must be trips
                            ApplicationController.getInstance().setTripViewMode(TripViewMode.ACTIVE);

                            // Successful login, launch trip summary activity
                            Intent redirectIntent = new Intent(context, Trips.class);
                            context.startActivity(redirectIntent);
                        } else {
                            // For example, a result code of 3 gives the title "Login failed (Code
                            // 3)", and the result's description becomes the dialog message.
                            String title = "Login failed (Code " + driverSignIn.getDriverSignInResult().getCode() + ")";
                            ViewTool.showAlertDialog(context, title, driverSignIn.getDriverSignInResult().getDesc(), ViewTool.DialogIcon.ALERT);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
