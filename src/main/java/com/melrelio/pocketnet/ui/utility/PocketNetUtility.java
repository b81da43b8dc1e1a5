/*
 * Converts server date strings of the form /Date(millis±hhmm)/ into display text, builds a
 * printable receipt from a trip's fare breakdown, and applies or reloads an activity's theme. The
 * three fromJson methods share formatTimeString, which pulls the epoch and the zone out with
 * regexes, shifts the epoch by the zone offset and formats the result in UTC. The output therefore
 * shows the wall-clock time of the zone the string carried. The date formatters are static and
 * shared across calls, and formatTimeString resets the zone of whichever one it is given to UTC
 * before formatting.
 */
package com.melrelio.pocketnet.ui.utility;

import android.app.Activity;
import android.content.Intent;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.entities.PrintRequest;
import com.melrelio.pocketnet.enums.ThemeChoice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class PocketNetUtility {

    private static final String TAG = PocketNetUtility.class.getCanonicalName();

    /**
     * Receipt columns: labels are right-padded to 15 characters and amounts are left-padded to 8,
     * so each charge row is at least 23 characters wide. Longer text is not cut; it widens the
     * row.
     */
    private static final int JOB_LBL_WIDTH = 15;
    private static final int JOB_VAL_WIDTH = 8;
    private static final long MS_PER_HR = 3600000;

    /**
     * Group 1 of DATE_PATTERN is the signed millisecond count, and group 1 of ZONE_PATTERN is the
     * sign plus the zone digits. For "/Date(-2209032000000-0500)/" they yield "-2209032000000" and
     * "-0500".
     */
    private static final String DATE_PATTERN = "/Date\\((-?\\d+).*$";
    private static final String ZONE_PATTERN = "/Date\\(-?\\d+([+-].*?)\\)/$";

    private static final SimpleDateFormat flightDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private static final SimpleDateFormat flightStatusFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
    private static final SimpleDateFormat tripSummaryFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
    private static final SimpleDateFormat printFormat = new SimpleDateFormat("MM-dd-yyyy h:mm a", Locale.US);
    private static final SimpleDateFormat updateFormat = new SimpleDateFormat("'Updated on' MM/dd/yyyy 'at' h:mm:ss a", Locale.US);

    // Turns a ugly Date ("/Date(-2209032000000-0500)/") to a pretty Date ("MM/dd/yyyy h:mm a")
    public static String fromJson(String dateString) throws Exception {
        return formatTimeString(dateString, tripSummaryFormat);
    }

    public static String fromJsonToFlightDate(String dateString) throws Exception {
        return formatTimeString(dateString, flightDateFormat);
    }

    public static String fromJsonToFlightStatus(String dateString) throws Exception {
        return formatTimeString(dateString, flightStatusFormat);
    }

    private static String formatTimeString(String dateString, SimpleDateFormat formatter) {
        // replaceAll swaps the whole match for the captured group. If DATE_PATTERN does not match,
        // date keeps the full string and Long.parseLong throws NumberFormatException to the
        // caller. If there is no zone suffix, zone is the untouched input, and generateOffset
        // turns it into an offset of 0.
        String date = dateString.replaceAll(DATE_PATTERN, "$1");
        String zone = dateString.replaceAll(ZONE_PATTERN, "$1");

        long epoch = Long.parseLong(date);
        long offset = generateOffset(zone);

        // Adding the offset and then formatting as UTC prints the time as it read in the string's
        // own zone, whatever the device zone is. For example, -0500 moves the epoch back five
        // hours before it is printed.
        formatter.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        return formatter.format(new Date(epoch + offset));
    }

    /**
     * Parses "+hhmm" or "-hhmm" into signed milliseconds. Any input it cannot parse, such as one
     * with no digits after the sign, is logged and yields 0 instead of an exception.
     */
    private static long generateOffset(String zone) {
        long result = 0;

        try {
            String sign = zone.substring(0, 1);
            // zone digits are in hhmm form
            long hhmm = Long.parseLong(zone.substring(1));
            // Example: "-0530" gives hhmm 530, so 5 * 3600000 + 30 * 60000 = 19800000, which is
            // negated below to -19800000.
            long offset = (hhmm / 100) * MS_PER_HR + (hhmm % 100) * 60000L;
            if (sign.equals("+")) {
                result = offset;
            } else {
                result = (offset * -1);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Caught in generateOffset - " + e);
        }

        return result;
    }

    /**
     * Only the exact string "1" is true. Null, "0", "true" and any other text give false.
     */
    public static boolean toBoolean(String val) {
        boolean result = false;
        if (val != null && val.equals("1")) {
            result = true;
        }
        return result;
    }

    /**
     * updateFormat is never given a zone, so this prints the current time in the device's default
     * zone.
     */
    public static String getLastUpdated() {
        return updateFormat.format(new Date());
    }

    /**
     * Uses the device's zone, in the trip summary's format. A formatter of its own, because
     * fromJson leaves tripSummaryFormat set to UTC.
     */
    public static String zoneViewTime(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US).format(date);
    }

    /**
     * Builds the receipt top to bottom in print order: header, print time, customer and
     * reservation, then the landmark and payment sections, then the charge rows and the total. A
     * landmark or payment section is printed only when its field is neither null nor empty. Only
     * the total carries a dollar sign.
     */
    public static PrintRequest formatTripForPrint(GetTripDetails.Trip trip) {

        PrintRequest pr = new PrintRequest();
        pr.setPrintLogo(false);

        pr.addBlankLine();
        pr.add("DEEM GROUND");
        pr.addBlankLine();

        pr.add(printFormat.format(new Date()));
        pr.addBlankLine();

        pr.add("Customer Name:");
        pr.add(trip.getPassengerFirstName() + " " + trip.getPassengerLastName());
        pr.addBlankLine();

        pr.add("Reservation Number:");
        pr.add(trip.getReservationNumber());
        pr.addBlankLine();

        if (StringUtils.isNotEmpty(trip.getPickupLandmark())) {
            pr.add("Pick-Up Landmark:");
            pr.add(trip.getPickupLandmark());
            pr.addBlankLine();
        }

        if (StringUtils.isNotEmpty(trip.getDropoffLandmark())) {
            pr.add("Drop-Off Landmark:");
            pr.add(trip.getDropoffLandmark());
            pr.addBlankLine();
        }

        if (StringUtils.isNotEmpty(trip.getPaymentMethod())) {
            pr.add("Payment Method:");
            pr.add(trip.getPaymentMethod());
            pr.addBlankLine();
        }

        pr.add(padLabel("Base Chg") + padValue(trip.getBaseChargeAsDouble()));
        pr.add(padLabel("Waiting Chg") + padValue(trip.getWaitingChgTotalAsDouble()));
        pr.add(padLabel("Udf Chg") + padValue(trip.getUdfChgTotalAsDouble()));
        pr.add(padLabel("Off-Hours Chg") + padValue(trip.getOffHourSurchargeAsDouble()));
        pr.add(padLabel("Tolls") + padValue(trip.getTollsBilledAsDouble()));
        pr.add(padLabel("Parking") + padValue(trip.getParkingBilledAsDouble()));
        pr.add(padLabel("Gratuity") + padValue(trip.getGratuityBilledAsDouble()));
        pr.add(padLabel("STC Chg") + padValue(trip.getStcChargeAsDouble()));
        pr.add(padLabel("Stop Chg") + padValue(trip.getStopChargeTotalAsDouble()));
        pr.add(padLabel("Taxes") + padValue(trip.getTaxesAsDouble()));

        // The two misc amounts are summed into one row, so the receipt shows their combined amount
        // rather than each one.
        double miscCharges = trip.getMiscChargeAmount1AsDouble() + trip.getMiscChargeAmount2AsDouble();
        pr.add(padLabel("Misc Chg") + padValue(miscCharges));
        pr.add(padLabel("Discount") + padValue(trip.getAccountDiscountAsDouble()));
        pr.add(padLabel("Other Chgs") + padValue(trip.deriveOtherCharges()));

        pr.addBlankLine();

        pr.add(padLabel("TOTAL") + padValue(trip.getInvoiceTotalAsDouble(), true));

        pr.addBlankLine();

        pr.add("Thank You");

        pr.addBlankLine(4);

        return pr;
    }

    private static String padLabel(String lbl) {
        return StringUtils.rightPad(lbl, JOB_LBL_WIDTH);
    }

    /**
     * Example: 12.5 formats to "12.50" and is left-padded to "   12.50".
     */
    private static String padValue(double val) {
        return padValue(val, false);
    }

    private static String padValue(double val, boolean showSymbol) {
        return StringUtils.leftPad((showSymbol ? ViewTool.toMoney(val) : ViewTool.toMoneyNoSymbol(val)), JOB_VAL_WIDTH);
    }

    /**
     * The new instance is started with a plain intent for the same class, so extras from the
     * intent that launched the old instance are not carried over.
     */
    public static void restartActivity(Activity activity) {
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    /**
     * Reads PREF_THEME_MODE, falling back to the NIGHT choice when it is unset, and maps it to a
     * style. Any value other than DAY gets the night theme. A theme affects only views inflated
     * after it is set, so this must run before the activity sets its content view.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        String currentThemePref = ApplicationController.getInstance().getSharedPreferences().getString("PREF_THEME_MODE", ThemeChoice.NIGHT.getChoice());
        ThemeChoice tc = ThemeChoice.fromString(currentThemePref);

        switch (tc) {
            case DAY:
                activity.setTheme(R.style.Theme_Day);
                break;
            case NIGHT:
                activity.setTheme(R.style.Theme_Night);
                break;
            default:
                activity.setTheme(R.style.Theme_Night);
                break;
        }
    }

}
