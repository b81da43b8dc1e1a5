/*
 * Builds one list row per trip summary, reusing a recycled row view or inflating the layout
 * resource given to the constructor. The header line combines status, reservation number and
 * vehicle type. Its text style comes from the reservation's state and from the theme, which is
 * read once from shared preferences when the adapter is built. Five detail lines go through
 * ViewTool.showOrHideText. The background highlight compares the row's reservation number with the
 * selection kept by Trips, using the active or the read-only selection depending on the
 * application's trip view mode.
 */
package com.melrelio.pocketnet.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.ViewTrips;
import com.melrelio.pocketnet.enums.ThemeChoice;
import com.melrelio.pocketnet.enums.TripViewMode;
import com.melrelio.pocketnet.ui.activities.Trips;
import com.melrelio.pocketnet.ui.utility.ViewTool;

import java.util.ArrayList;
import java.util.List;

public class ViewTripsAdapter extends ArrayAdapter<ViewTrips.TripSummary>
{
    private Context context;
    private final int resourceId;
    /**
     * The constructor casts its List argument to ArrayList, so callers must pass an ArrayList or
     * construction fails with a ClassCastException.
     */
    private ArrayList<ViewTrips.TripSummary> objects;
    private ThemeChoice currentTheme;

    public ViewTripsAdapter(Context context, int textViewResourceId, List<ViewTrips.TripSummary> objects)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resourceId = textViewResourceId;
        this.objects = (ArrayList<ViewTrips.TripSummary>) objects;
        // The theme is read only here, so a later change to PREF_THEME_MODE does not affect rows
        // built by this adapter. An unset preference defaults to "Night".
        currentTheme = ThemeChoice.fromString(ApplicationController.getInstance().getSharedPreferences().getString("PREF_THEME_MODE", "Night"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
        TextView text6;
        ViewTrips.TripSummary tripSummary = objects.get(position);

        if (tripSummary == null)
            return null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resourceId, null);
        } else {
            view = convertView;
        }

        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        text3 = (TextView) view.findViewById(R.id.text3);
        text4 = (TextView) view.findViewById(R.id.text4);
        text5 = (TextView) view.findViewById(R.id.text5);
        text6 = (TextView) view.findViewById(R.id.text6);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.jobSummaryRowLayout);

        if(text1 != null) {
            // A missing status shows as "?". For example, a null status, reservation number 123
            // and vehicle type Sedan give "[?] 123 - Sedan". With no vehicle type the text is "[?]
            // 123".
            String status = tripSummary.getStatus() != null ? tripSummary.getStatus() : "?";
            String textView1Text = "[" + status + "] " + tripSummary.getResNo();

            if(tripSummary.getVehicleType() != null) {
                textView1Text += " - " + tripSummary.getVehicleType();
            }

            text1.setText(textView1Text);

            // The header style is applied after the text is set and is chosen on every bind, so a
            // recycled row takes the style of its new summary.
            int resId = getItemHeaderColor(tripSummary);
            text1.setTextAppearance(view.getContext(), resId);
        }

        ViewTool.showOrHideText(text2, tripSummary.getAccountName());

        String name = ViewTool.formatPassengerName(tripSummary.getPassengerFirstName(), tripSummary.getPassengerLastName());
        ViewTool.showOrHideText(text3, name);

        ViewTool.showOrHideText(text4, tripSummary.getPickupDateTimeFormatted());
        ViewTool.showOrHideText(text5, tripSummary.getPickupLandmark());
        ViewTool.showOrHideText(text6, tripSummary.getSpecialInstructions());

        // ACTIVE mode highlights against the current selected reservation. Every other mode
        // highlights against the read-only selection.
        TripViewMode tripViewMode = ApplicationController.getInstance().getTripViewMode();
        if(tripViewMode == TripViewMode.ACTIVE) {
            setItemBackground(Trips.getCurrentSelectedReservation(), ll, tripSummary);
        }
        else {
            setItemBackground(Trips.getCurrentSelectedReadOnlyReservation(), ll, tripSummary);
        }

        return view;
    }

    /**
     * The states are checked in a fixed order: read-only, then new, then updated, otherwise the
     * completed style. A reservation that is both read-only and new therefore gets the read-only
     * style. Under NIGHT each state uses its plain style. Under any other theme it uses the _dark
     * variant, and the fallback uses the _black style.
     */
    private int getItemHeaderColor(ViewTrips.TripSummary tripSummary) {
        int resId;
        if(tripSummary.isReservationReadOnly()) {
            if(currentTheme == ThemeChoice.NIGHT) {
                resId = R.style.trip_summary_header_text_readonly;
            }
            else {
                resId = R.style.trip_summary_header_text_readonly_dark;
            }
        }
        else if (tripSummary.isReservationNew()) {
            if(currentTheme == ThemeChoice.NIGHT) {
                resId = R.style.trip_summary_header_text_new;
            }
            else {
                resId = R.style.trip_summary_header_text_new_dark;
            }
        }
        else if (tripSummary.isReservationUpdated()) {
            if(currentTheme == ThemeChoice.NIGHT) {
                resId = R.style.trip_summary_header_text_updated;
            }
            else {
                resId = R.style.trip_summary_header_text_updated_dark;
            }
        }
        else {
            if(currentTheme == ThemeChoice.NIGHT) {
                resId = R.style.trip_summary_header_text_completed;
            }
            else {
                resId = R.style.trip_summary_header_text_black;
            }
        }
        return resId;
    }

    /**
     * Highlights the row when selectedReservation equals the summary's reservation number. With no
     * selection the background is left unchanged.
     */
    private void setItemBackground(String selectedReservation, LinearLayout layout, ViewTrips.TripSummary tripSummary) {
        int selected;
        int unselected;

        // NIGHT uses light_blue for selected rows and black for unselected rows. Any other theme
        // uses sky_blue and white.
        if(currentTheme == ThemeChoice.NIGHT) {
            selected = R.drawable.light_blue;
            unselected = R.drawable.black;
        }
        else {
            selected = R.drawable.sky_blue;
            unselected = R.drawable.white;
        }

        if(selectedReservation != null) {
            if(selectedReservation.equals(tripSummary.getResNo())) {
                layout.setBackgroundResource(selected);
            }
            else {
                layout.setBackgroundResource(unselected);
            }
        }
    }
}
