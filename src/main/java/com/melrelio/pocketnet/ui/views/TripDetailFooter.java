/*
 * Builds the footer strip of a trip's detail screen. Its four image buttons open dialogs for
 * on-job status, trip fees, user-defined fields and flight status, and outside callers can also
 * open the ETA, on-location text and ride cost dialogs. Each request is packed into a parameter
 * object, wrapped by IntentFactory and sent with context.sendBroadcast, so nothing here waits for
 * a reply. Replies come back through receivedFlightStatus and receivedRideCostResponse, which
 * first dismiss the shared processingDialog that was shown when the request went out.
 * setCurrentTrip must be called before the fee, UDF, flight and ride cost dialogs can show trip
 * data, while status updates take their reservation number from ApplicationController instead.
 */
package com.melrelio.pocketnet.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.FlightStatus;
import com.melrelio.pocketnet.entities.FlightStatusRequestParameters;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.RideCostInfoParameters;
import com.melrelio.pocketnet.entities.SendRideCostResponse;
import com.melrelio.pocketnet.entities.StatusTypes;
import com.melrelio.pocketnet.entities.ViewTrips;
import com.melrelio.pocketnet.enums.GetFlightStatusResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.SendRideCostInfoResult;
import com.melrelio.pocketnet.enums.TripViewMode;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.activities.Trips;
import com.melrelio.pocketnet.ui.activities.TripsBroadcastReceiver;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;
import com.melrelio.pocketnet.ui.utility.ViewTool;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TripDetailFooter extends LinearLayout {
	private static String TAG = TripDetailFooter.class.getCanonicalName(); 
	/**
	 * Singleton read once when the class loads. It supplies the driver token, the status type
	 * lookups, the trip view mode and the signature-capture flag.
	 */
	private static ApplicationController applicationController = ApplicationController.getInstance();
	private ImageView imageJobStatus, imageFees, imageUdf, imageViewFlightStatus;
	private GetTripDetails.Trip currentTrip;
	/**
	 * Shared by callFlightStatus and updateRideCostInfo. A new request replaces the reference, and
	 * clearProcessingDialog cancels whichever dialog was shown last.
	 */
	private ProgressDialog processingDialog = null;
	private Context context;
	/**
	 * Container of the UDF dialog currently being built; populateUdfDialog reassigns it each time,
	 * and addTripUdf appends rows to it.
	 */
	private LinearLayout llTripUdfs;
	/**
	 * Set by inflateView and reused for the fee and UDF dialogs; addTripUdf fetches the service
	 * again if it is still null.
	 */
	private LayoutInflater li;
	
    public TripDetailFooter(Context context) {
        super(context);
        this.context = context;
        inflateView(context);
        // Made in code, the view has no inflater to call onFinishInflate, so it is called here.
        onFinishInflate();
    }

    /**
     * Used when the footer is declared in XML; the framework calls onFinishInflate itself after
     * inflation, so it is not called here.
     */
    public TripDetailFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateView(context);
    }
    
    /**
     * Attaches trip_detail_footer directly to this layout (attachToRoot true), which is what lets
     * onFinishInflate find the image views with findViewById. A failure is only printed, leaving
     * the footer without its children.
     */
    private void inflateView(Context context){
        try {
            li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.trip_detail_footer,this,true);		
		} catch (Exception e) {
			e.printStackTrace();	
		}
    }
    
    /**
     * Initializes view components after inflate
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the four buttons. Each button only opens a dialog; any broadcast is sent from a
        // choice made inside that dialog.
        imageJobStatus = (ImageView) findViewById(R.id.imageViewJobStatus);
        imageFees = (ImageView) findViewById(R.id.imageViewFees);
        imageUdf = (ImageView) findViewById(R.id.imageViewUdf);
        imageViewFlightStatus = (ImageView) findViewById(R.id.imageViewFlightStatus);

        imageViewFlightStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	checkFlightStatus();
            }
        });
        
        imageJobStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnJobStatusDialog();
            }
        });

        imageFees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showFeesDialog();
            }
        });
        
        imageUdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showUdfDialog();
            }
        });
    }
    
    /**
     * Picks the summary by view mode: the active list's selection or the read-only list's
     * selection. A null summary is not blocked and falls through to the status list.
     */
    private void showOnJobStatusDialog(){
    	ViewTrips.TripSummary summary = null;
    	if(applicationController.getTripViewMode() == TripViewMode.ACTIVE)
    		summary = Trips.getCurrentSelectedTripSummary();
    	else
    		summary = Trips.getCurrentSelectedReadOnlyTripSummary();
    		
    	if(summary != null && summary.isReservationReadOnly()) {
    		ViewTool.showAlertDialog(context, "Warning for Trip " + summary.getResNo(), "You cannot change the status of a READ-ONLY trip", ViewTool.DialogIcon.ALERT);
    	} else {
	    	// This is null when status types are not loaded. An empty list gives an empty array,
	    	// so an empty dialog is shown rather than the toast.
	    	CharSequence[] dialogItems = getStatusTypes();
	    	if(dialogItems != null) {
		    	AlertDialog.Builder statusDialog = new AlertDialog.Builder(context);
		 	    statusDialog.setTitle("Choose On-Job Status");
		 	   statusDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
		   			@Override
					public void onClick(DialogInterface dialog, int which) {  
		   				dialog.cancel();
					}
		   		});
		 	    // The broadcast carries the position the driver tapped, not the status code, so
		 	    // the item order must stay the same as ApplicationController's status type list.
		 	    statusDialog.setItems(dialogItems, new DialogInterface.OnClickListener() {
		 	        public void onClick(DialogInterface dialog, int item) {		 	        	
		 	        	announceStatusChange(item);
		 	        }
		 	    });
		 	    AlertDialog alert = statusDialog.create();
		 	    alert.show();
	    	} else {
	    		Toast toast = Toast.makeText(context, "Status Types are currently unavailable", Toast.LENGTH_SHORT);
		    	toast.show();
	    	}
    	}
    }
    
    /**
     * Produces a single choice alert of ETA times
     */
    public void showOnJobETAChoices() {
    	// Each entry is expected to start with the ETA value followed by a space, since
    	// updateStatusWithEta keeps only the text before the first space.
    	final CharSequence[] dialogItems = getResources().getStringArray(R.array.status_eta_options);
    	if(dialogItems != null) {
	    	AlertDialog.Builder statusDialog = new AlertDialog.Builder(context);
	 	    statusDialog.setTitle("Choose ETA");
	 	   statusDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
	   			@Override
				public void onClick(DialogInterface dialog, int which) {  
	   				dialog.cancel();
				}
	   		});
	 	    statusDialog.setItems(dialogItems, new DialogInterface.OnClickListener() {
	 	        public void onClick(DialogInterface dialog, int item) {
	 	        	updateStatusWithEta(dialogItems[item].toString());
	 	        }
	 	    });
	 	    AlertDialog alert = statusDialog.create();
	 	    alert.show();
    	} else {
    		Toast toast = Toast.makeText(context, "Status ETA's are currently unavailable", Toast.LENGTH_SHORT);
	    	toast.show();
    	}
    }
    
    /**
     * Collects free text for the on-location status. The text is read before the dialog is
     * cancelled and then sent with the on-location status code. An empty entry is still sent, as
     * an empty string rather than null.
     */
    public void showOLStatusDialog(){
    	try {
    		if(currentTrip != null) {
		    	
				final Dialog olDialog = new Dialog(context);
				olDialog.setContentView(R.layout.on_location_status);
				olDialog.setTitle("Optional text for Status Code");
				olDialog.setCancelable(true);
				olDialog.setCanceledOnTouchOutside(true);
			    final EditText editTextOLStatus = (EditText) olDialog.findViewById(R.id.editTextOLStatus);
			    final Button cancelButton = (Button) olDialog.findViewById(R.id.btnCancel);
			    final Button okButton = (Button) olDialog.findViewById(R.id.btnOk);
			    cancelButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	olDialog.cancel();
		            }
		        });
			    okButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String olStatusString = editTextOLStatus.getText().toString();				            	
		            	olDialog.cancel();
		            	updateStatusWithOLText(olStatusString);
		            }
		        });
			    olDialog.show();
    		} else {
    			ViewTool.showAlertDialog(context, "Could not display OL status text entry", "Trip is null", ViewTool.DialogIcon.ALERT);
    		}
    	} catch (Exception e) {
    		AppLog.e(TAG, "Caught in showOLStatusDialog - " + e);
    		e.printStackTrace();
    	}
    }
    
    /**
     * For example, an item reading "15 min" gives eta "15", and an item with no space is sent
     * whole, because substringBefore returns its input when the separator is missing. The code
     * comes from the ETA status type, not from the on-job list; if that type is null, an alert is
     * shown and nothing is sent.
     */
    private void updateStatusWithEta(String etaString) {
		String eta = StringUtils.substringBefore(etaString, " ");
		StatusTypes.StatusType statusType = applicationController.getEtaStatus();
		if(statusType != null)
			updateStatusType(statusType.getStatusCode(), eta, null);
		else
			ViewTool.showAlertDialog(getContext(), "Could not send status update","Status type is null, could not determine ETA type", ViewTool.DialogIcon.ALERT);
	}
    
    /**
     * Sends olText with the on-location status code and no ETA. A null status type shows an alert
     * and sends nothing.
     */
    private void updateStatusWithOLText(String olText) {
    	StatusTypes.StatusType statusType = applicationController.getOLStatus();
    	if(statusType != null) 
			updateStatusType(statusType.getStatusCode(), null, olText);
		else
			ViewTool.showAlertDialog(getContext(), "Could not send status update","Status type is null, could not determine OL type", ViewTool.DialogIcon.ALERT);
    }
    
    /**
     * Formats each status type as code, dash and description; for example, code 5 with description
     * On Site gives "5 - On Site". Returns null if the types or their list are missing. If reading
     * throws, the exception is logged and whatever items holds is returned, which is null unless
     * the array was already allocated.
     */
    private CharSequence[] getStatusTypes() {
    	CharSequence[] items = null; 
    	try {
			StatusTypes statusTypes = applicationController.getStatusTypes();
			if(statusTypes != null) {
				List<StatusTypes.StatusType> listTypes = statusTypes.getStatusTypes().getTypes();
				if(listTypes != null) {
					items = new CharSequence[listTypes.size()];
					for(int i = 0; i < listTypes.size(); i++) {
						items[i] = listTypes.get(i).getStatusCode() + " - " + listTypes.get(i).getStatusDescription();
					}
					return items;
				}
			}
    	} catch (Exception e) {
    		AppLog.e(TAG, "Cuaght in getStatusTypes - " + e);
    	}
    	return items;
    }

    /**
     * Show Trip Fee information dialog
     */
    private void showFeesDialog(){
        // With no current trip, the same dialog shows a not-available message instead of the fee
        // layout.
        AlertDialog.Builder feeDialog = new AlertDialog.Builder(context);
    	if(currentTrip != null) {
	        feeDialog.setTitle("Trip Fees for " + currentTrip.getReservationNumber());
	        // Passes this only for layout params (attachToRoot false), so the view belongs to the
	        // dialog, not to the footer.
	        View view = li.inflate(R.layout.trip_fees, this, false);
	        feeDialog.setView(view);
	        populateFeeValues(view, currentTrip);
    	} else {
    		feeDialog.setTitle("Trip Fees N/A");
    		feeDialog.setMessage("Could not access trip details");
    	}
        feeDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
  			@Override
			public void onClick(DialogInterface dialog, int which) {  
  				dialog.cancel();
			}
  		});
	 	AlertDialog alert = feeDialog.create();
	 	alert.show();
    }

    /**
     * Populates values in Trip Fee dialog
     * @param view
     * @param trip
     */
    private void populateFeeValues(View view, GetTripDetails.Trip trip){
        final TextView baseCharge = (TextView) view.findViewById(R.id.baseCharge);
		final TextView waitingCharge = (TextView) view.findViewById(R.id.waitingCharge);
		final TextView udfCharge = (TextView) view.findViewById(R.id.udfCharge);
		final TextView tollsBilled = (TextView) view.findViewById(R.id.tollsBilled);
		final TextView parkingBilled = (TextView) view.findViewById(R.id.parkingBilled);
		final TextView gratuityBilled = (TextView) view.findViewById(R.id.gratuityBilled);
		final TextView stcCharge = (TextView) view.findViewById(R.id.stcCharge);
		final TextView stopCharge = (TextView) view.findViewById(R.id.stopCharge);
		final TextView taxes = (TextView) view.findViewById(R.id.taxes);
		final TextView miscCharges = (TextView) view.findViewById(R.id.miscCharges);
		final TextView offHrsCharge = (TextView) view.findViewById(R.id.offHrsCharge);
		final TextView accountDiscount = (TextView) view.findViewById(R.id.accountDiscount);
		final TextView otherCharges = (TextView) view.findViewById(R.id.otherCharges);
		final TextView invoiceTotal = (TextView) view.findViewById(R.id.invoiceTotal);
		
		baseCharge.setText(ViewTool.toMoney(trip.getBaseChargeAsDouble()));
		waitingCharge.setText(ViewTool.toMoney(trip.getWaitingChgTotalAsDouble()));
		udfCharge.setText(ViewTool.toMoney(trip.getUdfChgTotalAsDouble()));
		tollsBilled.setText(ViewTool.toMoney(trip.getTollsBilledAsDouble()));
		parkingBilled.setText(ViewTool.toMoney(trip.getParkingBilledAsDouble()));
		gratuityBilled.setText(ViewTool.toMoney(trip.getGratuityBilledAsDouble()));
		stcCharge.setText(ViewTool.toMoney(trip.getStcChargeAsDouble()));
		stopCharge.setText(ViewTool.toMoney(trip.getStopChargeTotalAsDouble()));
		taxes.setText(ViewTool.toMoney(trip.getTaxesAsDouble()));
		// Misc shows the sum of the two misc amounts; for example, 10.00 and 2.50 are shown as one
		// value of 12.50 before toMoney formats it.
		miscCharges.setText(ViewTool.toMoney(trip.getMiscChargeAmount1AsDouble() + trip.getMiscChargeAmount2AsDouble()));
		offHrsCharge.setText(ViewTool.toMoney(trip.getOffHourSurchargeAsDouble()));
		accountDiscount.setText(ViewTool.toMoney(trip.getAccountDiscountAsDouble()));
		// Other charges are computed by the trip object, not read from a single field.
		otherCharges.setText(ViewTool.toMoney(trip.deriveOtherCharges()));
		invoiceTotal.setText(ViewTool.toMoney(trip.getInvoiceTotalAsDouble()));
    }

    /**
     * Checks if current trip has an airport
     */
    private void checkFlightStatus() {
    	// Place type "A" marks an airport end. A pickup at an airport means an arriving flight and
    	// sends "A"; a dropoff at an airport sends "D". When both ends are airports, the driver
    	// picks one. A null trip does nothing and shows no message.
    	if(currentTrip != null) {
    		if(currentTrip.getPickupPlaceType().equals("A") && currentTrip.getDropoffPlaceType().equals("A")) {
    			selectFlightStatus();
    		} else if(currentTrip.getPickupPlaceType().equals("A")) {
    			callFlightStatus("A");
    		} else if(currentTrip.getDropoffPlaceType().equals("A")) {
    			callFlightStatus("D");
    		} else {
    			ViewTool.showAlertDialog(context, "Cannot process flight status...", "Neither the pick-up or drop-off address is an airport", ViewTool.DialogIcon.ALERT);
    		}
    	}
	}

    /**
     * This is shown if both pick-up and drop-off are airports and offers two choices for flight status
     */
    private void selectFlightStatus(){
    	// Item 0 of flight_type must be the arriving flight, because any other index is treated as
    	// departing.
    	final CharSequence[] dialogItems = getResources().getStringArray(R.array.flight_type);
    	if(dialogItems != null) {
	    	AlertDialog.Builder statusDialog = new AlertDialog.Builder(context);
	 	    statusDialog.setTitle("Which flight would you like to check?");
	 	   statusDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
	   			@Override
				public void onClick(DialogInterface dialog, int which) {  
	   				dialog.cancel();
				}
	   		});
	 	    statusDialog.setItems(dialogItems, new DialogInterface.OnClickListener() {
	 	        public void onClick(DialogInterface dialog, int item) {
	 	        	// first item is the arriving flight
	 	        	if(item == 0) {
	 	        		callFlightStatus("A");	 	        		
	 	        	} else {
	 	        		callFlightStatus("D");
	 	        	}
	 	        }
	 	    });
	 	    AlertDialog alert = statusDialog.create();
	 	    alert.show();
    	} else {
    		Toast toast = Toast.makeText(context, "Flight status check is currently unavailable", Toast.LENGTH_SHORT);
	    	toast.show();
    	}
	}
    
    private void callFlightStatus(String arriveDepartFlag) {
    	// The progress dialog is shown before the request is built. It stays up until
    	// receivedFlightStatus clears it, and is cancelled here only if building or sending the
    	// request throws.
    	processingDialog = ProgressDialog.show(context, "", "Checking flight status. Please wait...", true);
		processingDialog.show();
    	
    	try {
    		FlightStatusRequestParameters fsParams = new FlightStatusRequestParameters();    		
    		fsParams.setDriverToken(applicationController.getDriverSignIn().getDriverSignInData().getDriverToken());
    		fsParams.setArriveDepart(arriveDepartFlag);
    		// Flag "A" takes the airline, airport and flight from the pickup side, and any other
    		// flag takes them from the dropoff side. Both branches take the flight date from the
    		// pickup date-time.
    		if(arriveDepartFlag.equals("A")) {
    			fsParams.setAirlineCode(currentTrip.getPickupAirline());
    			fsParams.setAirportCode(currentTrip.getPickupAirportCode());
    			fsParams.setFlightDate(PocketNetUtility.fromJsonToFlightDate(currentTrip.getPickupDateTime()));
    			fsParams.setFlightNumber(currentTrip.getPickupFlight());           			
    		} else {
    			fsParams.setAirlineCode(currentTrip.getDropoffAirline());
    			fsParams.setAirportCode(currentTrip.getDropoffAirportCode());
    			fsParams.setFlightDate(PocketNetUtility.fromJsonToFlightDate(currentTrip.getPickupDateTime()));
    			fsParams.setFlightNumber(currentTrip.getDropoffFlight());       
    		}
    		
    		Intent intent = IntentFactory.getIntent(
    				IntentAction.FLIGHT_STATUS_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA, fsParams);
    		// sendBroadcast returns at once, leaving the progress dialog showing for
    		// receivedFlightStatus to clear.
    		context.sendBroadcast(intent);
    	} catch(Exception e) {
    		if(processingDialog != null)
    			processingDialog.cancel();
    		AppLog.e(TAG,"Caught in callFlightStatus - " + e);
    	}
    }

    /**
     * Creates status update request and fires status update broadcast
     * @param statusCode
     */
   public void updateStatusType(String statusCode) {
	   // A plain status change with neither an ETA nor on-location text.
	   updateStatusType(statusCode, null, null);
   }
    
   /**
    * The reservation number comes from ApplicationController's last selected trip, not from
    * currentTrip, so both must refer to the same trip for the update to match what the footer
    * shows. ETA and text are set only when non-null. There is no try block, so an exception from
    * the sign-in lookup or from building the intent reaches the caller.
    */
   public void updateStatusType(String statusCode, String eta, String olStatus){
		String lastResNo = applicationController.getLastSelectedTripResNo();
		PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
		requestParams.setResNo(lastResNo);
		requestParams.setDriverToken(applicationController.getDriverSignIn().getDriverSignInData().getDriverToken());		
		requestParams.setStatusCode(statusCode);
		if(eta != null)
			requestParams.setEta(eta);
		if(olStatus != null)
			requestParams.setOlStatusText(olStatus);
		AppLog.d(TAG,"Updating status code for " + lastResNo);
		Intent intent = IntentFactory.getIntent(
				IntentAction.STATUS_UPDATE_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
		context.sendBroadcast(intent);
	}
    
    /**
     * Main driver for presenting provided flight status object
     * @param flightStatus
     */
    public void receivedFlightStatus(FlightStatus flightStatus) {    
    	// Cleared first so the progress dialog goes away for every outcome, including a null
    	// response.
    	clearProcessingDialog();
    	if(flightStatus != null) {
			if(flightStatus.isResponseSuccessful()) {
				showValidFlightStatusDialog(flightStatus);
			} else {
				// An invalid driver token ends the session instead of showing an error; other
				// failures show the result's description.
				if(flightStatus.getGetFlightStatusResults() == GetFlightStatusResult.INVALID_DRIVER_TOKEN) {
					ApplicationController.getInstance().closeSession(context);		
				} else {
					ViewTool.showAlertDialog(context, "Could not get flight status", flightStatus.getGetFlightStatusResults().getDesc(), ViewTool.DialogIcon.ALERT);										
				}
			}
		} else {
			ViewTool.showAlertDialog(context, "Could not get flight status", "Server response was null", ViewTool.DialogIcon.ALERT);								
		}    	
    }
    
    /**
     * Shows simple dialog box to get driver input for driver parking and tolls
     */
    public void showRideCostDialog(){ 
    	try {
    		if(currentTrip != null) {
		    	
				final Dialog rideCostDialog = new Dialog(context);
				rideCostDialog.setContentView(R.layout.ride_cost);
				rideCostDialog.setTitle("Confirm Ride Cost for Trip " + currentTrip.getReservationNumber());
				rideCostDialog.setCancelable(true);
				rideCostDialog.setCanceledOnTouchOutside(true);
				
				final TextView txtHeader = (TextView) rideCostDialog.findViewById(R.id.txtHeader);
				final LinearLayout linearLayoutTollsBilledEdit = (LinearLayout) rideCostDialog.findViewById(R.id.linearLayoutTollsBilledEdit);
				final LinearLayout linearLayoutParkingBilledEdit = (LinearLayout) rideCostDialog.findViewById(R.id.linearLayoutParkingBilledEdit);
				final EditText editTextTollsBilled = (EditText) rideCostDialog.findViewById(R.id.editTextTollsBilled);
			    final EditText editTextParkingBilled = (EditText) rideCostDialog.findViewById(R.id.editTextParkingBilled);
			    final Button cancelButton = (Button) rideCostDialog.findViewById(R.id.btnCancel);
			    final Button okButton = (Button) rideCostDialog.findViewById(R.id.btnOk);
			    
			    // Fields are prefilled with the same toMoneyNoSymbol formatting that
			    // isRideCostModified compares against, so pressing OK on an untouched dialog
			    // counts as unmodified.
			    editTextTollsBilled.setText(ViewTool.toMoneyNoSymbol(currentTrip.getTollsBilledAsDouble()));
			    editTextParkingBilled.setText(ViewTool.toMoneyNoSymbol(currentTrip.getParkingBilledAsDouble()));
			    
			    // Each edit row is shown only when its override flag is set, and in the
			    // single-flag branches the other row keeps the visibility the layout gives it.
			    // With neither flag set, both rows are hidden, but OK still sends the prefilled
			    // values; these match, so the flow goes straight to trip completion.
			    if(currentTrip.isTollsOverRide() && currentTrip.isParkingOverRide()) {
			    	linearLayoutTollsBilledEdit.setVisibility(View.VISIBLE);
			    	linearLayoutParkingBilledEdit.setVisibility(View.VISIBLE);
			    } else if(currentTrip.isTollsOverRide()) {
			    	linearLayoutTollsBilledEdit.setVisibility(View.VISIBLE);
			    } else if(currentTrip.isParkingOverRide()){
			    	linearLayoutParkingBilledEdit.setVisibility(View.VISIBLE);
			    } else {
			    	linearLayoutParkingBilledEdit.setVisibility(View.GONE);
			    	linearLayoutTollsBilledEdit.setVisibility(View.GONE);
			    	txtHeader.setTextColor(Color.YELLOW);
			    	txtHeader.setText("There are no editable ride costs for this trip");
			    }
			    
			    cancelButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	rideCostDialog.cancel();
		            }
		        });
			    okButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// Values are read before cancel. updateRideCostInfo takes parking first
		            	// and tolls second.
		            	String tolls = editTextTollsBilled.getText().toString();
		            	String parking = editTextParkingBilled.getText().toString();				            	
		            	rideCostDialog.cancel();
		            	updateRideCostInfo(parking, tolls);
		            }
		        });
			    rideCostDialog.show();
    		} else {
    			ViewTool.showAlertDialog(context, "Could not display Ride Cost Info", "Trip is null", ViewTool.DialogIcon.ALERT);
    		}
    	} catch (Exception e) {
    		AppLog.e(TAG, "Caught in showRideCostDialog - " + e);
    		e.printStackTrace();
    	}
    }
    
    /**
     * Backend to update ride cost information
     */
    public void updateRideCostInfo(String parkingFees, String tolls) {
    	// Changed costs require a signature and are sent to the server first; on success,
    	// receivedRideCostResponse then sends the completion status. Unchanged costs, or no
    	// current trip, skip the request, clear the signature requirement and send completion at
    	// once.
    	if(isRideCostModified(parkingFees, tolls)) {
			// Set before the request is sent, so the flag stays true even if building or sending
			// the request throws.
			applicationController.setSigCaptureRequired(true);
			processingDialog = ProgressDialog.show(context, "", "Updating Ride Cost Information. Please wait...", true);
			processingDialog.show();		    	
	    	try {	    		
	    		RideCostInfoParameters requestParams = new RideCostInfoParameters();
	    		// Here the reservation number comes from currentTrip, unlike in updateStatusType.
	    		requestParams.setResNo(currentTrip.getReservationNumber());
	    		requestParams.setDriverToken(applicationController.getDriverSignIn().getDriverSignInData().getDriverToken());
	    		requestParams.setDriverParking(parkingFees);
	    		requestParams.setDriverTolls(tolls);
	    		Intent intent = IntentFactory.getIntent(
	    				IntentAction.SEND_RIDE_COST, IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
	    		context.sendBroadcast(intent);
	    	} catch(Exception e) {
	    		if(processingDialog != null)
	    			processingDialog.cancel();
	    		AppLog.e(TAG,"Caught in updateRideCostInfo - " + e);
	    	} 
    	} else {
    		// set sig cap required as false
    		applicationController.setSigCaptureRequired(false);
    		// fire complete status change
    		sendTripOverStatusToHost();
    	}
    	AppLog.d(TAG,"Sig Cap after Ride Cost?: " + applicationController.isSigCaptureRequired());
    }
    
    /**
     * Checks if Parking and Tolls have been modified
     * @param parkingFees
     * @param tolls
     */
    private boolean isRideCostModified(String parkingFees, String tolls) {
    	// Compares text, not numbers: each input must equal the toMoneyNoSymbol form of the billed
    	// amount, ignoring case. Typing the same amount in another format therefore counts as a
    	// change. With no current trip it returns false, which updateRideCostInfo treats as
    	// unchanged.
    	boolean isModified = false;
    	GetTripDetails.Trip trip = currentTrip;
    	if(trip != null) {
    		String currentParkingFees = ViewTool.toMoneyNoSymbol(trip.getParkingBilledAsDouble());
    		String currentTolls = ViewTool.toMoneyNoSymbol(trip.getTollsBilledAsDouble());
    		if(parkingFees.equalsIgnoreCase(currentParkingFees) && currentTolls.equalsIgnoreCase(tolls)) {
    			isModified = false;
    		} else {
    			isModified = true;
    		}
    	}
		return isModified;
	}

	/**
     * Main driver for presenting provided ride cost response
     * @param sendRideCostResponse
     */
    public void receivedRideCostResponse(SendRideCostResponse sendRideCostResponse){
    	// Clears the progress dialog from updateRideCostInfo before handling any outcome. Success
    	// continues to trip completion and an invalid token closes the session. Other failures
    	// only show an alert, leaving the trip incomplete and the signature flag still set.
    	clearProcessingDialog();
    	if(sendRideCostResponse != null) {
			if(sendRideCostResponse.isResponseSuccessful()) {
				sendTripOverStatusToHost();
			} else {
				if(sendRideCostResponse.getSendRideCostInfoResult() == SendRideCostInfoResult.INVALID_DRIVER_TOKEN) {
					applicationController.closeSession(context);		
				} else {
					ViewTool.showAlertDialog(context, "Could not update Ride Costs", sendRideCostResponse.getSendRideCostInfoResult().getDesc(), ViewTool.DialogIcon.ALERT);										
				}
			}
		} else {
			ViewTool.showAlertDialog(context, "Could not update Ride Costs", "Server response was null", ViewTool.DialogIcon.ALERT);								
		}	
    }
    
    private void sendTripOverStatusToHost() {
    	// Sets the TripsBroadcastReceiver completion flag before sending the ride-complete status
    	// code. Without a ride-complete status type, neither happens and an alert is shown.
    	StatusTypes.StatusType statusType = applicationController.getRideCompleteStatus();
    	if(statusType != null) {
    		TripsBroadcastReceiver.setBeginTripComplete(true);
    		updateStatusType(statusType.getStatusCode());
    	} else {
    		ViewTool.showAlertDialog(context, "Could not start trip completion", "Could not determine status code name for Over/Ride Complete", ViewTool.DialogIcon.ALERT);
    	}
	}

	/**
     * Shows flight status via design alert
     * @param flightStatus
     */
    private void showValidFlightStatusDialog(FlightStatus flightStatus) {
		// Not cancelable by back or an outside touch, so only the done button closes it.
		final Dialog flightStatusDialog = new Dialog(context);
		flightStatusDialog.setContentView(R.layout.flight_status);
		flightStatusDialog.setTitle(getFlightStatusTitle(flightStatus.getArriveDepartFlag()));
		flightStatusDialog.setCancelable(false);
		flightStatusDialog.setCanceledOnTouchOutside(false);
		
	    final TextView textView1 = (TextView) flightStatusDialog.findViewById(R.id.textView1);
	    final TextView textView2 = (TextView) flightStatusDialog.findViewById(R.id.textView2);
	    final TextView textViewLabel2 = (TextView) flightStatusDialog.findViewById(R.id.textViewLabel2);
	    final TextView textView3 = (TextView) flightStatusDialog.findViewById(R.id.textView3);
	    final TextView textView4 = (TextView) flightStatusDialog.findViewById(R.id.textView4);
	    final TextView textViewLabel4 = (TextView) flightStatusDialog.findViewById(R.id.textViewLabel4);
	    final TextView textView5 = (TextView) flightStatusDialog.findViewById(R.id.textView5);
	    final TextView textView6 = (TextView) flightStatusDialog.findViewById(R.id.textView6);
	    final TextView textView7 = (TextView) flightStatusDialog.findViewById(R.id.textView7);
	    final TextView textView8 = (TextView) flightStatusDialog.findViewById(R.id.textView8);
	    final TextView textViewLabel8 = (TextView) flightStatusDialog.findViewById(R.id.textViewLabel8);
	    final FlightStatus.FlightStatusData data = flightStatus.getFlightStatusData();
	    
	    // Slot 2 shows the airport where the driver meets the flight, and slot 8 shows the other
	    // end: destination then origin for arrivals, origin then destination for departures. Label
	    // 4 switches between arrival and departure time.
	    if(flightStatus.getArriveDepartFlag().equals("A")) {
		    	textViewLabel2.setText("Arrival Airport:");
			textView2.setText(notAvailableIfEmpty(data.getDestinationAirport()));
			textViewLabel4.setText("Arrival Time:");
			textViewLabel8.setText("Origin Airport:");
			textView8.setText(notAvailableIfEmpty(data.getOriginAirport()));
	    } else {
	    	textViewLabel2.setText("Departing Airport:");
	    	textView2.setText(notAvailableIfEmpty(data.getOriginAirport()));
	    	textViewLabel4.setText("Departure Time:");
	    	textViewLabel8.setText("Destination Airport:");
	    	textView8.setText(notAvailableIfEmpty(data.getDestinationAirport()));		    
	    }
	    
	    // For example, airline UA and flight 12 give "UA / 12"; a missing part shows as N/A.
	    textView1.setText(notAvailableIfEmpty(data.getAirline()) + " / " + notAvailableIfEmpty(data.getFlightNo()));
	    textView3.setText(notAvailableIfEmpty(data.getFlightCurrentStatus()));
	    // Goes through getFlightStatusDate, so a time that cannot be formatted is shown raw
	    // instead of stopping the dialog from being built.
	    textView4.setText(getFlightStatusDate(data.getFlightTime()));
	    textView5.setText(notAvailableIfEmpty(data.getTerminal()));
	    textView6.setText(notAvailableIfEmpty(data.getGate()));		   
	    textView7.setText(notAvailableIfEmpty(data.getBaggageClaim()));
	    
	    final Button doneButton = (Button) flightStatusDialog.findViewById(R.id.okButton);
	    doneButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	flightStatusDialog.cancel();
	        }
	    });

	    flightStatusDialog.show(); 
	}

	/**
     * Builds flight status title by arriving or departing option
     * @param arriveDepartFlag
     */
	private String getFlightStatusTitle(String arriveDepartFlag) {
		// Starts from a base title chosen by flag, then adds the airline, flight and airport from
		// the trip side that matches the flag, e.g. "Arriving Flight Status: UA 12 - SFO". Any
		// flag other than "A" is treated as departing. "N/A" is appended when that side is not an
		// airport or there is no current trip.
		String title = "Departing Flight Status: ";
		if(arriveDepartFlag.equals("A"))
			title = "Arriving Flight Status: ";
    	if(currentTrip != null) {
    		if(arriveDepartFlag.equals("A")) {
	    		if(currentTrip.getPickupPlaceType().equals("A")) {
	    			title += currentTrip.getPickupAirline() + " " + currentTrip.getPickupFlight() + " - " + currentTrip.getPickupAirportCode();
	    		} else {
	    			title += "N/A";
	    		}
    		} else {
    			if(currentTrip.getDropoffPlaceType().equals("A")) {
	    			title += currentTrip.getDropoffAirline() + " " + currentTrip.getDropoffFlight() + " - " + currentTrip.getDropoffAirportCode();
	    		} else {
	    			title += "N/A";
	    		}
    		}
    	} else {
    		title += "N/A";
    	}
		return title;
	}
	
	/**
	 * Null or empty strings become "N/A"; anything else is returned unchanged.
	 */
	private String notAvailableIfEmpty(String val) {
		if(TextUtils.isEmpty(val))
			val = "N/A";
		return val;
	}

	/**
	 * Returns the input unchanged if formatting throws.
	 */
	private String getFlightStatusDate(String flightDate) {
		String flightStatusDate = flightDate;
		try {
			flightStatusDate = PocketNetUtility.fromJsonToFlightStatus(flightDate);
		} catch (Exception e) {
			// keep the unformatted date
		}
		return flightStatusDate;
	}
	
	/**
     * Show UDF dialog
     */
    private void showUdfDialog(){
        AlertDialog.Builder udfDialog = new AlertDialog.Builder(context);
    	if(currentTrip != null) {
    		udfDialog.setTitle("User-Defined Fields for " + currentTrip.getReservationNumber());
    		// A trip with an empty UDF list gets a message instead; the field layout is inflated
    		// only when there are entries.
    		if(currentTrip.getUdfs().size() > 0) {
		        View view = li.inflate(R.layout.trip_user_defined_fields, this, false);
		        udfDialog.setView(view);
		        populateUdfDialog(view, currentTrip);
    		} else {
    			udfDialog.setMessage("No UDF's defined for this trip");
    		}
    	} else {
    		udfDialog.setTitle("Trip Fees N/A");
    		udfDialog.setMessage("Could not access trip details");
    	}
    	// The empty listener is enough, since AlertDialog buttons dismiss the dialog on their own.
    	udfDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
   			@Override
			public void onClick(DialogInterface dialog, int which) {
 	        }
 	    });
    	AlertDialog alert = udfDialog.create();
 	    alert.show();
    }

    /**
     * Populates values in UDF dialog
     * @param view
     * @param trip
     */
    private void populateUdfDialog(View view, GetTripDetails.Trip trip){
    	// llTripUdfs is replaced each time a UDF dialog is built, and addTripUdf appends to it. It must
    	// therefore be set here before any rows are added.
    	llTripUdfs = (LinearLayout) view.findViewById(R.id.linearLayoutJobUdf);
		// Rows are added in the order of the trip's UDF list.
		for(GetTripDetails.UDF udf : trip.getUdfs())
			addTripUdf(udf);
    }
    
    /**
     * Adds a trip UDF to the linear layout in UDF dialog
     * @param tripUdf
     */
    private void addTripUdf(GetTripDetails.UDF tripUdf) {
    	// Null entries are skipped. Rows are appended to llTripUdfs, so populateUdfDialog must
    	// already have set it for the current dialog.
    	if(tripUdf != null) { 
    		if(li == null)
    			li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// Inflated without a parent, so any layout_ attributes on the row's root are ignored.
	    	// The row takes default LinearLayout params when added to llTripUdfs.
	    	View view = li.inflate(R.layout.trip_user_defined_field_row, null);
	    	final TextView txtUdfName = (TextView) view.findViewById(R.id.txtUdfName);
	    	final TextView txtUdfValue = (TextView) view.findViewById(R.id.txtUdfValue);
		    txtUdfName.setText(tripUdf.getUdfDesc());
		    txtUdfValue.setText(tripUdf.getUdfValue());
		    llTripUdfs.addView(view);
    	}
    }
    
    /**
     * Does nothing when no progress dialog has been shown yet. The reference is kept after cancel.
     */
    private void clearProcessingDialog() {
    	if(processingDialog != null)
            processingDialog.cancel();
    }
    
    /**
     * Broadcasts the tapped index under ON_JOB_STATUS with the ON_JOB_STATUS_SELECTED action;
     * turning the index into a status is left to the receiver.
     */
    private void announceStatusChange(Integer onJobStatus) {
		Intent intent = IntentFactory.getIntent(IntentAction.ON_JOB_STATUS_SELECTED, 
				IntentActionField.ON_JOB_STATUS, onJobStatus);
		context.sendBroadcast(intent);
    }
    
    public GetTripDetails.Trip getCurrentTrip() {
		return currentTrip;
	}

	/**
	 * Must be set before the fee, UDF, flight, on-location and ride cost dialogs will use trip
	 * data; the reference is stored as given.
	 */
	public void setCurrentTrip(GetTripDetails.Trip currentTrip) {
		this.currentTrip = currentTrip;
	}
}
