/*
 * Shows the driver's trip summaries in a list and a detail pane for the one trip picked, and keeps
 * that pick in the shared ApplicationController. On each resume while logged on, it builds the
 * list adapter, registers a TripsBroadcastReceiver, fills the list from a cached ViewTrips object,
 * asks for status types if none are held, and shows the last picked trip again. The active and
 * read-only view modes each keep their own picked reservation. Trip details come from the
 * controller's trip map, or else from a broadcast request shown with a progress dialog. Public
 * getters and methods such as clearTrips and addTripSummaryToArray expose the views, the list and
 * the dialog to other classes.
 */
package com.melrelio.pocketnet.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.GetTripDetails.Trip;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.ViewTrips;
import com.melrelio.pocketnet.entities.ViewTrips.TripSummary;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.TripViewMode;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.utility.GestureFilter;
import com.melrelio.pocketnet.ui.utility.GestureFilter.SimpleGestureListener;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;
import com.melrelio.pocketnet.ui.views.ActionBarView;
import com.melrelio.pocketnet.ui.views.TripDetailFooter;
import com.melrelio.pocketnet.ui.views.TripDetailView;
import com.melrelio.pocketnet.ui.views.ZoneView;
import com.melrelio.pocketnet.ui.widgets.ViewTripsAdapter;

import java.util.ArrayList;
import java.util.List;

public class Trips extends Activity implements SimpleGestureListener
{
    private static String TAG = Trips.class.getCanonicalName();
    /**
     * Static so the static getters below can reach it; it is only set in bindComponents, so
     * calling those getters before any Trips instance is created throws a NullPointerException.
     */
    private static ApplicationController applicationController;
    /**
     * Created in onResume and released in onPause; null whenever no receiver is registered.
     */
    private TripsBroadcastReceiver intentReceiver;

    private GestureFilter gestureFilter;

    // Activity UI controls
    private ActionBarView actionBarView;

    private TextView summaryHeader;
    private TextView summaryHeader2;
    private ListView summaryList;
    private ViewTripsAdapter tripsAdapter;
    /**
     * The adapter wraps this same list, so every change to it must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private ArrayList<TripSummary> trips = new ArrayList<TripSummary>();

    private TextView detailHeader;
    private TextView detailHeader2;

    private ScrollView detailScrollView;

    private TripDetailView tripDetailView;
    private TripDetailFooter tripDetailFooterView;
    private ZoneView zoneView;
    private ProgressDialog processingDialog;

    /*
     * Return the current selected Reservation number from the application controller
     */
    public static String getCurrentSelectedReservation()
    {
        return applicationController.getLastSelectedTripResNo();
    }

    public static TripSummary getCurrentSelectedTripSummary()
    {
        return applicationController.getLastSelectedTripSummary();
    }

    /**
     * Read-only mode keeps a pick separate from the active-mode pick, so switching modes does not
     * lose either one.
     */
    public static String getCurrentSelectedReadOnlyReservation()
    {
        return applicationController.getLastSelectedReadOnlyTripResNo();
    }

    public static TripSummary getCurrentSelectedReadOnlyTripSummary()
    {
        return applicationController.getLastSelectedReadOnlyTripSummary();
    }

    /**
     * Back presses are swallowed, so this screen cannot be left with the back key.
     */
    @Override
    public void onBackPressed()
    {
        // Disabling back button
    }

