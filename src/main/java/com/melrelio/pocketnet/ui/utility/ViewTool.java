/*
 * Helpers for views and text. They show or hide a TextView depending on whether it has text, join
 * address, name and phone parts while skipping empty ones, format amounts with two decimals, parse
 * numbers leniently and show a simple OK dialog. The money formatters are static DecimalFormat
 * instances shared by every caller, including the receipt rows built in PocketNetUtility.
 */
package com.melrelio.pocketnet.ui.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ViewTool {

    /**
     * Maps each dialog icon choice to a platform drawable resource id, which showAlertDialog
     * passes to AlertDialog.Builder.setIcon.
     */
    public enum DialogIcon {
        ALERT(android.R.drawable.ic_dialog_alert),
        INFO(android.R.drawable.ic_dialog_info);

        private final int resId;

        private DialogIcon(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }


    /**
     * Both patterns print exactly two decimals with no grouping: 1234.5 becomes "$1234.50" or
     * "1234.50". A negative value gets a leading minus, as in "-$5.00".
     */
    private static final DecimalFormat moneyFormatter = new DecimalFormat("$0.00");
    private static final DecimalFormat moneyFormatterNoSymbol = new DecimalFormat("0.00");

    public static void showOrHideText(TextView tv, String text) {
        showOrHideText(tv, text, null, null);
    }

    public static void showOrHideText(TextView tv, String text, String optionalPrefix, String optionalSuffix) {
        StringBuilder sb = new StringBuilder();

        // Null or empty text hides the view with GONE, which also removes it from the layout, and
        // leaves its previous text in place.
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            if (optionalPrefix != null) {
                sb.append(optionalPrefix);
            }
            sb.append(text);
            if (optionalSuffix != null) {
                sb.append(optionalSuffix);
            }
            tv.setText(sb.toString());
        }
    }

    public static String formatCityStateZip(String city, String state, String zip) {
        StringBuilder sb = new StringBuilder();

        sb.append(city);
        if (!TextUtils.isEmpty(state)) {
            sb.append(", " + state);
        }
        if (!TextUtils.isEmpty(zip)) {
            sb.append(" " + zip);
        }

        return sb.toString();
    }

    public static String formatPassengerName(String firstName, String lastName) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            sb.append(firstName + " ");
        }
        if (!TextUtils.isEmpty(lastName)) {
            sb.append(lastName);
        }
        return sb.toString();
    }

    public static String formatPassengerPhone(String phone1, String phone2) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(phone1)) {
            sb.append(phone1);
        }
        if (!TextUtils.isEmpty(phone2)) {
            sb.append(" or " + phone2);
        }
        return sb.toString();
    }

    /**
     * Accepts any type. DecimalFormat throws for a value that is not a number, and the catch then
     * returns String.valueOf(val) instead, so a null input returns "null".
     */
    public static <T> String toMoney(T val) {
        String result = null;

        try {
            result = moneyFormatter.format(val);
        } catch (Exception e) {
            result = String.valueOf(val);
        }

        return result;
    }

    public static <T> String toMoneyNoSymbol(T val) {
        String result = null;

        try {
            result = moneyFormatterNoSymbol.format(val);
        } catch (Exception e) {
            result = String.valueOf(val);
        }

        return result;
    }

    /**
     * Null, empty and non-numeric text all return 0, so a caller cannot tell a failed parse from a
     * real zero.
     */
    public static double stringToDouble(String val) {
        double result = 0;

        try {
            result = Double.parseDouble(val);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * icon must not be null, because its resource id is read unconditionally. The dialog is
     * cancelable, so Back also dismisses it, and OK just cancels it with no further action.
     */
    public static void showAlertDialog(Context context, String title, String msg, DialogIcon icon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(icon.getResId());
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setNeutralButton("OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * False for a dialog never made (null) as for one closed.
     */
    public static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

}
