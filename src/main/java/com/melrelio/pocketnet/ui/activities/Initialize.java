/*
 * Startup screen that either loads a saved tablet configuration and goes straight to the login
 * screen, or asks the user for a key/value pair and broadcasts an initialization request. Each
 * resume refreshes the header, registers a receiver for the initialization response, and checks
 * storage again. The receiver closes the progress dialog and then opens login or shows an alert
 * with the result code and description. The dialog's showing state is shared by the receiver and
 * onPause: while it shows, the receiver stays registered across pauses.
 */
package com.melrelio.pocketnet.ui.activities;

import android.app.Activity;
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
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.ConfigRequestParameters;
import com.melrelio.pocketnet.entities.DriverTabletConfiguration;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.utility.ViewTool;
import com.melrelio.pocketnet.ui.views.ActionBarView;

public class Initialize extends Activity {
	private static final String TAG = Initialize.class.getCanonicalName();
	
	private ActionBarView actionBarView;
	private TextView statusText;
	private TextView versionText;
	private Button getConfigButton;
	private EditText keyEdit;
	private EditText valueEdit;
	/**
	 * Null until the first button press; afterwards, whether it is showing marks a request still
	 * waiting for its answer.
	 */
	private ProgressDialog processingDialog = null;
	/**
	 * Null whenever no receiver is held, so initializeReceiver registers at most one across
	 * repeated resumes.
	 */
	private InitializeReceiver intentReceiver;
	
	public class InitializeReceiver extends BroadcastReceiver {
		private Initialize initializeActivity;
		public InitializeReceiver(Initialize initializeActivity) {
			this.initializeActivity = initializeActivity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only INITIALIZATION_RESPONSE is handled; any other mapped action leaves the switch
			// with no effect.
			IntentAction action = IntentAction.toMdaAction(intent.getAction());
			AppLog.d(TAG, "Received "+ action.name());
			switch(action) {
			case INITIALIZATION_RESPONSE:
				// A screen whose own request was answered already leaves later answers to the
				// screen that asked.
				if(Initialize.this.processingDialog != null && !Initialize.this.processingDialog.isShowing()) {
					break;
				}
				// A null dialog also reaches this point, so a response is still handled when this
				// screen never sent a request.
				if(Initialize.this.processingDialog != null) {
					Initialize.this.processingDialog.cancel();
				}
				
				DriverTabletConfiguration dtc = (DriverTabletConfiguration) intent.getSerializableExtra(IntentActionField.INITIALIZATION_RESPONSE_DATA.getFieldName());
				// A response without data only closes the dialog, leaving the user on this screen.
				if(dtc != null) {
					if(dtc.isResponseSuccessful()) {
						launchMainActivity();
					} else {
						// For a result code of 3, the title reads "Initialization Failed (Code
						// 3)".
						String title = "Initialization Failed (Code " + dtc.getConfigTabletResult().getCode() + ")";
						ViewTool.showAlertDialog(context, title, dtc.getConfigTabletResult().getDesc(), ViewTool.DialogIcon.ALERT);
					}
				}

				break;
			}
		}
	}
	
	/**
	 * Overridden method to intercept Hardware Back Button
	 */
	@Override
	public void onBackPressed() {
		/*
		 * While this activity is in view, user cannot use back button.
		 */
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound once per creation, while their text is set on every resume.
		bindComponents();
	}
	
	private void bindComponents() {
		setContentView(R.layout.initialize);
		actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);
		versionText = (TextView) findViewById(R.id.textViewVersion);
		statusText = (TextView) findViewById(R.id.textViewStatus);
		keyEdit = (EditText) findViewById(R.id.key_edit);
		valueEdit = (EditText) findViewById(R.id.value_edit);
		getConfigButton = (Button) findViewById(R.id.ok_button);
		wireupButtonEvents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered before the stored configuration is checked, and that check
		// may leave for login at once.
		initializeComponents();
		initializeReceiver();
		loadConfiguration();
	}
	
	private void initializeComponents() {
		actionBarView.setLogonState();
		actionBarView.setTitleText(getResources().getString(R.string.initialize_activity_title));
		versionText.setText("Driver Tablet Version " + ApplicationController.getInstance().getAppVersion());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A request still waiting for its answer keeps the receiver, so the answer is not lost.
		if(intentReceiver != null && !ViewTool.isShowing(processingDialog)) {
			unregisterReceiver(intentReceiver);
			intentReceiver = null;
		}
	}
	
	private void initializeReceiver() {
		try {
			if(intentReceiver == null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(IntentAction.INITIALIZATION_RESPONSE.getActionClass());
				intentReceiver = new InitializeReceiver(this);
				registerReceiver(intentReceiver, filter);
			}
		} catch (Exception e) {
			// Registration failures are only logged, so the screen still loads and checks storage.
			AppLog.e(TAG, "Caught in initializeReceiver - " + e);
		}
	}
	
	private void loadConfiguration() {
		DriverTabletConfiguration config = (DriverTabletConfiguration) ApplicationController.getInstance().getFromFileSystem(DriverTabletConfiguration.class.getSimpleName());
		// Without a stored configuration the screen stays open for manual key/value entry.
		if(config == null) {
			statusText.setBackgroundColor(getResources().getColor(R.color.dark_red));
			statusText.setText("The config file could not be found. Please enter a valid key/value pair:");
			AppLog.w(TAG, "Caught in initialize - Config file not found");
		} else {
			AppLog.i(TAG, "Config file found");
			statusText.setText("Config file found");
			// The stored configuration is made app-wide before login starts.
			ApplicationController.getInstance().setTabletConfiguration(config);
			launchMainActivity();
		}
	}
	
	protected void launchMainActivity() {
		// finish() is not called, so this screen stays below login in the back stack.
		Intent i = new Intent(this,Login.class);
		startActivity(i);
	}
	
	private void wireupButtonEvents() {
		getConfigButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//clear soft keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				// The keyboard is hidden using the button's window token before the dialog covers
				// the screen.
				imm.hideSoftInputFromWindow(getConfigButton.getWindowToken(), 0);
				
				showInitializingDialog();
				doInitialize();
			}
		});
	}
	
	private void showInitializingDialog() {
		// The dialog is indeterminate, with an empty title.
		processingDialog = ProgressDialog.show(this, "", "Initializing Please wait...", true);
		processingDialog.show();
	}
	
	private void doInitialize() {
		ConfigRequestParameters requestParams = new ConfigRequestParameters();
		// Key and value are sent exactly as typed, including empty strings; nothing is checked
		// here.
		requestParams.setKey(keyEdit.getText().toString());
		requestParams.setValue(valueEdit.getText().toString());
		
		Intent intent = IntentFactory.getIntent(IntentAction.INITIALIZATION_REQUEST, 
				IntentActionField.INITIALIZATION_REQUEST_DATA, requestParams);
		// Restricting the package keeps the request within components of this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases a receiver that onPause kept while a request was pending.
		if(intentReceiver != null) {
			unregisterReceiver(intentReceiver);
			intentReceiver = null;
		}
	}
}
