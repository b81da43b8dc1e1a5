/*
 * Runs the settings screen of a driver tablet. It turns preference clicks into broadcast intents
 * for log-off, a print test, the hub VPN toggle, and the pollers and IO hub, and reacts to the
 * answers through the inner receiver. The shared-preferences listener is registered in onCreate
 * and removed in onDestroy. The receiver is registered in onResume and normally dropped in
 * onPause. Log-out takes two steps: logoutRequest shows a progress dialog and sends the request,
 * then the LOGOFF_RESPONSE case closes the dialog and either clears the session or shows the
 * failure.
 */
package com.melrelio.pocketnet.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.DriverTabletConfiguration;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.PrintRequest;
import com.melrelio.pocketnet.enums.DriverSignOutResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.PrintResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.utility.ViewTool;

/**
 * As a shared-preferences listener, onSharedPreferenceChanged receives every key change in the
 * default preferences while this activity stays registered.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Null whenever the receiver is not registered; initializeReceiver, onPause and onDestroy use
	 * null as the registered flag.
	 */
	private PreferencesReceiver intentReceiver;

	/**
	 * Looked up by key in bindComponents; logoutPreference keeps its reference while removed from
	 * the screen so initializeComponents can add it back.
	 */
	private Preference clearConfigPreference, printTestPreference, logoutPreference, toggleVpnPreference,
			themePreference;
    /**
     * Assigned only by logoutRequest; while it is showing, a log-out answer is pending, which
     * onPause and the receiver both check.
     */
    private ProgressDialog processingDialog = null;

	/**
	 * Static, but reassigned from the singleton on every bindComponents call.
	 */
	private static ApplicationController applicationController;

	public static final String TAG = Preferences.class.getCanonicalName();

    /**
     * Created in bindComponents, so it posts to the thread that ran onCreate.
     */
    public Handler cancelHandler;

    /**
     * Stays null until the first VPN enable; each enable replaces it with a new task.
     */
    public CancelTask cancelTask;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before onResume, because initializeComponents uses the preferences and
		// controller set here.
		bindComponents();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so the fleet title and logged-on state stay current after
		// returning from other screens.
		initializeComponents();
		initializeReceiver();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// A log-out still waiting for its answer keeps the receiver, so the answer is not lost.
		if (intentReceiver != null && !ViewTool.isShowing(processingDialog))
		{
			unregisterReceiver(intentReceiver);
			intentReceiver = null;
		}
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (intentReceiver != null)
		{
			unregisterReceiver(intentReceiver);
			intentReceiver = null;
		}
		// Drops a pending VPN timeout so vpnTimedOut cannot run after the activity is gone.
		cancelHandler.removeCallbacks(cancelTask);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}


	private void initializeReceiver()
	{
		try
		{
			// Skips registration when onPause kept the receiver during a pending log-out, which
			// avoids registering twice.
			if (intentReceiver == null)
			{
				IntentFilter filter = new IntentFilter();
				filter.addAction(IntentAction.PRINT_REQUEST_RESPONSE.getActionClass());
				filter.addAction(IntentAction.HUB_VPN_ADDRESS_RESPONSE.getActionClass());
                filter.addAction(IntentAction.LOGOFF_RESPONSE.getActionClass());
				intentReceiver = new PreferencesReceiver(this);
				registerReceiver(intentReceiver, filter);
			}
		}
		catch (Exception e)
		{
			// A failure here is only logged; the screen still works but shows no print, VPN or
			// log-out answers.
			AppLog.e(TAG, "Caught in initializeReceiver - " + e);
		}
	}


	private void bindComponents()
	{
		// The XML must define every key looked up below; a missing one gives null, and the first
		// use in initializeComponents throws into its catch.
		addPreferencesFromResource(R.xml.preference_screen);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		logoutPreference = findPreference("PREF_LOGOUT");
		clearConfigPreference = findPreference("PREF_CLEAR_CONFIG");
		printTestPreference = findPreference("PREF_PRINT_TEST");
		toggleVpnPreference = findPreference("PREF_TOGGLE_VPN");
		themePreference = findPreference("PREF_THEME_MODE");

		applicationController = ApplicationController.getInstance();
        cancelHandler = new Handler();
	}


	private void initializeComponents()
	{
		try
		{
			// The fleet appears in the title, so fleet "12" gives "Clear Config (12)"; without a
			// configuration it reads "unknown".
			DriverTabletConfiguration dtc = applicationController.getTabletConfiguration();
			if (dtc != null)
			{
				clearConfigPreference.setTitle("Clear Config (" + dtc.getFleet() + ")");
			}
			else
			{
				clearConfigPreference.setTitle("Clear Config (unknown)");
			}
			// When logged on, the logout entry is shown and theme and clear-config are locked;
			// when logged off, logout is removed and both are unlocked.
			if (applicationController.isLoggedOn())
			{
				getPreferenceScreen().addPreference(logoutPreference);
				themePreference.setEnabled(false);
				themePreference.setSelectable(false);

				clearConfigPreference.setEnabled(false);
				clearConfigPreference.setSelectable(false);

			}
			else
			{
				getPreferenceScreen().removePreference(logoutPreference);
				themePreference.setEnabled(true);
				themePreference.setSelectable(true);

				clearConfigPreference.setEnabled(true);
				clearConfigPreference.setSelectable(true);

			}

			// Listeners are set again on every resume, and each call replaces the previous
			// listener.
			logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					logoutRequest();
					return true;
				}
			});

			clearConfigPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					startClearConfig();
					return true;
				}
			});

			printTestPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					printTest();
					return true;
				}
			});

			toggleVpnPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					toggleVpn();
					return true;
				}
			});

			updateVpnTitle();
		}
		catch (Exception e)
		{
			AppLog.e(TAG, "Caught in initializeComponents - " + e);
		}
	}

	private void startClearConfig(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Clear Config");
		builder.setMessage("Clearing the config will wipe all of the cached and session data, and require tablet reconfiguration... Continue?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// clearConfig runs before the dismiss and itself starts the Initialize activity.
				clearConfig();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();


	}
    private void logoutRequest()
    {
        // The progress dialog is indeterminate; its showing state later marks this screen as the
        // one waiting for the answer.
        processingDialog = ProgressDialog.show(this, "Requesting Log-out", "Logging-Out. Please wait...", true);
        processingDialog.show();
        PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
        // The request carries the token of the current sign-in; the answer arrives later as
        // LOGOFF_RESPONSE.
        requestParams.setDriverToken(applicationController.getDriverSignIn().getDriverSignInData().getDriverToken());
        Intent intent = IntentFactory.getIntent(IntentAction.LOGOFF_REQUEST,
                IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
        sendBroadcast(intent);
    }
	private void logout()
	{
		try
		{
			AppLog.d(TAG, "Logging Out");
			// Shutdown broadcasts for the trip poller, the messages poller and the IO hub go out
			// before the session data is cleared and the login screen starts.
			Intent tripShutdownIntent = IntentFactory.getIntent(IntentAction.DISABLE_TRIP_SUMMARY_POLLER);
			sendBroadcast(tripShutdownIntent);
			Intent messagesShutdownIntent = IntentFactory.getIntent(IntentAction.DISABLE_MESSAGES_POLLER);
			sendBroadcast(messagesShutdownIntent);
            Intent ioHubShutdownIntent = IntentFactory.getIntent(IntentAction.DISABLE_IO_HUB);
            sendBroadcast(ioHubShutdownIntent);
			applicationController.clearSessionData();
			Intent redirectIntent = new Intent(this, Login.class);
			// A new-task flag is added to the login intent before it is started.
			redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(redirectIntent);
		}
		catch (Exception e)
		{
			AppLog.e(TAG, "Caught in logout " + e);
		}
	}

	private void clearConfig()
	{
		try
		{
			AppLog.d(TAG, "Clearing Config");
			Intent tripShutdownIntent = IntentFactory.getIntent(IntentAction.DISABLE_TRIP_SUMMARY_POLLER);
			sendBroadcast(tripShutdownIntent);
			Intent messagesShutdownIntent = IntentFactory.getIntent(IntentAction.DISABLE_MESSAGES_POLLER);
			sendBroadcast(messagesShutdownIntent);
			Intent ioHubShutdownIntent = IntentFactory.getIntent(IntentAction.DISABLE_IO_HUB);
			sendBroadcast(ioHubShutdownIntent);
			applicationController.clearSessionData();
			// Unlike logout, this also drops the tablet configuration from memory and from the
			// file stored under the class's simple name, then opens Initialize instead of Login.
			applicationController.setTabletConfiguration(null);
			applicationController.removeFromFileSystem(DriverTabletConfiguration.class.getSimpleName());
			Intent redirectIntent = new Intent(this, Initialize.class);
			redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(redirectIntent);
		}
		catch (Exception e)
		{
			AppLog.e(TAG, "Caught in clearConfig " + e);
		}
	}


	private void printTest()
	{
		PrintRequest printRequest = new PrintRequest();
		printRequest.setPrintLogo(false);
		printRequest.addBlankLine(1);
		printRequest.add("POCKETNET PRINT TEST");
		// Printing the current epoch milliseconds makes each test slip tell apart from the last.
		printRequest.add("EPOCH TIME: " + (System.currentTimeMillis()));
		printRequest.addBlankLine(3);
		Intent printIntent = IntentFactory.getIntent(IntentAction.PRINT_REQUEST, IntentActionField.PRINT_REQUEST_DATA,
				printRequest);
		sendBroadcast(printIntent);
	}


	private void toggleVpn()
	{
		Intent intent;
		// A non-null address means the VPN is on. Disabling clears the address locally and updates
		// the title at once, without waiting for a reply.
		if (applicationController.getHostVpnAddress() != null)
		{
			intent = IntentFactory.getIntent(IntentAction.DISABLE_HUB_VPN);
			applicationController.setHostVpnAddress(null);
			updateVpnTitle();
		}
		else
		{
            // Disabling the preference blocks repeated taps until updateVpnTitle re-enables it,
            // after either the address response or the 30000 ms timeout.
            toggleVpnPreference.setEnabled(false);
			intent = IntentFactory.getIntent(IntentAction.ENABLE_HUB_VPN);
            cancelTask = new CancelTask();
            cancelHandler.postDelayed(cancelTask, 30000);
            toggleVpnPreference.setTitle("Enable Hub VPN  (waiting up to 30 seconds for a response)");
		}

		sendBroadcast(intent);
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Separate checks per key; getBoolean defaults to true, so a missing value counts as
		// enabled.
		if (key.equals("PREF_ENABLE_HUB_CONNECTIVITY"))
		{
			// Enabling the hub sends RESTART_IO_HUB, not a plain enable.
			toggleIoHub(sharedPreferences.getBoolean(key, true));
		}

		if (key.equals("PREF_AUTO_UPDATE_TRIPS"))
		{
			toggleTripSummaryPoller(sharedPreferences.getBoolean(key, true));
		}
		if (key.equals("PREF_AUTO_UPDATE_MESSAGES"))
		{
			toggleMessagesPoller(sharedPreferences.getBoolean(key, true));
		}

		// A frequency change always sends the enable action, even when the matching auto-update
		// switch is off.
		if (key.equals("PREF_UPDATE_TRIPS_FREQUENCY"))
		{
			toggleTripSummaryPoller(true);
		}

		if (key.equals("PREF_UPDATE_MESSAGES_FREQUENCY"))
		{
			toggleMessagesPoller(true);
		}
	}


	private void toggleTripSummaryPoller(boolean enable)
	{
		try
		{
			Intent intent;
			if (enable)
			{
				intent = IntentFactory.getIntent(IntentAction.ENABLE_TRIP_SUMMARY_POLLER);
			}
			else
			{
				intent = IntentFactory.getIntent(IntentAction.DISABLE_TRIP_SUMMARY_POLLER);
			}
			sendBroadcast(intent);
		}
		catch (Exception e)
		{
			AppLog.e(TAG, "Caught in toggleTripSummaryPoller - " + e);
		}
	}


	private void toggleMessagesPoller(boolean enable)
	{
		try
		{
			Intent intent;
			if (enable)
			{
				intent = IntentFactory.getIntent(IntentAction.ENABLE_MESSAGES_POLLER);
			}
			else
			{
				intent = IntentFactory.getIntent(IntentAction.DISABLE_MESSAGES_POLLER);
			}
			sendBroadcast(intent);
		}
		catch (Exception e)
		{
			AppLog.e(TAG, "Caught in toggleMessagesPoller - " + e);
		}
	}

	private void toggleIoHub(boolean enable)
	{
		try
		{
			Intent intent;
			if (enable)
			{
				intent = IntentFactory.getIntent(IntentAction.RESTART_IO_HUB);
			}
			else
			{
				intent = IntentFactory.getIntent(IntentAction.DISABLE_IO_HUB);
			}
			sendBroadcast(intent);
		}
		catch (Exception e)
		{
			AppLog.e(TAG, "Caught in toggleIoHub - " + e);
		}
	}

    private void updateVpnTitle(){
        // Re-enabling here ends the waiting state that toggleVpn set.
        toggleVpnPreference.setEnabled(true);
        String vpnAddress = applicationController.getHostVpnAddress();
        if (vpnAddress != null)
        {
            toggleVpnPreference.setTitle("Disable Hub VPN  [" + vpnAddress + "]");
        }
        else
        {
            toggleVpnPreference.setTitle("Enable Hub VPN");
        }
    }
    /**
     * Runs from cancelHandler after 30 seconds without an address response; the title falls back
     * to "Enable Hub VPN" while the controller still holds no address.
     */
    private void vpnTimedOut(){
        ViewTool.showAlertDialog(this, "Enable VPN Timed-Out", "Could not get VPN address", ViewTool.DialogIcon.ALERT);
        updateVpnTitle();
    }
    // Runs when no VPN address response arrived within the wait period
    public class CancelTask implements Runnable {
        @Override
        public void run() {
            vpnTimedOut();
        }
    }
    private void clearProcessingDialog()
    {
        if (processingDialog != null)
        {
            // Uses cancel rather than dismiss; a dialog that is already closed is left as it is.
            processingDialog.cancel();
        }
    }
	public class PreferencesReceiver extends BroadcastReceiver
	{
		/**
		 * Holds the activity that registered this receiver; as an inner class, it also reads the
		 * outer fields directly.
		 */
		private Preferences preferencesActivity;


		public PreferencesReceiver(Preferences preferencesActivity)
		{
			this.preferencesActivity = preferencesActivity;
		}


		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Maps the intent's action string to the enum before switching on it.
			IntentAction action = IntentAction.toMdaAction(intent.getAction());
			AppLog.d(TAG, "Received " + action.name());

			switch (action)
			{
				case HUB_VPN_ADDRESS_RESPONSE:
                    // Removes the pending timeout, then updateVpnTitle shows whatever address the
                    // controller now holds.
                    preferencesActivity.cancelHandler.removeCallbacks(cancelTask);
					preferencesActivity.updateVpnTitle();
					break;

                case LOGOFF_RESPONSE:
                    // A screen whose own log-out was answered already leaves later answers to the
                    // screen that asked.
                    if (processingDialog != null && !processingDialog.isShowing())
                    {
                        break;
                    }
                    // From here, the answer belongs to this screen's own request or arrived with
                    // no request from this instance.
                    preferencesActivity.clearProcessingDialog();
                    DriverSignOutResult driverSignOutResult = (DriverSignOutResult) intent
                            .getSerializableExtra(IntentActionField.LOGOFF_RESPONSE_DATA.getFieldName());
                    if (driverSignOutResult != null)
                    {

                        // Both SUCCESS and SUCCESS_ACCEPTED count as a completed log-out; any
                        // other value shows its description.
                        if (driverSignOutResult == DriverSignOutResult.SUCCESS
                                || driverSignOutResult == DriverSignOutResult.SUCCESS_ACCEPTED)
                        {
                            preferencesActivity.logout();
                        }
                        else
                        {
                            ViewTool.showAlertDialog(context, "Log-Out Failed", driverSignOutResult.getDesc(),
                                    ViewTool.DialogIcon.ALERT);
                        }
                    }
                    else
                    {
                        ViewTool.showAlertDialog(context, "Log-Out Failed", "Log-Out response is null",
                                ViewTool.DialogIcon.ALERT);
                    }
                    break;

				case PRINT_REQUEST_RESPONSE:
					// A missing print result shows no dialog at all.
					PrintResult printResult = (PrintResult) intent
							.getSerializableExtra(IntentActionField.PRINT_REQUEST_RESPONSE.getFieldName());
					if (printResult != null)
					{
						if (printResult == PrintResult.SUCCESS)
						{
							ViewTool.showAlertDialog(context, "Print Test Succeeded", printResult.getDesc(),
									ViewTool.DialogIcon.INFO);
						}
						else
						{
							ViewTool.showAlertDialog(context, "Print Test Failed", printResult.getDesc(),
									ViewTool.DialogIcon.ALERT);
						}
					}
					break;
				default:
					break;
			}
		}
	}

}
