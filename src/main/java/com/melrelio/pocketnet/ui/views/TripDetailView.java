/*
 * Shows the full details of one trip: the passenger's name and phone, the pick-up and drop-off
 * addresses, notes to the driver, stops, extra passengers and extra services. bind stores the trip
 * and runs one build step per section. Each step fills child views found in onFinishInflate and
 * hides the parts that are empty. The three buttons act on that bound state. The two navigate
 * buttons send an airport code, or an address read back from the displayed text, to a
 * google.navigation intent. The passenger display button asks how to show a marquee, then starts
 * the Marquee activity with the MarqueeData saved during bind.
 */
package com.melrelio.pocketnet.ui.views;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.entities.MarqueeData;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.PickupPlaceType;
import com.melrelio.pocketnet.ui.activities.Marquee;
import com.melrelio.pocketnet.ui.utility.ViewTool;

import java.util.ArrayList;

public class TripDetailView extends LinearLayout {

    private static final String TAG = TripDetailView.class.getCanonicalName();

    /**
     * Null until bind is called. The navigate listeners read its place types and airport codes, so
     * they rely on bind having run first.
     */
    private GetTripDetails.Trip currentTrip;
    private Context context;

    private TextView txtPassengerHeader;
    private TextView txtPassengerPhone;

    private TextView txtPUHeader;
    private TextView txtPULandmark;
    private TextView txtPUAddress1;
    private TextView txtPUAddress2;
    private TextView txtPUCityStateZip;
    private TextView txtPUPlace;
    private TextView txtPUCrossStreet;
    private TextView txtPUDirections;

    private TextView txtDOHeader;
    private TextView txtDOLandmark;
    private TextView txtDOAddress1;
    private TextView txtDOAddress2;
    private TextView txtDOCityStateZip;
    private TextView txtDOPlace;
    private TextView txtDOCrossStreet;
    private TextView txtDODirections;

    private TextView txtPassengerNotes;
    private TextView txtAccountNotes;
    private TextView txtSpecialInstructions;

    private TripStopsView tripStopsView;
    private ExtraPassengersView extraPassengersView;
    private ExtraServicesView extraServicesView;

    private Button btnDONavigate;
    private Button btnPUNavigate;
    private Button btnPassengerDisplay;

    /**
     * Marquee data keyed by an int id. bind stores the primary passenger under 0, the only id that
     * selectMarqueeType launches.
     */
    private SparseArray<MarqueeData> marqueeMap = new SparseArray<MarqueeData>();

    public TripDetailView(Context context) {
        super(context);
        this.context = context;
        inflateView(context);
        // Made in code, the view has no inflater to call onFinishInflate, so it is called here.
        onFinishInflate();
    }

