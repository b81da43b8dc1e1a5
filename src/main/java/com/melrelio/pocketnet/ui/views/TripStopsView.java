/*
 * Shows a trip's stops as a vertical list of rows, each with address text and a button that starts
 * turn-by-turn navigation. The constructors inflate the trip_stops layout into this view, and
 * onFinishInflate then finds the container that rows go into. addTripStop inflates one row per
 * stop, fills its fields and appends it; clearJobStops empties the container. A row's button
 * carries its stop as a tag, and a click turns that stop into a destination string for showNav.
 */
package com.melrelio.pocketnet.ui.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.enums.PickupPlaceType;
import com.melrelio.pocketnet.ui.utility.ViewTool;

public class TripStopsView extends LinearLayout {
	
	/**
	 * Set in onFinishInflate and null before it, so clearJobStops and addTripStop must not run
	 * until it has been set.
	 */
	private LinearLayout llTripStops;
	
	private Context context;
    
    private static final String TAG = TripStopsView.class.getCanonicalName();
    
    /**
     * Kept after inflateView and fetched again in addTripStop if it is still null.
     */
    private LayoutInflater li;
	
	public TripStopsView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.context = context;
		// No onFinishInflate call here, because with this constructor the inflater calls it once
		// the children exist.
		inflateView(context);
    }
	
	public TripStopsView(Context context) {
		super(context);
		this.context = context;
		inflateView(context);
		// Made in code, the view has no inflater to call onFinishInflate, so it is called here.
		onFinishInflate();
	}  
	
	private void inflateView(Context context) {
		try {
			li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// With attachToRoot set to true, the layout's views become children of this view, so
	    	// findViewById can locate them.
	    	li.inflate(R.layout.trip_stops, this, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		llTripStops = (LinearLayout)findViewById(R.id.linearLayoutJobStops);
	}
	
	public void clearJobStops() {
		llTripStops.removeAllViews();
	}

	public void addTripStop(GetTripDetails.Stop tripStop) {
		if (tripStop != null){
			//Inflate row layout
	    	if (li == null)
	    		li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so layout_ attributes on the row's root are not applied;
			// addView later supplies default parameters.
			View view = li.inflate(R.layout.trip_stop_row, null);
			
			//Bind textviews
			TextView txtStopLandmark = (TextView)view.findViewById(R.id.txtStopLandmark);
			TextView txtStopAddress1 = (TextView)view.findViewById(R.id.txtStopAddress1);
			TextView txtStopAddress2 = (TextView)view.findViewById(R.id.txtStopAddress2);
			TextView txtStopCityStateZip = (TextView)view.findViewById(R.id.txtStopCityStateZip);
			TextView txtStopPUPoint = (TextView)view.findViewById(R.id.txtStopPUPoint);
			TextView txtStopCrossStreet = (TextView)view.findViewById(R.id.txtStopCrossStreet);
			TextView txtStopDirections = (TextView)view.findViewById(R.id.txtStopDirections);
			
			//Add navigation to button
			Button buttonStopNavigate = (Button)view.findViewById(R.id.buttonStopNavigate);
			// The listener reads the stop back from the clicked view's tag instead of capturing
			// it.
			buttonStopNavigate.setTag(tripStop);
			buttonStopNavigate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GetTripDetails.Stop stop = (GetTripDetails.Stop)v.getTag();
					String dest = "";
					// Place type "A" navigates by airport code. Otherwise, street address 1 and
					// city give a destination such as "12 Main St Springfield IL", and the
					// landmark is the last fallback.
					if (stop.getStopPlaceType().equals("A")){
						AppLog.d(TAG, "Airport Code:" + stop.getStopAirportCode());
						dest = stop.getStopAirportCode();
					}
					else if ((stop.getStopStreetAddress1() != null ) && (stop.getStopCity() != null)){
						dest += stop.getStopStreetAddress1() + " " + stop.getStopCity() + " ";
						dest += stop.getStopStateProvince();
					}
					else{
						dest = stop.getStopLandmark();
					}
					showNav(dest);
				}
			});
			
			//Populate textboxes with data that exists
			PickupPlaceType ppt = PickupPlaceType.fromString(tripStop.getStopPlaceType());
			ViewTool.showOrHideText(txtStopLandmark, tripStop.getStopLandmark());
			
			// Airport stops reuse the first address line for the code, airline and flight; for
			// example, code ABC, airline Air and flight 12 give "ABC - Air, Flight No: 12".
			if (ppt == PickupPlaceType.AIRPORT){
				txtStopAddress1.setText(tripStop.getStopAirportCode() + " - " + tripStop.getStopAirline() + ", Flight No: " + tripStop.getStopFlight());
				ViewTool.showOrHideText(txtStopAddress2, tripStop.getStopStreetAddress2());
			}
			else {
				ViewTool.showOrHideText(txtStopAddress1, tripStop.getStopStreetAddress1());
				ViewTool.showOrHideText(txtStopAddress2, tripStop.getStopStreetAddress2());
			}
			String puCityStateZip = ViewTool.formatCityStateZip(tripStop.getStopCity(), tripStop.getStopStateProvince(), tripStop.getStopPostalCode());
			ViewTool.showOrHideText(txtStopCityStateZip, puCityStateZip);
			// The prefix and suffix wrap the value, so a pick-up point "Door 4" reads "(Pick-Up
			// Point: Door 4)".
			ViewTool.showOrHideText(txtStopPUPoint, tripStop.getStopPickUpPoint(), "(Pick-Up Point: ", ")");
			ViewTool.showOrHideText(txtStopCrossStreet, tripStop.getStopCrossStreet(), "(Cross-street: ", ")");
			ViewTool.showOrHideText(txtStopDirections, tripStop.getStopDirections(), "(Additional Directions: ", ")");
		
			//Add row to layout
			llTripStops.addView(view);
		}
	}
	
	private void showNav(String destination){
		
		AppLog.d(TAG, "Navigating to: " + destination);
		// The destination follows "q=" encoded, so a '#', '&' or '?' in it stays part of it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(destination)));
		try {
			// If no installed app handles the google.navigation scheme, this throws
			// ActivityNotFoundException, and a toast reports it instead of a crash.
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getContext(), "Navigation is currently unavailable", Toast.LENGTH_SHORT).show();
		}
        
	}

}
