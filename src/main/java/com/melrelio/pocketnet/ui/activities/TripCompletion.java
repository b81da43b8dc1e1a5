/*
 * Runs the passenger checkout screen for one trip that arrives serialized in the launching intent.
 * It shows the invoice, then takes payment either by card swipe or on account, captures a
 * signature, offers a printed receipt and finally returns to the trip list. Each step is a
 * broadcast built by IntentFactory, and every answer comes back through TripCompletionReceiver,
 * which picks the next dialog. The card path runs BEGIN_PAYMENT, then HUB_AUTHORIZING,
 * AUTHORIZATION_RESPONSE, signature, print and trip-complete. One shared progress dialog covers
 * each wait, and a Handler-posted PrintCancelTask closes the print wait after ten seconds if no
 * answer has arrived.
 */
package com.melrelio.pocketnet.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.AuthorizationResponse;
import com.melrelio.pocketnet.entities.CloseOutParameters;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.entities.GratuityRequestParameters;
import com.melrelio.pocketnet.entities.PrintRequest;
import com.melrelio.pocketnet.entities.SendGratuityResponse;
import com.melrelio.pocketnet.entities.SignatureCaptureRequestParameters;
import com.melrelio.pocketnet.enums.AuthorizationResponseCode;
import com.melrelio.pocketnet.enums.CloseOutResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.PrintResult;
import com.melrelio.pocketnet.enums.SendSignatureCaptureResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;
import com.melrelio.pocketnet.ui.utility.ViewTool;
import com.melrelio.pocketnet.ui.views.ActionBarView;
import com.melrelio.pocketnet.ui.views.SignatureCaptureView;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * State lives in the view fields bound once per onCreate, plus the trip, the receiver and the
 * dialog references that the receiver's callbacks close.
 */
public class TripCompletion extends Activity {
	
	/**
	 * Read in showPrintConfirmDialog with a default of true, so a missing preference behaves as if
	 * a print answer will arrive.
	 */
	public static final String PREF_ENABLE_HUB_CONNECTIVITY = "PREF_ENABLE_HUB_CONNECTIVITY"; //$NON-NLS-1$
	
	private static String TAG = TripCompletion.class.getCanonicalName();
	/**
	 * Static, so every instance shares it; bindComponents reassigns it on each onCreate.
	 */
	private static ApplicationController applicationController;
	/**
	 * Reloaded from the launching intent on every resume; null sends the user to redirectToTrips
	 * instead of wiring the buttons. A successful gratuity response updates this object in place.
	 */
	private GetTripDetails.Trip trip = null;
	private TextView reservationNumber;
	private TextView customerName;
	private TextView pickup;
	private TextView dropoff;
	private TextView baseCharge;
	private TextView waitingCharge;
	private TextView udfCharge;
	private TextView offHrsCharge;
	private TextView parkingBilled;
	private TextView tollsBilled;
	private TextView stcCharge;
	private TextView stopCharge;
	private TextView taxes;
	private TextView miscCharges;
	private TextView gratuityBilled;
	private TextView accountDiscount;
	private TextView otherCharges;
	private TextView invoiceTotal;
	private Button payByCreditButton;
	private Button payByAccountButton;
	private TextView prearrangedGratuityValue;
	private ImageView imageViewHelp;
	private TextView paymentMethodDesc;
	private TextView tripTotalValue;
	private Button alterPrearrangedGratuityButton;
	/**
	 * Non-null exactly while registered: unregisterListener nulls it after unregistering, and
	 * initializeReceiver returns early while it is set, which avoids a double registration or a
	 * second unregisterReceiver call, which Android rejects.
	 */
	private TripCompletionReceiver intentReceiver;
	/**
	 * Shared by the signature, gratuity, authorizing and printing waits; each show overwrites the
	 * reference, so cancelProcessingDialog closes only the most recent one.
	 */
	private ProgressDialog processingDialog;
	private Dialog cardSwipeDialog;
	private Dialog sigCapDialog;
	private Dialog tripCompleteDialog;
	private ActionBarView actionBarView;
	/**
	 * Replaced on every print request; both onDestroy and the print response remove it from
	 * cancelHandler.
	 */
	public PrintCancelTask printCancelTask;
	/**
	 * Created in bindComponents on the UI thread, so posted tasks run on that thread and may touch
	 * dialogs.
	 */
	public Handler cancelHandler;
	SharedPreferences prefs;
	/**
	 * An instance field, so a newly created activity shows the help again while resumes of the
	 * same instance do not.
	 */
	private boolean helpShown;
	
	/**
	 * The screen is left only through the Trips or Login activities that this class starts.
	 */
	@Override
	public void onBackPressed()
	{
	    // back navigation is disabled on this screen
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Must run before onResume, because initializeComponents uses the views bound here.
	    bindComponents();
	}
	
