package com.melrelio.pocketnet.ui.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.AvailableZones;
import com.melrelio.pocketnet.entities.BookInZoneResponse;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.QueuePositionResponse;
import com.melrelio.pocketnet.enums.AvailableZonesResult;
import com.melrelio.pocketnet.enums.BookInZoneResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.QueuePositionResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;
import com.melrelio.pocketnet.ui.utility.ViewTool;

import java.util.List;

/**
 * Shows the driver's current zone and lets them refresh queue position or choose a new zone.
 * Requests go out as broadcasts, and the results come back through the public received methods.
 */
public class ZoneView extends LinearLayout 
{
    private static String TAG = ZoneView.class.getCanonicalName();
	private Button zoneChange;
	private TextView zoneText;
	private TextView zoneUpdated;
	private LinearLayout zoneLayout;
	private Button zoneRefresh;
	/**
	 * Holds only the most recent progress dialog. Each request replaces it, and each received
	 * method cancels it.
	 */
	private ProgressDialog processingDialog = null;

	private Context context;
	
	public ZoneView(Context context) {
		super(context);
		this.context = context;
		inflateView(context);
		// Made in code, the view has no inflater to call onFinishInflate, so it is called here.
		onFinishInflate();
	}
	
	public ZoneView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.context = context;
		inflateView(context);
    }
	
	private void inflateView(Context context) {
		try {
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	li.inflate(R.layout.zone_view, this, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		zoneChange = (Button)findViewById(R.id.zoneChange);
		zoneText = (TextView)findViewById(R.id.zoneText);
		zoneUpdated = (TextView)findViewById(R.id.lastUpdatedText);
		zoneLayout = (LinearLayout)findViewById(R.id.zone_information);
		zoneRefresh = (Button)findViewById(R.id.zoneRefreshButton);
		
		// Queue position is only requested when a current zone exists.
		zoneRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showQueuePosition();
			}
		});
		
		// Tapping the zone information area and tapping the change button both fetch the zone
		// list.
		zoneLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getAvailableZones();		
			}
		});
		
		zoneChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getAvailableZones();
			}
		});
	}
	
	private void showQueuePosition(){
		// The queue position request needs the mdt area of the current zone, so without a zone the
		// driver gets an alert instead.
		if (ApplicationController.getInstance().getCurrentZone() != null)
			getQueuePosition();
		else
			ViewTool.showAlertDialog(context, "Retrieving Queue Position Failed", "You must be booked into a zone before you can request queue position", ViewTool.DialogIcon.ALERT);
	}
	
	private void getQueuePosition()
	{
	    // Show a progress dialog while the request is pending
		processingDialog = ProgressDialog.show(context, "", "Retrieving queue position, please wait...", true);
		processingDialog.show();
		
		// Any failure while building the request, such as missing sign-in data, cancels the
		// dialog, because no response will arrive to close it.
		try
	    {
	    	PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
	    	// Token
	    	requestParams.setDriverToken(ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getDriverToken());  	
	    	// Zone area of the zone the driver is currently booked into
	    	requestParams.setZoneArea(ApplicationController.getInstance().getCurrentZone().getBookInZone().getMdtArea());      // Can use mdt_area from book in zone response
	    	
			// Broadcast the intent
			Intent intent = IntentFactory.getIntent(IntentAction.QUEUE_POSITION_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
			// The dialog stays open until receivedQueuePositionResponse is called.
			context.sendBroadcast(intent);	
		}
		catch(Exception e)
		{
	        if (processingDialog != null) 
	        	processingDialog.cancel();
			AppLog.e(TAG,"Caught in getQueuePosition - " + e);
		}		
	}

	/**
	 * This method will issue a getAvailiable zone Request to the PocketnetService
	 */
	private void getAvailableZones()
	{
	    // Show a progress dialog while the request is pending
		processingDialog = ProgressDialog.show(context, "", "Retrieving zones, please wait...", true);
		processingDialog.show();
	    
	    try
	    {
	    	// The request is put inside an intent
	    	PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
	    	// Token
	    	requestParams.setDriverToken(ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getDriverToken());  	
	    	
			// Broadcast the intent
			Intent intent = IntentFactory.getIntent(IntentAction.AVAILABLE_ZONES_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
			context.sendBroadcast(intent);	
		}
		catch(Exception e)
		{
	        if (processingDialog != null) 
	        	processingDialog.cancel();
			AppLog.e(TAG,"Caught in getAvailableZones - " + e);
		}		
	}
	
	/**
	 * This method will receive the list of Available Zones
	 * @param zones
	 * Will save a reference to the obj in the app controller and display
	 * the list of zones to the driver
	 */
	public void receivedZones(AvailableZones zones)
	{
        // The dialog is cancelled before anything else so it closes on every outcome, including a
        // null response.
        if (processingDialog != null) 
        	processingDialog.cancel();
        
		// On an invalid token the session is closed and the error alert is still shown, unlike the
		// book-in and queue handlers, which only close the session.
		if(zones != null)
		{
			// If the response was successful
			if(zones.isResponseSuccessful())
			{
				// Display the zone response to the user
				displayAvailableZones(zones);
				// Save a reference for future use
				ApplicationController.getInstance().setAvailableZones(zones);
			}
			else
			{
				// If the reason for the failure is invalid token, log the driver out.
				if(zones.getAvailableZonesResult() == AvailableZonesResult.INVALID_DRIVER_TOKEN)
					ApplicationController.getInstance().closeSession(context);	
				
				// If the response was not successful, then display the error to the Driver
    			ViewTool.showAlertDialog(context, 
    					"Retrieving Zones Failed", 
    					zones.getAvailableZonesResult().getDesc(), 
    					ViewTool.DialogIcon.ALERT);
			}	
		}
		else
			ViewTool.showAlertDialog(context, 
					"Retrieving Zones Failed", 
					"The response from the server was null", 
					ViewTool.DialogIcon.ALERT);
	}
	
    /**
    * Put the list of zones in a dialog control
    * Completes by displaying the zones in a dialog for the driver to choose from
    */
    private void displayAvailableZones(AvailableZones zones)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose a New Zone");
        // getZones builds items in list order, so the tapped index matches the position in the
        // zone list.
        builder.setItems(getZones(zones), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) 
            {
            	requestZoneChange(item);
            }
        });
        
        // Cancel
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.cancel();
            }
        });
        
        // Create alert dialog
        AlertDialog alert = builder.create();
        
        // Show
        alert.show();	
	}

	/**
	 * Go through the list of available zones and add them to an array so they 
	 * can be placed in a dialog list for the user to select from
	 * @param zones
	 * @return the zone descriptions, or null if there are none
	 */
	private CharSequence[] getZones(AvailableZones zones)
	{
		// Stays null when zones or the list is missing or getZonesList throws. If zoneToString
		// throws partway through, the array is returned with null entries after that point.
		CharSequence[] items = null;
		
		try
		{
            if(zones != null)
            {
            	List<AvailableZones.AvailableZone> zoneList = zones.getZones().getZonesList();
	            if(zoneList != null)
	            {
	            	// Create an item for each zone
	            	items = new CharSequence[zoneList.size()];
	            	
	            	// Now go through the zones and fill in their descriptions
	            	for (int i=0; i < zoneList.size(); i++)
	            		items[i] = zoneToString(zoneList.get(i));
	            }
            }
		}
		catch(Exception e)
		{
			AppLog.e(TAG,"Cuaght in getZone - " + e);
		}
		
		return items;		
	}
	
	/**
	 * Format the zone for display
	 * @param zone
	 * @return String zone description
	 */
	private String zoneToString(AvailableZones.AvailableZone zone)
	{
		// For example "Downtown [ASAPs: 2, Cars: 5, Jobs: 3]".
		return zone.getZoneName() + " [ASAPs: " + zone.getNumberOfAsaps() + ", Cars: " + zone.getNumberOfCars() + ", Jobs: " + zone.getNumberOfJobs() + "]";
	}
	
	/**
	 * This method will bookin into the zone that the Driver selected
	 * @param idx position of the selected zone in the list
	 * Fires off an intent to the pocketnet service to book in to the selected zone
	 */
    private void requestZoneChange(Integer idx)
	{
    	// The list read here is the one receivedZones saved right after showing the dialog, so the
    	// tapped index refers to it.
    	AvailableZones zones = ApplicationController.getInstance().getAvailableZones();
		if(zones != null)
		{
			List<AvailableZones.AvailableZone> zoneList = zones.getZones().getZonesList();
            if(zoneList != null)
            {
            	// Get the zone at the position in the list the Driver selected
            	AvailableZones.AvailableZone zone = zoneList.get(idx);
            	// A null entry in the list is skipped without any message.
            	if (zone != null)
            	{
            		// Book into the selected zone
        		    bookIntoZone(zone);
            	}
            }
		}
	}
    
	/**
	 * This will take care of bookin into a given zone
	 */
	private void bookIntoZone(AvailableZones.AvailableZone zone)
	{
	    // Show a progress dialog while the request is pending
		processingDialog = ProgressDialog.show(context, "", "Booking into zone, please wait...", true);
		processingDialog.show();
	
	    try
	    {
	    	// The request is put inside an intent
	    	PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
	    	// Token
	    	requestParams.setDriverToken(ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getDriverToken());  	
	    	// Zone area of the selected zone
	    	requestParams.setZoneArea(zone.getMdtArea());      // Can use mdt_area from available zones result
			// Broadcast the intent        
			Intent intent = IntentFactory.getIntent(IntentAction.BOOKIN_ZONE_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
			// The book-in result arrives later through receivedBookInResponse.
			context.sendBroadcast(intent);	
		}
		catch(Exception e)
		{
	        if (processingDialog != null) 
	        	processingDialog.cancel();

			AppLog.e(TAG,"Caught in bookIntoZone - " + e);
		}
	}
	
	/**
	 * Act on the response data received
	 * @param response Data sent up from pocketnet service
	 */
	public void receivedBookInResponse(BookInZoneResponse response)
	{
        if (processingDialog != null) 
        	processingDialog.cancel();

		if(response != null)
		{
			// If the response was successful
			if(response.isResponseSuccessful())
			{
				showBookInResult(response);     // Display the result
			}
			// If the reason for the failure is invalid token, log the driver out.
			else if(response.getBookInZoneResult() == BookInZoneResult.INVALID_DRIVER_TOKEN)
			{
				ApplicationController.getInstance().closeSession(context);
			}
			else
			{
				// If the response was not successful, then display the error to the Driver
    			ViewTool.showAlertDialog(context, 
    					"Zone Book-In Failed", 
    					response.getBookInZoneResult().getDesc(), 
    					ViewTool.DialogIcon.ALERT);
			}	
		}
		else
			ViewTool.showAlertDialog(context, 
					"Zone Book-In Failed", 
					"The response from the server was null", 
					ViewTool.DialogIcon.ALERT);
	}
	
	/**
	 * Act on the response data received
	 * @param response Data sent up from pocketnet service
	 */
	public void receivedQueuePositionResponse(QueuePositionResponse response)
	{
        if (processingDialog != null) 
        	processingDialog.cancel();

		if(response != null)
		{
			// If the response was successful
			if(response.isResponseSuccessful())
			{
				showQueuePositionResult(response); 
			}
			// If the reason for the failure is invalid token, log the driver out.
			else if(response.getQueuePositionResult() == QueuePositionResult.INVALID_DRIVER_TOKEN)
			{
				ApplicationController.getInstance().closeSession(context);
			}
			else
			{
				// If the response was not successful, then display the error to the Driver
    			ViewTool.showAlertDialog(context, 
    					"Queue Position Request Failed", 
    					response.getQueuePositionResult().getDesc(), 
    					ViewTool.DialogIcon.ALERT);
			}	
		}
		else
			ViewTool.showAlertDialog(context, 
					"Queue Position Request Failed", 
					"The response from the server was null", 
					ViewTool.DialogIcon.ALERT);
	}
	
	/**
	 * This method will show the book in result to the Driver.  This will be shown after they select
	 * a zone from the list of available zones
	 * @param response
	 */
	private void showBookInResult(BookInZoneResponse response)
	{
		BookInZoneResponse.BookInZone bookInZone = response.getBookInZone();
		
		if(bookInZone != null)
		{
			String title = "Zone Book Successful - " + bookInZone.getZoneName();
			
			String msg = zoneBookSuccessful(bookInZone);
			
	    	ViewTool.showAlertDialog(context, title, msg, ViewTool.DialogIcon.INFO);
		    
	    	// The zone text is read from ApplicationController's current zone, not from this
	    	// response.
	    	setZoneNameAndTime();
		}
		else
			AppLog.d(TAG,"Book-In Zone is null");
	}
	
	/**
	 * This method will show the queue position result to the Driver.  This will be shown after they select
	 * the queue position button
	 * @param response
	 */
	private void showQueuePositionResult(QueuePositionResponse response)
	{
		QueuePositionResponse.QueuePosition queuePosition = response.getQueuePosition();
		
		if(queuePosition != null)
		{
			String title = "Queue Position for " + queuePosition.getZoneName();
			
			String msg = queuePositionSuccessful(queuePosition);
			
	    	ViewTool.showAlertDialog(context, title, msg, ViewTool.DialogIcon.INFO);
		    
	    	setZoneNameAndTime();
		}
		else
			AppLog.d(TAG,"Book-In Zone is null");
	}
	
	/**
	 * Displays the name of the driver's current zone and the time it was updated,
	 * or "N/A" for both when there is no current zone
	 */
	public void setZoneNameAndTime()
	{
		BookInZoneResponse bookInZoneResponse = ApplicationController.getInstance().getCurrentZone();
		
		if (bookInZoneResponse != null)
		{
			BookInZoneResponse.BookInZone bookInZone = bookInZoneResponse.getBookInZone();
			
			// When a response exists but has no book-in zone, both fields keep their previous
			// text.
			if (bookInZone != null)
			{
				zoneText.setText(bookInZone.getZoneName());
				// The time shown is the response's update date, formatted by
				// PocketNetUtility.zoneViewTime.
				zoneUpdated.setText(PocketNetUtility.zoneViewTime(bookInZoneResponse.getUpdateDate()));
			}
			
		}
		else
		{
			zoneText.setText("N/A");
			zoneUpdated.setText("N/A");
		}
	}
	
	/**
	 * This method formats the display message of this zone
	 */
	private String zoneBookSuccessful(BookInZoneResponse.BookInZone zone)
	{
	    // For example "You are in queue position 4" followed on a new line by "[ASAPs: 2, Cars: 5,
	    // Jobs: 3]".
	    return "You are in queue position " + zone.getPosition() + "\n[ASAPs: " + zone.getNumberOfAsaps() + ", Cars: " + zone.getNumberOfCars() + ", Jobs: " + zone.getNumberOfJobs() + "]";
	}
	
	/**
	 * This method formats the display for queue position popup
	 */
	private String queuePositionSuccessful(QueuePositionResponse.QueuePosition queuePosition)
	{
	    return "You are in queue position " + queuePosition.getPosition() + "\n[ASAPs: " + queuePosition.getNumberOfAsaps() + ", Cars: " + queuePosition.getNumberOfCars() + ", Jobs: " + queuePosition.getNumberOfJobs() + "]";
	}
}