    /**
     * Used for XML inflation, where the framework calls onFinishInflate after this constructor.
     */
    public TripDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateView(context);
    }

    /**
     * Attaches the layout's children to this view; a failure is only printed, which leaves the
     * later lookups returning null.
     */
    private void inflateView(Context context) {
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.trip_detail, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All lookups and listener setup share one try block. An exception partway stops the rest
        // and leaves the later fields null.
        try {
            txtPassengerHeader = (TextView) findViewById(R.id.textPassengerHeader);
            txtPassengerPhone = (TextView) findViewById(R.id.txtPassengerPhone);
            txtPUHeader = (TextView) findViewById(R.id.textPUHeader);
            txtPULandmark = (TextView) findViewById(R.id.txtPULandmark);
            txtPUAddress1 = (TextView) findViewById(R.id.txtPUAddress1);
            txtPUAddress2 = (TextView) findViewById(R.id.txtPUAddress2);
            txtPUCityStateZip = (TextView) findViewById(R.id.txtPUCityStateZip);
            txtPUPlace = (TextView) findViewById(R.id.txtPUPlace);
            txtPUCrossStreet = (TextView) findViewById(R.id.txtPUCrossStreet);
            txtPUDirections = (TextView) findViewById(R.id.txtPUDirections);
            txtDOHeader = (TextView) findViewById(R.id.textDropOffHeader);
            txtDOLandmark = (TextView) findViewById(R.id.txtDOLandmark);
            txtDOAddress1 = (TextView) findViewById(R.id.txtDOAddress1);
            txtDOAddress2 = (TextView) findViewById(R.id.txtDOAddress2);
            txtDOCityStateZip = (TextView) findViewById(R.id.txtDOCityStateZip);
            txtDOPlace = (TextView) findViewById(R.id.txtDOPlace);
            txtDOCrossStreet = (TextView) findViewById(R.id.txtDOCrossStreet);
            txtDODirections = (TextView) findViewById(R.id.txtDODirections);
            txtPassengerNotes = (TextView) findViewById(R.id.txtPassengerNotes);
            txtAccountNotes = (TextView) findViewById(R.id.txtAccountNotes);
            txtSpecialInstructions = (TextView) findViewById(R.id.txtSpecialInstructions);

            tripStopsView = (TripStopsView) findViewById(R.id.job_stops_view);
            extraPassengersView = (ExtraPassengersView) findViewById(R.id.extraPassengersView);
            extraServicesView = (ExtraServicesView) findViewById(R.id.extraServicesView);

            btnPassengerDisplay = (Button) findViewById(R.id.buttonPassengerDisplay);
            btnPassengerDisplay.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            selectMarqueeType();
                        }
                    });

            btnPUNavigate = (Button) findViewById(R.id.buttonPUNavigate);
            btnPUNavigate.setOnClickListener(
                    new OnClickListener() {

                        public void onClick(View v) {
                            String address = "";
                            if ( currentTrip.getPickupPlaceType().equals("A") ) {
                                AppLog.i("PocketNet", "Airport Code:" + currentTrip.getPickupAirportCode());
                                address = currentTrip.getPickupAirportCode();

                            } else {
                                if ( txtPUCityStateZip.getText() != null && txtPUCityStateZip.getText().length() > 0) {
                                    address = "" + txtPUAddress1.getText() + " " + txtPUCityStateZip.getText();
                                } else {
                                    address = "" + txtPULandmark.getText();
                                }
                            }
                            showNav(address);
                        }
                    });

            btnDONavigate = (Button) findViewById(R.id.buttonDONavigate);
            btnDONavigate.setOnClickListener(
                    new OnClickListener() {

                        // Uses the same address rules as the pick-up button, applied to the
                        // drop-off views and the drop-off airport code.
                        public void onClick(View v) {
                            String address = "";
                            if ( currentTrip.getDropoffPlaceType().equals("A")) {
                                AppLog.i("PocketNet", "Airport Code:" + currentTrip.getDropoffAirportCode());
                                address = currentTrip.getDropoffAirportCode();
                            } else {
                                if ( txtDOCityStateZip.getText() != null && txtDOCityStateZip.getText().length() > 0) {
                                    address = "" + txtDOAddress1.getText() + " " + txtDOCityStateZip.getText();
                                } else {
                                    address = "" + txtDOLandmark.getText();
                                }
                            }
                            showNav(address);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The address is added, encoded, to a google.navigation query, e.g. the airport code JFK gives
     * google.navigation:q=JFK.
     */
    private void showNav(String address ) {
        AppLog.i("PocketNet", "Navigating to: " + address);
        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(address)));
        try {
            getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Navigation is currently unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers the marquee_type entries as a list. Choosing item 1 shows the account name, and any
     * other item shows the passenger name. Every choice launches the data stored under id 0.
     */
    private void selectMarqueeType() {
        final CharSequence[] dialogItems = getResources().getStringArray(R.array.marquee_type);
        if ( dialogItems != null ) {
            AlertDialog.Builder marqueeDialog = new AlertDialog.Builder(context);
            marqueeDialog.setTitle("Show the marquee by...");
            marqueeDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });
            marqueeDialog.setItems(dialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    boolean useAccountName = (item == 1);
                    launchMarquee(0, useAccountName);
                }
            });
            AlertDialog alert = marqueeDialog.create();
            alert.show();

        } else {
            Toast toast = Toast.makeText(context, "Marquee is currently unavailable", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Sets the flag on the stored MarqueeData object itself, so the choice stays on it until the
     * next launch or bind replaces it. The object is then passed as an extra to the Marquee
     * activity. An id with no data, which includes id 0 before any bind, gives a toast instead.
     */
    public void launchMarquee(int mapId, boolean useAccountName) {
        MarqueeData marqueeData = marqueeMap.get(mapId);
        if ( marqueeData != null ) {
            marqueeData.setUseAccountName(useAccountName);
            AppLog.d(TAG, "Sending intent for marquee");
            Intent intent = new Intent(context, Marquee.class);
            intent.putExtra(IntentActionField.MESSAGE.getFieldName(), marqueeData);
            context.startActivity(intent);
        } else {
            Toast toast = Toast.makeText(context, "Marqee data not available", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * buildNotesToDriver runs after buildPrimaryPassengerInfo, so it has the final say on
     * txtPassengerNotes. The list sections are cleared before refilling and the address headers
     * are reset, so a rebind does not pile up earlier entries.
     */
    public void bind(GetTripDetails.Trip trip) {
        currentTrip = trip;

        buildPrimaryPassengerInfo(trip);
        buildPickUpAddress(trip);
        buildDropOffAddress(trip);
        buildNotesToDriver(trip);
        buildTripStops(trip);
        buildExtraPassengers(trip);
        buildExtraServices(trip);
    }

    private void buildPrimaryPassengerInfo(GetTripDetails.Trip trip) {
        // Replaced on each bind, so the marquee always uses the names from the latest bound trip.
        MarqueeData marqueeData = new MarqueeData(trip.getPassengerFirstName(), trip.getPassengerLastName(), trip.getAccountName());
        marqueeMap.put(0, marqueeData);

        txtPassengerHeader.setText(ViewTool.formatPassengerName(trip.getPassengerFirstName(), trip.getPassengerLastName()));
        // The phone text is built by ViewTool from both the pick-up and the drop-off numbers.
        txtPassengerPhone.setText(ViewTool.formatPassengerPhone(trip.getPickupPhoneNumber(), trip.getDropoffPhoneNumber()));
        // Whatever this puts in txtPassengerNotes is overwritten later in bind by
        // buildNotesToDriver.
        ViewTool.showOrHideText(txtPassengerNotes, trip.getAccountNotes());
    }

    private void buildPickUpAddress(GetTripDetails.Trip trip) {
        // Resetting the header first keeps repeat binds from appending the airport tag again.
        txtPUHeader.setText("Pick-Up Address");

        PickupPlaceType ppt = PickupPlaceType.fromString(trip.getPickupPlaceType());
        ViewTool.showOrHideText(txtPULandmark, trip.getPickupLandmark());

        if ( ppt == PickupPlaceType.AIRPORT ) {
            String header = txtPUHeader.getText().toString() + " [" + ppt.getDisplay() + "]";
            txtPUHeader.setText(header);
            txtPUAddress1.setText(trip.getPickupAirportCode() + " - " + trip.getPickupAirline() + ", Flight No: " + trip.getPickupFlight());
        } else {
            ViewTool.showOrHideText(txtPUAddress1, trip.getPickupStreetAddress1());
        }

        ViewTool.showOrHideText(txtPUAddress2, trip.getPickupStreetAddress2());

        String puCityStateZip = ViewTool.formatCityStateZip(trip.getPickupCity(), trip.getPickupStateProvince(), trip.getPickupPostalCode());
        ViewTool.showOrHideText(txtPUCityStateZip, puCityStateZip);

        // The optional extras are passed with a label prefix and a closing-parenthesis suffix.
        ViewTool.showOrHideText(txtPUPlace, trip.getPickupPoint(), "(Pick-Up Point: ", ")");
        ViewTool.showOrHideText(txtPUCrossStreet, trip.getPickupCrossStreet(), "(Cross-street: ", ")");
        ViewTool.showOrHideText(txtPUDirections, trip.getPickupDirections(), "(Additional Directions: ", ")");
    }

    /**
     * Mirrors buildPickUpAddress for the drop-off views, also classifying the place type with
     * PickupPlaceType.
     */
    private void buildDropOffAddress(GetTripDetails.Trip trip) {
        txtDOHeader.setText("Drop-Off Address");

        PickupPlaceType ppt = PickupPlaceType.fromString(trip.getDropoffPlaceType());
        ViewTool.showOrHideText(txtDOLandmark, trip.getDropoffLandmark());

        if ( ppt == PickupPlaceType.AIRPORT ) {
            String header = txtDOHeader.getText().toString() + " [" + ppt.getDisplay() + "]";
            txtDOHeader.setText(header);
            txtDOAddress1.setText(trip.getDropoffAirportCode() + " - " + trip.getDropoffAirline() + ", Flight No: " + trip.getDropoffFlight());
        } else {
            ViewTool.showOrHideText(txtDOAddress1, trip.getDropoffStreetAddress1());
        }

        ViewTool.showOrHideText(txtDOAddress2, trip.getDropoffStreetAddress2());

        String doCityStateZip = ViewTool.formatCityStateZip(trip.getDropoffCity(), trip.getDropoffStateProvince(), trip.getDropoffPostalCode());
        ViewTool.showOrHideText(txtDOCityStateZip, doCityStateZip);

        ViewTool.showOrHideText(txtDOPlace, trip.getDropoffPoint(), "(Drop-Off Point: ", ")");
        ViewTool.showOrHideText(txtDOCrossStreet, trip.getDropoffCrossStreet(), "(Cross-street: ", ")");
        ViewTool.showOrHideText(txtDODirections, trip.getDropoffDirections(), "(Additional Directions: ", ")");
    }

    private void buildNotesToDriver(GetTripDetails.Trip trip) {
        // TextUtils.isEmpty treats null and empty strings alike. Only when all three notes are
        // null or empty is the placeholder shown in the passenger notes view, with the other two
        // views hidden.
        if ( noNotesForDriver(trip) ) {
            txtPassengerNotes.setText("No notes specified");
            txtPassengerNotes.setVisibility(View.VISIBLE);
            txtAccountNotes.setVisibility(View.GONE);
            txtSpecialInstructions.setVisibility(View.GONE);
        } else {
            // Otherwise each note goes to its own view, with a label prefix and no suffix.
            ViewTool.showOrHideText(txtPassengerNotes, trip.getPassengerNotes(), "Passenger Notes: ", null);
            ViewTool.showOrHideText(txtAccountNotes, trip.getAccountNotes(), "Account Notes: ", null);
            ViewTool.showOrHideText(txtSpecialInstructions, trip.getSpecialInstructions(), "Special Instructions: ", null);
        }
    }

    private boolean noNotesForDriver(GetTripDetails.Trip trip) {
        return TextUtils.isEmpty(trip.getAccountNotes()) && TextUtils.isEmpty(trip.getPassengerNotes()) && TextUtils.isEmpty(trip.getSpecialInstructions());
    }

    private void buildTripStops(GetTripDetails.Trip trip) {
        // The cast needs getStops to return an ArrayList or null. Any other List type throws
        // ClassCastException, which bind does not catch.
        ArrayList<GetTripDetails.Stop> stops = (ArrayList<GetTripDetails.Stop>) trip.getStops();
        // Cleared first so a rebind does not add to the previous trip's stops. The view is hidden
        // when the list is null or empty.
        tripStopsView.clearJobStops();
        if ( stops != null && stops.size() > 0 ) {
            tripStopsView.setVisibility(View.VISIBLE);
            for ( GetTripDetails.Stop stop : stops ) {
                tripStopsView.addTripStop(stop);
            }
        } else {
            tripStopsView.setVisibility(View.GONE);
        }
    }

    private void buildExtraPassengers(GetTripDetails.Trip trip) {
        // Follows the same pattern as the stops: an ArrayList cast, a clear, then show and fill,
        // or hide.
        ArrayList<GetTripDetails.ExtraPassenger> extraPassengers = (ArrayList<GetTripDetails.ExtraPassenger>) trip.getExtraPassengers();
        extraPassengersView.clearExtraPassengers();
        if ( extraPassengers != null && extraPassengers.size() > 0) {
            extraPassengersView.setVisibility(View.VISIBLE);
            for ( GetTripDetails.ExtraPassenger extraPassenger : extraPassengers ) {
                extraPassengersView.addExtraPassenger(extraPassenger);
            }
        } else {
            extraPassengersView.setVisibility(View.GONE);
        }
    }

    private void buildExtraServices(GetTripDetails.Trip trip) {
        // Follows the same clear-then-fill pattern; a null or empty list hides the section.
        ArrayList<GetTripDetails.ExtraService> extraServices = (ArrayList<GetTripDetails.ExtraService>) trip.getExtraServices();
        extraServicesView.clearExtraServices();
        if ( extraServices != null && extraServices.size() > 0) {
            extraServicesView.setVisibility(View.VISIBLE);
            for ( GetTripDetails.ExtraService extraService : extraServices ) {
                extraServicesView.addExtraService(extraService);
            }
        } else {
            extraServicesView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null until bind has been called.
     */
    public GetTripDetails.Trip getCurrentTrip() {
        return currentTrip;
    }

}