	private void bindComponents()
	{
		applicationController = ApplicationController.getInstance();
		
		cancelHandler = new Handler();
		
		// The layout has to be set before any findViewById call, or every lookup returns null.
		setContentView(R.layout.trip_completion);
		actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);
	    reservationNumber = (TextView) findViewById(R.id.reservationNumber);
	    customerName = (TextView) findViewById(R.id.customerName);
	    pickup = (TextView) findViewById(R.id.pickup);
	    dropoff = (TextView) findViewById(R.id.dropoff);
	    baseCharge = (TextView) findViewById(R.id.baseCharge);
	    waitingCharge = (TextView) findViewById(R.id.waitingCharge);
	    udfCharge = (TextView) findViewById(R.id.udfCharge);
	    offHrsCharge = (TextView) findViewById(R.id.offHrsCharge);
	    tollsBilled = (TextView) findViewById(R.id.tollsBilled);
	    parkingBilled = (TextView) findViewById(R.id.parkingBilled);
	    gratuityBilled = (TextView) findViewById(R.id.gratuityBilled);
	    stcCharge = (TextView) findViewById(R.id.stcCharge);
	    stopCharge = (TextView) findViewById(R.id.stopCharge);
	    taxes = (TextView) findViewById(R.id.taxes);
	    miscCharges = (TextView) findViewById(R.id.miscCharges);
	    accountDiscount = (TextView) findViewById(R.id.accountDiscount);
	    otherCharges = (TextView) findViewById(R.id.otherCharges);
	    invoiceTotal = (TextView) findViewById(R.id.invoiceTotal);
	    
	    payByCreditButton = (Button) findViewById(R.id.payByCreditCardButton);
	    payByAccountButton = (Button) findViewById(R.id.payByAccountButton);
	    prearrangedGratuityValue = (TextView) findViewById(R.id.prearrangedGratuityValue);
	    imageViewHelp = (ImageView) findViewById(R.id.imageViewHelp);
	    
