/*
 * Shows a trip's extra services as rows inside the inflated extra_services layout, one
 * extra_services_row per addExtraService call, each filled with the service's description,
 * formatted charge and code. clearExtraServices empties the list before it is reloaded, since
 * adding only appends.
 */
package com.melrelio.pocketnet.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.ui.utility.ViewTool;

public class ExtraServicesView extends LinearLayout {
    
    private LinearLayout llExtraServices;
    /**
     * Kept from inflateView for row inflation; addExtraService fetches it again if inflateView
     * failed before setting it.
     */
    private LayoutInflater li;
    private Context context;
    
    public ExtraServicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateView(context);
    }
    
    public ExtraServicesView(Context context) {
        super(context);
        this.context = context;
        inflateView(context);
        // Made in code, the view has no inflater to call onFinishInflate, so it is called here.
        onFinishInflate();
    }
    
    private void inflateView(Context context) {
        try {
            li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.extra_services, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        llExtraServices = (LinearLayout)findViewById(R.id.linearLayoutExtraServices);
    }
    
    public void clearExtraServices() {
        llExtraServices.removeAllViews();
    }
    
    /**
     * A null service is ignored; the row is inflated without a parent and then appended at the end
     * of the list.
     */
    public void addExtraService(final GetTripDetails.ExtraService extraService) {
        if (extraService != null) {
            if (li == null) {
                li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            View view = li.inflate(R.layout.extra_services_row, null);
              
            TextView txtExtraServicesDesc = (TextView)view.findViewById(R.id.txtExtraServicesDesc);
            TextView txtExtraServicesCharge = (TextView)view.findViewById(R.id.txtExtraServicesCharge);
            TextView txtExtraServicesCode = (TextView)view.findViewById(R.id.txtExtraServicesCode);

            txtExtraServicesDesc.setText(extraService.getDescription());
            // The charge is read as a double and formatted for display by ViewTool.toMoney.
            txtExtraServicesCharge.setText(ViewTool.toMoney(extraService.getChargeAsDouble()));
            txtExtraServicesCode.setText(extraService.getExtraSvcCode());
                      
            llExtraServices.addView(view);
        }
    }      

}
