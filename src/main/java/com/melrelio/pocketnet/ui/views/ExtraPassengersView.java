/*
 * Shows a trip's extra passengers as a vertical list of rows inside the inflated extra_passengers
 * layout. Callers clear the list with clearExtraPassengers and then call addExtraPassenger once
 * per passenger; each call inflates one extra_passenger_row and appends it. Only the formatted
 * name is shown, and the phone and notes fields of every row are hidden.
 */
package com.melrelio.pocketnet.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.entities.GetTripDetails;

public class ExtraPassengersView extends LinearLayout {
    
    private LinearLayout llExtraPassengers;
    /**
     * Kept from inflateView so each added row can reuse it; addExtraPassenger looks it up again if
     * it is still null.
     */
    private LayoutInflater li;
    private Context context;
    
    public ExtraPassengersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateView(context);
    }
    
    public ExtraPassengersView(Context context) {
        super(context);
        this.context = context;
        inflateView(context);
        // Made in code, the view has no inflater to call onFinishInflate, so it is called here.
        onFinishInflate();
    }
    
    /**
     * An exception is printed and swallowed, so the view is still constructed.
     */
    private void inflateView(Context context) {
        try {
            li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.extra_passengers, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        llExtraPassengers = (LinearLayout)findViewById(R.id.linearLayoutExtraPassengers);
    }
    
    /**
     * Must be called before the list is reloaded, because addExtraPassenger only appends and rows
     * would otherwise pile up.
     */
    public void clearExtraPassengers() {        
        llExtraPassengers.removeAllViews();
    }
    
    /**
     * A null passenger is ignored and adds no row.
     */
    public void addExtraPassenger(final GetTripDetails.ExtraPassenger extraPassenger) {
        if (extraPassenger != null) {
            if (li == null) {
                li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Inflated without a parent, so the row root's layout attributes are not applied;
            // addView below gives it default LinearLayout parameters.
            View view = li.inflate(R.layout.extra_passenger_row, null);
              
            TextView txtPassengerName = (TextView)view.findViewById(R.id.txtExtraPassengerName);
            TextView txtPassengerPhone = (TextView)view.findViewById(R.id.txtExtraPassengerPhone);
            TextView txtPassengerNotes = (TextView)view.findViewById(R.id.txtExtraPassengerNotes);
            
            txtPassengerName.setText(formatPassengerName(extraPassenger.getFirstName(), extraPassenger.getLastName()));
            txtPassengerPhone.setVisibility(View.GONE);
            txtPassengerNotes.setVisibility(View.GONE);
            
            llExtraPassengers.addView(view);
        }
    }  
     
    /**
     * Empty or null parts are skipped, e.g. ("Ann", "Lee") gives "Ann Lee", (null, "Lee") gives
     * "Lee", and ("Ann", null) gives "Ann " with a trailing space.
     */
    private String formatPassengerName(String firstName, String lastName) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) { sb.append(firstName + " "); }
        if (!TextUtils.isEmpty(lastName)) { sb.append(lastName); }
        return sb.toString();
    }      
    
    /**
     * Joins two numbers with " or ", e.g. ("555", "777") gives "555 or 777". With only phone2 the
     * result starts with " or ", and with neither it is an empty string.
     */
    private String formatPassengerPhone(String phone1, String phone2) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(phone1)) { sb.append(phone1); }
        if (!TextUtils.isEmpty(phone2)) { sb.append(" or " + phone2); }
        return sb.toString();
    }        
    
}