	    alterPrearrangedGratuityButton = (Button) findViewById(R.id.alterPrearrangedGratuityButton);
	    paymentMethodDesc = (TextView) findViewById(R.id.paymentMethodDesc);
	    tripTotalValue = (TextView) findViewById(R.id.tripTotalValue);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Checked on every resume; the receiver is dropped before going to Login so that late
	    // responses no longer drive this screen's dialogs.
	    if( !applicationController.isLoggedOn() )
		{
			unregisterListener();
			
			Intent intent = new Intent( getApplicationContext(), Login.class );
			startActivity(intent);
		}
	    else
	    {
	    	// Components come before the receiver, so the trip and listeners are in place when a
	    	// response arrives.
	    	initializeComponents();
	    	initializeReceiver();
	    }
	}
	
	private void initializeComponents()
	{
        //get shared prefs object
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
    	actionBarView.setTitleText( getResources().getString(R.string.trip_completion_activity_title) );
    	Intent i = getIntent();
		try
		{
			// A wrong type raises ClassCastException, which is caught; that case and a missing
			// extra are both treated as an invalid trip.
			trip = (GetTripDetails.Trip) i.getSerializableExtra(IntentActionField.TRIP_DETAIL_DATA.getFieldName());
		}
		catch(Exception e)
		{
			AppLog.w(TAG, "Could not load trip - "+e);
			trip = null;
		}
	    
	    if(trip == null)
	    {
	    	redirectToTrips();
	    }
	    else
	    {
	    	// setOnClickListener replaces any earlier listener, so rebinding on each resume does
	    	// not stack handlers.
	    	payByCreditButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			// BEGIN_PAYMENT goes out before the swipe dialog appears; the dialog itself
	    			// sends nothing.
	    			enableSwipeReader();
	    			showCardSwipeDialog();
	    		}
	    	});
	    	
	    	payByAccountButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			// The flag is set to true by a successful gratuity response in the receiver;
	    			// otherwise the account path skips straight to the receipt question.
	    			if(applicationController.isSigCaptureRequired()){
	    				showSigCaptureDialog("Thank you for your business, please sign below");
	    			}else{
	    				showPrintConfirmDialog();
	    			}
	    		}
	    	});
	    	
	    	alterPrearrangedGratuityButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			showGratuityDialog();
	    		}
	    	});
	    	
	    	imageViewHelp.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			showHelp();
	    		}
	    	});
	    	
	    	// The help opens the review once; a later resume does not show it again.
	    	if(!helpShown)
	    	{
	    		helpShown = true;
	    		showHelp();
	    	}
	    	populateJobCompletionScreen();
	    }
	}
	
	/**
	 * The gratuity line appears only when isGratuityOverRide is true, matching
	 * populateJobCompletionScreen, which hides the 'Add Additional' button otherwise.
	 */
	private void showHelp()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append( "Please review the trip details for correctness"); //$NON-NLS-1$
		sb.append( "\n\n" ); //$NON-NLS-1$
		if(trip.isGratuityOverRide())
		{
			sb.append( "- Press the 'Add Additional' button if you wish to add gratuity to the pre-arranged amount" ); //$NON-NLS-1$
			sb.append( "\n\n" ); //$NON-NLS-1$
		}
		sb.append( "Press the 'Continue...' button and follow the dialogs to complete the trip" ); //$NON-NLS-1$
		sb.append( "\n\n" ); //$NON-NLS-1$
		sb.append( "If you need assistance, please ask your driver for help" ); //$NON-NLS-1$

		ViewTool.showAlertDialog( this, "Passenger Trip Review", sb.toString(), ViewTool.DialogIcon.INFO ); //$NON-NLS-1$
	}
	
	private void unregisterListener()
	{
		if( intentReceiver != null )
		{
			unregisterReceiver(intentReceiver);
			intentReceiver = null;
		}
	}
	
	/**
	 * Not cancelable, so OK is the only way out; unlike returnToTrips, it does not clear the
	 * selected trips.
	 */
	private void redirectToTrips()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Invalid Trip");
		builder.setIcon( ViewTool.DialogIcon.ALERT.getResId() );
		builder.setMessage("The trip you are trying to complete is invalid or no longer exists.  Please refresh your trip list and try again.");
		builder.setCancelable(false);
		
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent( getApplicationContext(), Trips.class );
				startActivity(intent);
				//cancel the confirmation dialog
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // A payment, print, signature or gratuity still waiting for its answer keeps the receiver,
	    // so the answer is not lost while the screen is off.
	    if(!ViewTool.isShowing(cardSwipeDialog) && !ViewTool.isShowing(processingDialog))
	    {
	    	unregisterListener();
	    }
	}
	
	@Override
	protected void onDestroy() {
	    // Removing the pending timeout stops PrintCancelTask from opening a dialog on a destroyed
	    // activity.
	    super.onDestroy();
	    unregisterListener();
	    cancelHandler.removeCallbacks(printCancelTask);
	}
	
	private void initializeReceiver()
	{
		// Still registered when the screen paused while waiting for an answer.
		if( intentReceiver != null )
		{
			return;
		}
		try
		{
			// Exactly these seven actions reach onReceive; any other action the enum maps falls to
			// the empty default.
			IntentFilter filter = new IntentFilter();
			filter.addAction(IntentAction.SEND_GRATUITY_RESPONSE.getActionClass());
			filter.addAction(IntentAction.AUTHORIZATION_RESPONSE.getActionClass());
			filter.addAction(IntentAction.PRINT_REQUEST_RESPONSE.getActionClass());
			filter.addAction(IntentAction.HUB_AUTHORIZING.getActionClass());
			filter.addAction(IntentAction.CLOSE_OUT_TRIP_RESPONSE.getActionClass());
			filter.addAction(IntentAction.SEND_SIGNATURE_CAPTURE_RESPONSE.getActionClass());
			filter.addAction(IntentAction.MODEM_SIGNAL_RESPONSE.getActionClass());
			
			intentReceiver = new TripCompletionReceiver();
			registerReceiver(intentReceiver, filter);
		}
		catch(Exception e)
		{
			// Failures are only logged, so the screen stays usable but gets no responses.
			AppLog.e(TAG, "Caught in initializeReceiver - "+e);
		}
	}
	
	
	/**
	 * The trip travels as TRIP_DETAIL_DATA with BEGIN_PAYMENT; the declined dialog calls this
	 * again to retry.
	 */
	private void enableSwipeReader()
	{
		Intent intent = IntentFactory.getIntent(IntentAction.BEGIN_PAYMENT, IntentActionField.TRIP_DETAIL_DATA, trip);
		sendBroadcast(intent);
	}
	
	/**
	 * Sent only when the passenger taps the reader image in the swipe dialog.
	 */
	private void disableSwipeReader()
	{
		Intent intent = IntentFactory.getIntent(IntentAction.CANCEL_PAYMENT);
		sendBroadcast(intent);
	}
	
	/**
	 * On the card path this goes out twice: once when the approval is acknowledged and again from
	 * the trip-complete exit button.
	 */
	private void sendTripCompleteToHub()
	{
		Intent intent = IntentFactory.getIntent(IntentAction.TRIP_COMPLETE);
		sendBroadcast(intent);
	}
	
	/**
	 * Built from the approved authorization response plus the reservation number and driver token;
	 * the matching CLOSE_OUT_TRIP_RESPONSE only raises a toast.
	 */
	private void sendCloseOutTrip(AuthorizationResponse response)
	{
		CloseOutParameters params = new CloseOutParameters(response);
		params.setResNo( this.trip.getReservationNumber() );
		params.setDriverToken( applicationController.getDriverSignIn().getDriverSignInData().getDriverToken() );
		
		Intent intent = IntentFactory.getIntent(IntentAction.CLOSE_OUT_TRIP, IntentActionField.POCKETNET_REQUEST_DATA, params);
		sendBroadcast(intent);
	}
	
	private void showSigCaptureDialog( String title )
	{		
		// Neither back nor an outside touch closes it, so the done button with a real signature is
		// the only exit.
		sigCapDialog = new Dialog(this);
		sigCapDialog.setContentView(R.layout.signature_capture);
		sigCapDialog.setTitle(title);
		sigCapDialog.setCancelable(false);
		sigCapDialog.setCanceledOnTouchOutside(false);
		
		final SignatureCaptureView sigCapView = (SignatureCaptureView) sigCapDialog.findViewById(R.id.sigCaptureView);
		Button doneButton = (Button) sigCapDialog.findViewById(R.id.captureOkButton);
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Bitmap bm = sigCapView.getSignatureBitmap();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 does not change the byte count
				// used in the check below.
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] signatureBytes = baos.toByteArray();
				
				AppLog.d(TAG, "Bitmap length is: "+signatureBytes.length); //$NON-NLS-1$
				
				//ensure a signature was provided
				if(signatureBytes.length > 1200)
				{
					cancelSigCaptureDialog();
					sendSignatureCapture(signatureBytes);
				}
				else
				{
					ViewTool.showAlertDialog(v.getContext(), "Please sign the manifest", "A signature was not detected, try again", ViewTool.DialogIcon.ALERT ); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		});
		
		sigCapDialog.show();
	}
	 
	private void cancelSigCaptureDialog()
	{
		if(sigCapDialog != null)
		{
			sigCapDialog.cancel();
		}
	}
	
	/**
	 * The progress dialog stays up until SEND_SIGNATURE_CAPTURE_RESPONSE cancels it; the catch
	 * cancels it too, so a failed send does not leave the screen blocked.
	 */
	public void sendSignatureCapture(byte[] signatureBytes)
	{
		if(signatureBytes != null)
		{
			processingDialog = ProgressDialog.show(this, "Processing", "Sending signature capture. Please wait...", true);//$NON-NLS-2$

			try
			{
				SignatureCaptureRequestParameters requestParams = new SignatureCaptureRequestParameters();
				requestParams.setResNo(trip.getReservationNumber());
				requestParams.setDriverToken(applicationController.getDriverSignIn().getDriverSignInData().getDriverToken());
				requestParams.setSignatureBytes(signatureBytes);
				
				Intent intent = IntentFactory.getIntent(IntentAction.SEND_SIGNATURE_CAPTURE, IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
				sendBroadcast(intent);
			}
			catch(Exception e)
			{
				cancelProcessingDialog();
				AppLog.e(TAG, "Caught in sendSignatureCapture - "+e);
			}
		}
		else
		{	
			ViewTool.showAlertDialog(this, "Invalid Signature", "Converted signature image is ", ViewTool.DialogIcon.ALERT);		
		}
	}
	
	/**
	 * Cancelable by back, which closes it without sending TRIP_COMPLETE or leaving the screen;
	 * only the exit button does both.
	 */
	private void showTripCompleteDialog()
	{
		tripCompleteDialog = new Dialog(this);
		tripCompleteDialog.setContentView(R.layout.trip_complete_dialog);
		tripCompleteDialog.setTitle("Trip Complete.");
		tripCompleteDialog.setCancelable(true);
		tripCompleteDialog.setCanceledOnTouchOutside(false);
		
		Button exitButton = (Button) tripCompleteDialog.findViewById(R.id.exitButton);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelTripCompleteDialog();
				sendTripCompleteToHub();
				returnToTrips();
			}
		});
		
		tripCompleteDialog.show();
	}

	/**
	 * The entered text goes to updateGratuity unparsed; validation happens there.
	 */
	public void showGratuityDialog()
	{
		try
		{
			if(trip != null)
			{
				final Dialog gratuityDialog = new Dialog(this);
				gratuityDialog.setContentView(R.layout.additional_gratuity);
				gratuityDialog.setTitle("Add Gratuity to trip "+trip.getReservationNumber() );
				gratuityDialog.setCancelable(true);
				gratuityDialog.setCanceledOnTouchOutside(true);
				
				final EditText addedGratuity = (EditText) gratuityDialog.findViewById(R.id.addedGratuity);
				Button cancelButton = (Button) gratuityDialog.findViewById(R.id.btnCancel);
				Button okButton = (Button) gratuityDialog.findViewById(R.id.btnOk);
				
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						gratuityDialog.cancel();
					}
				});
				
				okButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The text is read before the dialog is cancelled, and the dialog closes
						// whatever the value turns out to be.
						String gratuity = addedGratuity.getText().toString();	    			
						gratuityDialog.cancel();
						
						//update the trip w/ additional gratuity
						updateGratuity(gratuity);
					}
				});
				
				gratuityDialog.show();
			}
			else
			{
				ViewTool.showAlertDialog(this, "Could not display additional gratuity", "Trip is null", ViewTool.DialogIcon.ALERT);//$NON-NLS-2$
			}
		}
		catch(Exception e)
		{
			AppLog.e(TAG, "Caught in showGratuityDialog - "+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * The parsed value must lie strictly between 0 and 1000, so 0 and 1000 are both rejected, as
	 * is any text ViewTool.stringToDouble maps outside that range.
	 */
	public void updateGratuity(String additionalGratuity)
	{
		final double gratuity = ViewTool.stringToDouble(additionalGratuity);
		if(gratuity > 0.00 && gratuity < 1000.00)
		{
			processingDialog = ProgressDialog.show(this, "", "Updating Gratuity Information. Please wait...", true);//$NON-NLS-2$

			try
			{
				GratuityRequestParameters requestParams = new GratuityRequestParameters();				
				requestParams.setResNo(trip.getReservationNumber());
				requestParams.setDriverToken(applicationController.getDriverSignIn().getDriverSignInData().getDriverToken());
				requestParams.setAdditionalGratuity( ViewTool.toMoneyNoSymbol(gratuity) );
				// The new total is the current invoice total plus the added amount; for example,
				// 84.50 plus 15 gives 99.50, sent without a currency symbol.
				requestParams.setInvoiceTotal( ViewTool.toMoneyNoSymbol( trip.getInvoiceTotalAsDouble()+ gratuity) );
				
				AppLog.d(TAG, "Modified Gratuity: "+requestParams.getAdditionalGratuity()+", Modified Total: "+requestParams.getInvoiceTotal());//$NON-NLS-2$ //$NON-NLS-3$
				
				Intent intent = IntentFactory.getIntent(IntentAction.SEND_GRATUITY, IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
				sendBroadcast(intent);
			}
			catch(Exception e)
			{
				cancelProcessingDialog();
				AppLog.e(TAG, "Caught in updateGratuity - "+e);
			}
		}
		else
		{
			ViewTool.showAlertDialog(this, "Invalid Gratuity", "The gratuity must be a numeric value between $0.00 and $1000.00", ViewTool.DialogIcon.ALERT);//$NON-NLS-2$
		}
	}

	/**
	 * OK restarts the card path by broadcasting BEGIN_PAYMENT again and opening a fresh swipe
	 * dialog.
	 */
	private void showDeclinedDialog(AuthorizationResponse response)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( "Card Declined" );
		builder.setMessage( response.getAuthorizationResponseCode().getDesc() + "\n\nPress OK to try again");
		builder.setCancelable(false);
		
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				enableSwipeReader();
				showCardSwipeDialog();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The title shows the trip's current invoice total, so an earlier gratuity update is included.
	 * OK sends TRIP_COMPLETE before asking for the signature.
	 */
	private void showApprovedDialog(AuthorizationResponse response)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( "Card Approved for "+ViewTool.toMoney(trip.getInvoiceTotalAsDouble()));
		builder.setMessage( "Auth Code: " + response.getAuthorizationCode() + "\n\nPress OK to continue");
		builder.setCancelable(false);
		
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
				sendTripCompleteToHub();
				showSigCaptureDialog("Thank you for your business, please sign below");
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Not cancelable; OK reopens the signature dialog, so a failed upload always leads to another
	 * attempt.
	 */
	private void showSignatureCaptureFailed(String reason)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( "Signature capture failed" );
		builder.setMessage( "\n"+reason + "\n\nPlease try again");
		builder.setCancelable(false);
		
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				showSigCaptureDialog("Thank you for your business, please sign below");
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Printing success leads to the trip-complete dialog through OK.
	 */
	private void showPrintSucceeded()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( "Receipt Printed" );
		builder.setMessage( "\n\nPlease ask your driver for the receipt");
		builder.setCancelable(false);
		
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				showTripCompleteDialog();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Yes asks the receipt question again, which starts a new print and a new timeout; No goes to
	 * the trip-complete dialog.
	 */
	private void showPrintFailed(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( "Receipt Print Failed" );
		builder.setMessage( msg +"\n\nPlease notify your driver\n\nTry Again?");
		builder.setCancelable(false);
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				showTripCompleteDialog();
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				showPrintConfirmDialog();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * This helper and the two below ignore a dialog that was never created, and cancelling one
	 * that is already closed has no effect.
	 */
	private void cancelProcessingDialog()
	{
		if(processingDialog != null)
		{
			processingDialog.cancel();
		}
	}
	
	private void cancelTripCompleteDialog()
	{
		if(tripCompleteDialog != null)
		{
			tripCompleteDialog.cancel();
		}
	}
	
	public void cancelCardSwipeDialog()
	{
		if(cardSwipeDialog != null)
		{
			cardSwipeDialog.cancel();
		}
	}
	
	/**
	 * Replaces processingDialog; the next AUTHORIZATION_RESPONSE cancels it.
	 */
	public void showAuthorizing()
	{
		processingDialog = ProgressDialog.show(this, "Card Authorizing", "Please wait...", true);//$NON-NLS-2$
	}
	
	public void showPrinting()
	{
		processingDialog = ProgressDialog.show(this, "Printing Receipt", "Please wait...", true);//$NON-NLS-2$
	}
	
	/**
	 * Back closes this dialog without sending CANCEL_PAYMENT; only a tap on the reader image sends
	 * it.
	 */
	private void showCardSwipeDialog()
	{
		cardSwipeDialog = new Dialog(this);
		cardSwipeDialog.setContentView(R.layout.payment);
		cardSwipeDialog.setTitle("You have selected to charge your trip..");
		cardSwipeDialog.setCancelable(true);
		cardSwipeDialog.setCanceledOnTouchOutside(false);
		
		TextView line1 = (TextView) cardSwipeDialog.findViewById(R.id.paymentLine1);
		ImageView cardReaderImage = (ImageView) cardSwipeDialog.findViewById(R.id.swipeImage);
		
		cardReaderImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				disableSwipeReader();
				cardSwipeDialog.cancel();
			}
		});
		
		// A fixed US locale gives dollar formatting, so a total of 84.5 shows as "$84.50" whatever
		// the device locale.
		NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
		line1.setText( currencyFormatter.format(trip.getInvoiceTotalAsDouble()) + " will be charged to your card.");
		
		cardSwipeDialog.show();
	}
	
	private void showPrintConfirmDialog()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		      switch (which){
		      case DialogInterface.BUTTON_POSITIVE:
		    	  sendPrintStartCommand();
		    	  // With hub connectivity turned off, no print answer is expected, so the progress
		    	  // dialog and timeout that sendPrintStartCommand just started are cleared at once
		    	  // and the trip-complete dialog follows.
		    	  if(!prefs.getBoolean(PREF_ENABLE_HUB_CONNECTIVITY, true)){cancelProcessingDialog(); cancelHandler.removeCallbacks(printCancelTask); showTripCompleteDialog();}
		          break;

		      case DialogInterface.BUTTON_NEGATIVE:
		    	  //No button clicked
		    	  showTripCompleteDialog();
		          break;
		      }
		  }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Would you like a receipt?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}
  
	/**
	 * Populate the job screen from the Trip entity
	 */
	private void populateJobCompletionScreen()
	{
		// The swipe flag decides which single pay button is visible; the payment method text shows
		// in both cases.
		if( trip.isSwipeCCFlag() )
		{
			payByCreditButton.setVisibility(View.VISIBLE);
			payByAccountButton.setVisibility(View.GONE);
			paymentMethodDesc.setVisibility(View.VISIBLE);
		}
		else
		{
			payByCreditButton.setVisibility(View.GONE);
			payByAccountButton.setVisibility(View.VISIBLE);
			paymentMethodDesc.setVisibility(View.VISIBLE);
		}
		paymentMethodDesc.setText("Payment Method: "+ trip.getPaymentMethod());
		
		reservationNumber.setText( trip.getReservationNumber() );
		customerName.setText( trip.getPassengerFirstName() + " " + trip.getPassengerLastName());
		pickup.setText( trip.getPickupLandmark() );
		dropoff.setText( trip.getDropoffLandmark() );
		baseCharge.setText( ViewTool.toMoney(trip.getBaseChargeAsDouble()) );
		waitingCharge.setText( ViewTool.toMoney(trip.getWaitingChgTotalAsDouble()) );
		udfCharge.setText( ViewTool.toMoney(trip.getUdfChgTotalAsDouble()) );
		offHrsCharge.setText( ViewTool.toMoney(trip.getOffHourSurchargeAsDouble()) );
		parkingBilled.setText(  ViewTool.toMoney(trip.getParkingBilledAsDouble()));
		tollsBilled.setText( ViewTool.toMoney(trip.getTollsBilledAsDouble()) );
		stcCharge.setText( ViewTool.toMoney(trip.getStcChargeAsDouble()) );
		stopCharge.setText( ViewTool.toMoney(trip.getStopChargeTotalAsDouble()) );
		taxes.setText( ViewTool.toMoney(trip.getTaxesAsDouble()) );
		// The misc line is the sum of the trip's two misc amounts.
		miscCharges.setText( ViewTool.toMoney(trip.getMiscChargeAmount1AsDouble() + trip.getMiscChargeAmount2AsDouble()) );
		gratuityBilled.setText( ViewTool.toMoney(trip.getGratuityBilledAsDouble()) );
		accountDiscount.setText( ViewTool.toMoney(trip.getAccountDiscountAsDouble() ));
		otherCharges.setText( ViewTool.toMoney(trip.deriveOtherCharges()) );

		invoiceTotal.setText( ViewTool.toMoney(trip.getInvoiceTotalAsDouble()) );
		tripTotalValue.setText( ViewTool.toMoney(trip.getInvoiceTotalAsDouble()) );
		
		
		// The button is only ever hidden here, so once gone it stays gone for this screen.
		if( !trip.isGratuityOverRide() ){
			alterPrearrangedGratuityButton.setVisibility(View.GONE);
		}
		
		// show the billed gratuity as the prearranged amount when present
		if(trip.getGratuityBilledAsDouble() > 0.0)
		{
			// When there is no billed gratuity, the value keeps whatever the layout or an earlier
			// call set.
			prearrangedGratuityValue.setText(ViewTool.toMoney(trip.getGratuityBilledAsDouble()));
		}
	}
	
	/**
	 * The order matters: the progress dialog, then the timeout posted for 10 * 1000 ms, then the
	 * broadcast. Whichever comes first, PRINT_REQUEST_RESPONSE or the timeout, closes the progress
	 * dialog.
	 */
	private void sendPrintStartCommand()
	{
		showPrinting();
		
		printCancelTask = new PrintCancelTask();
		cancelHandler.postDelayed(printCancelTask, 10*1000);
		
		AppLog.i("Trip", trip.getBaseCharge() ); //$NON-NLS-1$
		PrintRequest printRequest = PocketNetUtility.formatTripForPrint( trip );
		Intent printIntent = IntentFactory.getIntent(IntentAction.PRINT_REQUEST, IntentActionField.PRINT_REQUEST_DATA, printRequest );
		sendBroadcast(printIntent);
	}
	
	/**
	 * The selected trips are cleared before Trips starts; this activity itself is not finished
	 * here.
	 */
	private void returnToTrips()
	{
		applicationController.clearSelectedTrips();
	
		Intent intent = new Intent( getApplicationContext(), Trips.class );
		startActivity(intent);
	}
	
	/**
	 * The trip completion broadcast receiver
	 */
	public class TripCompletionReceiver extends BroadcastReceiver
	{
	    TripCompletionReceiver() {}

	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        // The action string is mapped back to the IntentAction enum that the switch branches
	        // on.
	        IntentAction action = IntentAction.toMdaAction( intent.getAction() );
	        
	        switch( action )
	        {
	        	case MODEM_SIGNAL_RESPONSE:
	        	{
	        		actionBarView.setModemSignalIcon();
	        		break;
	        	}
	        	
	        	case AUTHORIZATION_RESPONSE:
	        	{
	        		// Every authorization response closes the authorizing progress dialog, even
	        		// one that carries no data.
	        		cancelProcessingDialog();
	        		
	        		AuthorizationResponse authResponse;
					authResponse = (AuthorizationResponse) intent.getSerializableExtra( IntentActionField.AUTHORIZATION_RESPONSE_DATA.getFieldName() );
					if(authResponse != null)
					{
						if(authResponse.getAuthorizationResponseCode() == AuthorizationResponseCode.APPROVED)
						{
							// Close-out is sent right after the approval dialog opens, without
							// waiting for OK.
							showApprovedDialog(authResponse);
							sendCloseOutTrip(authResponse);	
						}
						else
						{
							//decline
							showDeclinedDialog(authResponse);
						}
					}
					break;
	        	}
	        	
	        	case SEND_SIGNATURE_CAPTURE_RESPONSE:
	        	{
	        		// The signature progress dialog is closed whatever the result, including a
	        		// missing one.
	        		cancelProcessingDialog();
	        		
	        		SendSignatureCaptureResult sendSignatureCaptureResult;
	        		sendSignatureCaptureResult = (SendSignatureCaptureResult) intent.getSerializableExtra( IntentActionField.SIGNATURE_CAPTURE_RESPONSE_DATA.getFieldName() );
	        		if(sendSignatureCaptureResult != null)
	        		{
	        			// Both SUCCESS and SUCCESS_ACCEPTED count as accepted; any other value
	        			// shows its code and description and asks for a new signature.
	        			if(sendSignatureCaptureResult == SendSignatureCaptureResult.SUCCESS
	        					|| sendSignatureCaptureResult == SendSignatureCaptureResult.SUCCESS_ACCEPTED)
	        			{	        				
	        				//show confirm print dialog
	        				showPrintConfirmDialog();
	        				
	        				Toast toast = Toast.makeText(context, "Signature successfully sent to Voyager", Toast.LENGTH_SHORT);
	        				toast.show();
	        			}
	        			else
	        			{
	        				String err = new StringBuilder("Failed to send signature to Voyager - [") //$NON-NLS-1$
	        							 .append(sendSignatureCaptureResult.getCode())
	        							 .append("] ")
	        							 .append(sendSignatureCaptureResult.getDesc()).toString(); //$NON-NLS-1$
	        				
	        				showSignatureCaptureFailed(err);
	        			}
	        		}
	        		break;
	        	}
	        	
	        	case PRINT_REQUEST_RESPONSE:
	        	{
	        		cancelProcessingDialog();
	        		// Removing the timeout keeps a late PrintCancelTask from reporting a failure
	        		// after a real answer.
	        		cancelHandler.removeCallbacks(printCancelTask);
	        		
	        		PrintResult printResult = (PrintResult) intent.getSerializableExtra( IntentActionField.PRINT_REQUEST_RESPONSE.getFieldName() );
	        		if(printResult != null)
	        		{
	        			if(printResult == PrintResult.SUCCESS)
	        			{
	        				//show success
	        				showPrintSucceeded();
	        			}
	        			else
	        			{
	        				//show fail
	        				showPrintFailed( printResult.getDesc() );
	        			}
	        		}
	        		break;
	        	}
	        	
				case HUB_AUTHORIZING:
				{
					// The card has been read, so the swipe dialog gives way to the authorizing
					// progress dialog.
					cancelCardSwipeDialog();
					showAuthorizing();
					break;
				}
				
				case SEND_GRATUITY_RESPONSE:
				{
					// A failed or empty gratuity response only closes the progress dialog, leaving
					// the trip and screen unchanged.
					cancelProcessingDialog();
					
					SendGratuityResponse result = (SendGratuityResponse) intent.getSerializableExtra( IntentActionField.GRATUITY_RESPONSE_DATA.getFieldName() );
	        		
					if( result != null )
					{
						AppLog.d(TAG, "Got gratuity response - Total: "+result.getGratuityInfo().getInvoiceTotal()+" Gratuity: "+result.getGratuityInfo().getGratuityBilled()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if( result != null && result.isResponseSuccessful() )
					{
						// After a gratuity change, the account path also asks for a signature.
						applicationController.setSigCaptureRequired(true);
						trip.updateTripAmounts(result.getGratuityInfo());
						// The updated trip is stored in the shared trip map under its reservation
						// number, so other screens see the new amounts.
						applicationController.getTripMap().put(trip.getReservationNumber(), trip);
						populateJobCompletionScreen();
					}
					break;
				}
				case CLOSE_OUT_TRIP_RESPONSE:
				{
					// Close-out has no dialog of its own to close; its result only produces a
					// toast.
					CloseOutResult closeOutResult;
					closeOutResult = (CloseOutResult) intent.getSerializableExtra( IntentActionField.CLOSE_OUT_TRIP_RESPONSE_DATA.getFieldName() );
					if(closeOutResult != null)
					{
						Toast toast;
						if(closeOutResult == CloseOutResult.SUCCESS || closeOutResult == CloseOutResult.SUCCESS_ACCEPTED)
						{
							toast = Toast.makeText(context, "Auth data successfully sent to Voyager", Toast.LENGTH_SHORT);
						}
						else
						{
							toast = Toast.makeText(context, "Failed to send auth data to Voyager - [" + closeOutResult.getCode() + "] " + closeOutResult.getDesc(), Toast.LENGTH_SHORT);
						}

						toast.show();
					}
					
					break;
				}
				
	        	// Any action without a case is ignored.
	        	default:
	        }
	    }
	    
	}	
	
	/**
	 * Posted on cancelHandler, so it runs on the UI thread ten seconds after a print request
	 * unless the print response or onDestroy removes it first; it then reports a timeout whose Yes
	 * retries printing.
	 */
	public class PrintCancelTask implements Runnable  {
		public PrintCancelTask(){}
		public void run() {
			cancelProcessingDialog();
			showPrintFailed("Print request timed-out");
		}
	}
	
}