    // Activity Lifecycle Methods
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Views and the controller are bound here because onResume uses both at once.
        bindComponents();
    }

    private void bindComponents()
    {
        PocketNetUtility.onActivityCreateSetTheme(this);
        // Inflate any layout data into memory
        setContentView(R.layout.trips);

        // Initialize the gesture filter
        gestureFilter = new GestureFilter(this, this);

        actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);
        summaryHeader = (TextView) findViewById(R.id.summaryHeader);
        summaryHeader2 = (TextView) findViewById(R.id.summaryHeader2);
        summaryList = (ListView) findViewById(R.id.summaryListView);

        detailHeader = (TextView) findViewById(R.id.detailHeader);
        detailHeader2 = (TextView) findViewById(R.id.detailHeader2);
        detailScrollView = (ScrollView) findViewById(R.id.detailScrollView);
        tripDetailView = (TripDetailView) findViewById(R.id.jobDetailView1);
        tripDetailFooterView = (TripDetailFooter) findViewById(R.id.jobDetailFooter1);
        zoneView = (ZoneView) findViewById(R.id.zone_view);
        
        applicationController = ApplicationController.getInstance();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When logged off, the receiver is released and Login is started; this activity is not
        // finished and stays on the stack.
        if(!applicationController.isLoggedOn()){
            unregisterReceiver();
            Intent intent = new Intent(getApplicationContext(),Login.class);
            startActivity(intent);
        }else{
            // The order matters: the adapter must exist before the cache load adds rows and before
            // resumePreviousTrip notifies it, and the receiver is registered before any request is
            // broadcast so replies can arrive.
            initializeComponents();
            registerReceiver();
            loadTripsFromCache();
            loadStatusCodes();
            initializeCurrentZone();
            initializeLastUpdateTime();

            //Resume the previous selected trip if any
            resumePreviousTrip();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver();
    }

    private void unregisterReceiver()
    {
        // The null check makes a second call harmless, for example onPause after the logged-off
        // branch has already unregistered.
        if (intentReceiver != null)
        {
            intentReceiver.unregister(this);
            intentReceiver = null;
        }
    }

    private void initializeComponents()
    {
        try
        {
            actionBarView.setTitleText(getResources().getString(R.string.trips_activity_title));

            // A new adapter is made on every resume, but it wraps the same trips list, so rows
            // added before are kept unless the cache load clears them.
            tripsAdapter = new ViewTripsAdapter(this, R.layout.trip_summary_row, trips);
            summaryList.setAdapter(tripsAdapter);
            summaryList.setScrollbarFadingEnabled(false);
            summaryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            detailScrollView.setVisibility(View.GONE);
            detailHeader.setText("");
            detailHeader2.setText("");
            tripDetailFooterView.setVisibility(View.GONE);
            
            summaryList.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position indexes trips directly, which holds because the adapter shows
                    // that list in the same order.
                    TripSummary summary = trips.get(position);
                    String resNo = summary.getResNo();

                    // Which controller fields get the pick depends on the current view mode,
                    // matching the getters at the top of the class.
                    if (applicationController.getTripViewMode() == TripViewMode.ACTIVE)
                    {
                        applicationController.setLastSelectedTripResNo(resNo);
                        applicationController.setLastSelectedTripSummary(summary);
                    }
                    else
                    {
                        applicationController.setLastSelectedReadOnlyTripResNo(resNo);
                        applicationController.setLastSelectedReadOnlyTripSummary(summary);
                    }
                    Trips.this.requestTripDetail(resNo);
                }
            });

        }
        catch (Exception e)
        {
            // Any exception is only logged, so the setup steps after the one that failed are
            // skipped.
            AppLog.e(TAG, "Caught in initializeComponents - " + e);
        }
    }
    
    private void registerReceiver()
    {
        try
        {
            intentReceiver = new TripsBroadcastReceiver(this);
            intentReceiver.register(this);
        }
        catch (Exception e)
        {
            AppLog.e(TAG, "Caught in initializeReceiver - " + e);
        }
    }

    /*
     * Request the trips from the host
     */
    public void requestTripsFromHost()
    {
        // Only the driver token is sent; the reply comes back later as a broadcast, not as a
        // return value.
        PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
        requestParams.setDriverToken(applicationController.getDriverSignIn().getDriverSignInData().getDriverToken());

        // Create the final intent
        Intent intent = IntentFactory.getIntent(IntentAction.VIEW_TRIPS_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA,
                requestParams);
        sendBroadcast(intent);
    }
    
    private void loadStatusCodes()
    {
        // Update the statuses in the application controller if not already done
        if (applicationController.getStatusTypes() == null)
        {
            PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
            requestParams.setDriverToken(applicationController.getDriverSignIn().getDriverSignInData().getDriverToken());

            // Create the final intent
            Intent intent = IntentFactory.getIntent(IntentAction.STATUS_TYPES_REQUEST,
                    IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
            sendBroadcast(intent);
        }
    }

    private void initializeCurrentZone()
    {

        zoneView.setZoneNameAndTime();
    }

    /**
     * Picks the active or inactive list by view mode and updates the controller's trip counts as a
     * side effect. The active count comes from getNewCount, not from the active list size: with 3
     * active trips of which 2 are new and 4 inactive trips, the counts set are 2 and 4. If a step
     * after the choice throws, the list already chosen is still returned; if the first getters
     * throw, null is returned.
     */
    public List<TripSummary> getTripsForDisplay(final ViewTrips viewTrips)
    {
        List<TripSummary> tripDisplay = null;
        try
        {
            List<TripSummary> activeTrips = viewTrips.getViewTrips().getActiveTrips();
            List<TripSummary> inactiveTrips = viewTrips.getViewTrips().getInactiveTrips();


            int newTripCount = viewTrips.getViewTrips().getNewCount();

            if (applicationController.getTripViewMode() == TripViewMode.ACTIVE)
                tripDisplay = activeTrips;
            else
                tripDisplay = inactiveTrips;

            applicationController.setActiveTripCount(newTripCount);
            applicationController.setInactiveTripCount(inactiveTrips.size());

            actionBarView.setTripIcons();
        }
        catch (Exception e)
        {
            AppLog.e(TAG, "Caught in getTripsForDisplay - " + e);
        }
        return tripDisplay;
    }

    public void initializeLastUpdateTime()
    {
        String lastUpdateTime = applicationController.getLastUpdatedTripSummaryTime();
        
        // With no recorded update time, the header is hidden rather than left showing old text.
        if (lastUpdateTime == null)
        {
            summaryHeader.setVisibility(View.GONE);
        }
        else
        {
            summaryHeader.setVisibility(View.VISIBLE);
            summaryHeader.setText(lastUpdateTime);
        }
    }

    private void loadTripsFromCache()
    {
        // The cache key is the simple class name of ViewTrips; a null result means nothing is
        // cached.
        ViewTrips viewTrips = (ViewTrips)applicationController.getFromFileSystem(ViewTrips.class.getSimpleName());
        if (viewTrips != null) 
        {
            Toast toast = Toast.makeText(getBaseContext(), "Loading trip summary from cache", Toast.LENGTH_SHORT);
            toast.show();
            // Cleared only when a cache exists, so the cached list replaces the old rows; with no
            // cache the old rows stay.
            trips.clear();
            // This list is used only for the logged count; the rows shown come from
            // getTripsForDisplay.
            List<TripSummary> cachedTrips = viewTrips.getViewTrips().getTrips();
            AppLog.d(TAG, "NUMBER OF TRIPS IN SUMMARY: " + (cachedTrips == null ? 0 : cachedTrips.size()));
            // Add the new trips
            addTripSummaryToArray(getTripsForDisplay(viewTrips));
            // summaryHeader2 is shown only when no cached summary could be loaded.
            summaryHeader2.setVisibility(View.GONE);
        }
        else
            summaryHeader2.setVisibility(View.VISIBLE);
    }

    public void resumePreviousTrip()
    {
        String tripReservation = null;

        if (applicationController.getTripViewMode() == TripViewMode.ACTIVE)
        {
            tripReservation = applicationController.getLastSelectedTripResNo();
        }
        else
        {
            tripReservation = applicationController.getLastSelectedReadOnlyTripResNo();
        }

        // Nothing is picked for the current mode, so the detail pane keeps the hidden state set in
        // initializeComponents.
        if (tripReservation != null)
        {
            requestTripDetail(tripReservation);
            tripsAdapter.notifyDataSetChanged();
        }
    }

    /*
     * Get the trip detail corresponding to the reservation number
     */
    private void requestTripDetail(final String resNo)
    {
        // The old detail is cleared and hidden first, so a stale trip is never shown while a new
        // request is pending.
        detailHeader.setText("");
        detailHeader2.setText("");
        tripDetailFooterView.setVisibility(View.GONE);
        detailScrollView.setVisibility(View.GONE);
        if (resNo != null)
        {
            // The trip map acts as a detail cache keyed by reservation number: a hit is shown at
            // once, and a miss sends a request.
            Trip trip = ApplicationController.getInstance().getTripMap().get(resNo);
            if (trip != null)
            {
                dispalyTripDetail(trip);
            }
            else
            {
                PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
                requestParams.setResNo(resNo);
                requestParams.setDriverToken(applicationController.getDriverSignIn().getDriverSignInData().getDriverToken());

                // The dialog is stored so getDialog can hand it out; this class never dismisses it
                // itself.
                processingDialog = ProgressDialog.show(this, "Loading Trip Details for " + resNo, "Please wait...",true);

                AppLog.d(TAG, "Requesting Trip Details for " + resNo);
                
                Intent intent = IntentFactory.getIntent(IntentAction.TRIP_DETAIL_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA,
                        requestParams);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Appends the given summaries to trips without clearing it first, skipping null entries. If
     * the picked reservation for the current mode is not among them, the detail pane is hidden;
     * the match ignores case, so a pick of R100 matches a row r100 and the detail stays. A null
     * list changes nothing and only logs a warning.
     */
    public void addTripSummaryToArray(final List<TripSummary> tripDisplay)
    {
        if (tripDisplay != null)
        {
            // Matched against the selection of the current view mode. The match ignores case.
            String lastResNo = applicationController.getTripViewMode() == TripViewMode.ACTIVE
                    ? applicationController.getLastSelectedTripResNo() : applicationController.getLastSelectedReadOnlyTripResNo();
            boolean isDisplayedDetailInSummary = false;

            for (TripSummary trip : tripDisplay)
            {
                if(trip != null){
                    if (lastResNo != null && lastResNo.equalsIgnoreCase(trip.getResNo()))
                        isDisplayedDetailInSummary = true;

                    trips.add(trip);
                    // Notified after each added row rather than once after the loop.
                    tripsAdapter.notifyDataSetChanged();
                }
            }
                
            if (isDisplayedDetailInSummary == false)
                hideTripDetail();
        }
        else
        {
            AppLog.w(TAG, "Trips not added, view trips is null");
        }
    }

    public void clearTrips()
    {
        getTrips().clear();

        // The list here is emptied before the controller clears its own trip data for the
        // no-assigned-trips case.
        applicationController.clearTripsOnNoAssignedTrips();

        hideTripDetail();
        actionBarView.setTripIcons();
        tripsAdapter.notifyDataSetChanged();

        // The warning toast is shown only when the controller's flag asks for it; the list is
        // cleared either way.
        if (applicationController.isShowWarningDialogOnNoAssignedTrips())
        {
            Toast.makeText(this, getResources().getString(R.string.undispatched_trips_warning), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike requestTripDetail, this hides the headers themselves; setDetailHeader makes them
     * visible again.
     */
    public void hideTripDetail()
    {
        detailHeader.setVisibility(View.GONE);
        detailHeader2.setVisibility(View.GONE);
        detailScrollView.setVisibility(View.GONE);
        tripDetailFooterView.setVisibility(View.GONE);
    }

    /**
     * The header is set before the detail views are shown and bound, and the adapter is notified
     * so the rows redraw against the new pick.
     */
    public void dispalyTripDetail(final Trip detail)
    {
        setDetailHeader(detail);
        detailScrollView.setVisibility(View.VISIBLE);
        tripDetailFooterView.setVisibility(View.VISIBLE);
        tripDetailView.bind(detail);
        tripDetailFooterView.setCurrentTrip(detail);
        tripsAdapter.notifyDataSetChanged();
        
        
    }

    /**
     * Builds two header lines from the trip's non-empty fields and hides any line that ends up
     * empty. For example, status Assigned, reservation 123 and type A with no run or vehicle type
     * give "[Assigned] 123  Type: A". The second line is filled from the formatted pickup time,
     * but only when the raw pickup string is not empty.
     */
    private void setDetailHeader(final Trip detail)
    {
        String header1 = "";
        String header2 = "";

        if (!TextUtils.isEmpty(detail.getStatus()))
        {
            header1 += "[" + detail.getStatus() + "]";
        }

        if (!TextUtils.isEmpty(detail.getReservationNumber()))
        {
            header1 += " " + detail.getReservationNumber();
        }

        if (!TextUtils.isEmpty(detail.getReservationType()))
        {
            header1 += "  Type: " + detail.getReservationType();
        }

        if (!TextUtils.isEmpty(detail.getRunType()))
        {
            header1 += "  Run Type: " + detail.getRunType();
        }
        
        if (!TextUtils.isEmpty(detail.getVehicleType()))
        {
            header1 += "  Vehicle Type: " + detail.getVehicleType();
        }

        if (!TextUtils.isEmpty(detail.getPickupDateTime()))
        {
            header2 += detail.getPickupDateTimeFormatted();
        }

        if (TextUtils.isEmpty(header1))
        {
            detailHeader.setVisibility(View.GONE);
        }
        else
        {
            detailHeader.setVisibility(View.VISIBLE);
            detailHeader.setText(header1);
        }

        if (TextUtils.isEmpty(header2))
        {
            detailHeader2.setVisibility(View.GONE);
        }
        else
        {
            detailHeader2.setVisibility(View.VISIBLE);
            detailHeader2.setText(header2);
        }
    }

    private void startPayment()
    {
        Intent intent = new Intent(this, TripCompletion.class);
        // The trip sent is the one last bound to tripDetailView, not looked up again by
        // reservation number.
        intent.putExtra(IntentActionField.TRIP_DETAIL_DATA.getFieldName(), tripDetailView.getCurrentTrip());
        startActivity(intent);
    }

    /**
     * Every touch goes through the gesture filter before normal dispatch, so a swipe is seen even
     * when it starts over the list or scroll view; the filter's own result is ignored.
     */
    public boolean dispatchTouchEvent(MotionEvent e) {
    	this.gestureFilter.onTouchEvent(e);
    	return super.dispatchTouchEvent(e);
    	}

	@Override
	public void onSwipe(int direction) {
		// Horizontal swipes in either direction open the messages screen
		switch (direction) {
			// Other directions are ignored.
			case GestureFilter.SWIPE_LEFT: 
				startMessages();
				break;
			case GestureFilter.SWIPE_RIGHT : 
				startMessages();
				break;
		}
		
	}
	
    private void startMessages()
    {
        // Uses the application context, so Messages is started in a separate step from this
        // activity.
        Intent intent = new Intent(getApplicationContext(), Messages.class);
        startActivity(intent);
    }
    public ZoneView getZoneView(){
    	return this.zoneView;
    }

	/**
	 * Returns the live list, not a copy; changes made through it reach the adapter only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<TripSummary> getTrips() {
		return trips;
	}

	public TextView getDetailHeader() {
		return detailHeader;
	}

	public TextView getSummaryHeader2() {
		return summaryHeader2;
	}
	
	public TripDetailFooter getTripDetailFooterView(){
	    return tripDetailFooterView;
	}

    /**
     * Null until the first detail request that misses the trip map; later it returns the most
     * recent dialog, which may already be dismissed.
     */
    public ProgressDialog getDialog()
    {
        return processingDialog;
    }
    
    public ActionBarView getActionBarView(){
        return actionBarView;
    }
}
