/*
 * Models a trip-details reply as an object graph that Gson fills from JSON: the outer response
 * holds one Trip, and a Trip holds lists of ExtraPassenger, ExtraService, Stop and UDF entries,
 * each field bound to its JSON key by @SerializedName. Scalar values in Trip and its nested types
 * are kept as Strings exactly as received. Numbers and flags are read from that text on demand by
 * the AsDouble parsers and the boolean is-readers, so reading never rewrites the stored text.
 * Trip's money fields form a closed set: updateTripAmounts overwrites exactly the fields that
 * getCalculatedInvoiceTotal sums plus the invoice total, and deriveOtherCharges subtracts that sum
 * from the total.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.GetTripDetailsResult;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Outer wrapper that adds the trip payload and a separate result value to PocketNetResponse; both
 * fields stay null until deserialization or a setter fills them.
 */
public class GetTripDetails extends PocketNetResponse {

    /**
     * Java serialization compares this value when it reads an instance back, so changing it makes
     * streams written with the old value unreadable by this class; the nested classes each pin
     * their own value the same way.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Binds the JSON key "GetTripDetails" to a single Trip object, so the reply must carry an
     * object, not an array, under this key for Gson to map it.
     */
    @SerializedName("GetTripDetails")
    private Trip getTripDetails;

    private GetTripDetailsResult getTripDetailsResult;

    /**
     * Returns the stored Trip reference itself, or null when the reply had no "GetTripDetails"
     * key, so callers need a null check before reading trip fields.
     */
    public Trip getGetTripDetails() {
        return this.getTripDetails;
    }

    public void setGetTripDetails(Trip getTripDetails) {
        this.getTripDetails = getTripDetails;
    }

    public GetTripDetailsResult getGetTripDetailsResult() {
        return this.getTripDetailsResult;
    }

    public void setGetTripDetailsResult(GetTripDetailsResult getTripDetailsResult) {
        this.getTripDetailsResult = getTripDetailsResult;
    }

    /**
     * Name pair for one additional passenger, filled from each element of the trip's "ExtraPaxs"
     * array; either name stays null when its key is missing from that element.
     */
    public static class ExtraPassenger implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("ExtraPaxFName")
        private String firstName;

        @SerializedName("ExtraPaxLName")
        private String lastName;

        public String getFirstName() {
            return this.firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return this.lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }
    }

    /**
     * One billed extra service; the charge is held as raw text so getCharge returns exactly what
     * arrived, and only getChargeAsDouble turns it into a number.
     */
    public static class ExtraService implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("Charge")
        private String charge;

        @SerializedName("Description")
        private String description;

        @SerializedName("ExtraSvcCode")
        private String extraSvcCode;

        public String getCharge() {
            return this.charge;
        }

        /**
         * Double.parseDouble throws NullPointerException for a null field and
         * NumberFormatException for non-numeric text, and the catch covers both. Example: "12.50"
         * gives 12.5, " 7 " gives 7.0 because the parser ignores surrounding whitespace, and
         * "$12.50" gives 0.0. A stored "0" and a missing charge therefore read the same.
         */
        public double getChargeAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.charge);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }


        public void setCharge(String charge) {
            this.charge = charge;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getExtraSvcCode() {
            return this.extraSvcCode;
        }

        public void setExtraSvcCode(String extraSvcCode) {
            this.extraSvcCode = extraSvcCode;
        }
    }

    /**
     * Address and travel details for one intermediate stop, using the same kinds of fields as
     * Trip's pickup and dropoff blocks under "Stop"-prefixed keys; every value is plain text with
     * no parsing or checks.
     */
    public static class Stop implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("StopAirline")
        private String stopAirline;

        @SerializedName("StopAirportCode")
        private String stopAirportCode;

        @SerializedName("StopCity")
        private String stopCity;

        @SerializedName("StopCountryCode")
        private String stopCountryCode;

        @SerializedName("StopCrossStreet")
        private String stopCrossStreet;

        @SerializedName("StopDirections")
        private String stopDirections;

        @SerializedName("StopFlight")
        private String stopFlight;

        @SerializedName("StopLandmark")
        private String stopLandmark;

        /**
         * The Java name may change freely, but the annotation string must match the server key
         * "StopPUPoint" exactly, case included, or Gson leaves this field null.
         */
        @SerializedName("StopPUPoint")
        private String stopPickUpPoint;

        @SerializedName("StopPlaceType")
        private String stopPlaceType;

        @SerializedName("StopPostalCode")
        private String stopPostalCode;

        @SerializedName("StopStateProv")
        private String stopStateProvince;

        @SerializedName("StopStreetAddress1")
        private String stopStreetAddress1;

        @SerializedName("StopStreetAddress2")
        private String stopStreetAddress2;

        public String getStopAirline() {
            return this.stopAirline;
        }

        public void setStopAirline(String stopAirline) {
            this.stopAirline = stopAirline;
        }

        public String getStopAirportCode() {
            return this.stopAirportCode;
        }

        public void setStopAirportCode(String stopAirportCode) {
            this.stopAirportCode = stopAirportCode;
        }

        public String getStopCity() {
            return this.stopCity;
        }

        public void setStopCity(String stopCity) {
            this.stopCity = stopCity;
        }

        public String getStopCountryCode() {
            return this.stopCountryCode;
        }

        public void setStopCountryCode(String stopCountryCode) {
            this.stopCountryCode = stopCountryCode;
        }

        public String getStopCrossStreet() {
            return this.stopCrossStreet;
        }

        public void setStopCrossStreet(String stopCrossStreet) {
            this.stopCrossStreet = stopCrossStreet;
        }

        public String getStopDirections() {
            return this.stopDirections;
        }

        public void setStopDirections(String stopDirections) {
            this.stopDirections = stopDirections;
        }

        public String getStopFlight() {
            return this.stopFlight;
        }

        public void setStopFlight(String stopFlight) {
            this.stopFlight = stopFlight;
        }

        public String getStopLandmark() {
            return this.stopLandmark;
        }

        public void setStopLandmark(String stopLandmark) {
            this.stopLandmark = stopLandmark;
        }

        public String getStopPickUpPoint() {
            return this.stopPickUpPoint;
        }

        public void setStopPickUpPoint(String stopPickUpPoint) {
            this.stopPickUpPoint = stopPickUpPoint;
        }

        public String getStopPlaceType() {
            return this.stopPlaceType;
        }

        public void setStopPlaceType(String stopPlaceType) {
            this.stopPlaceType = stopPlaceType;
        }

        public String getStopPostalCode() {
            return this.stopPostalCode;
        }

        public void setStopPostalCode(String stopPostalCode) {
            this.stopPostalCode = stopPostalCode;
        }

        public String getStopStateProvince() {
            return this.stopStateProvince;
        }

        public void setStopStateProvince(String stopStateProvince) {
            this.stopStateProvince = stopStateProvince;
        }

        public String getStopStreetAddress1() {
            return this.stopStreetAddress1;
        }

        public void setStopStreetAddress1(String stopStreetAddress1) {
            this.stopStreetAddress1 = stopStreetAddress1;
        }

        public String getStopStreetAddress2() {
            return this.stopStreetAddress2;
        }

        public void setStopStreetAddress2(String stopStreetAddress2) {
            this.stopStreetAddress2 = stopStreetAddress2;
        }
    }

    /**
     * One reservation record. Its fields fall into account and card data, pickup and dropoff
     * address blocks, passenger details, money amounts, text flags and four nested lists. Only the
     * money amounts, three override flags and the swipe flag have derived readers; every other
     * field is passed through untouched.
     */
    public static class Trip implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * getCalculatedInvoiceTotal adds the parsed discount rather than subtracting it, so the
         * sign in the received text decides whether it raises or lowers the computed sum.
         */
        @SerializedName("AccountDiscount")
        private String accountDiscount;

        @SerializedName("AccountName")
        private String accountName;

        @SerializedName("AcctNotes")
        private String accountNotes;

        @SerializedName("AcctNum")
        private String accountNumber;

        @SerializedName("BaseCharge")
        private String baseCharge;

        @SerializedName("CallerPhoneNo")
        private String callerPhoneNo;

        @SerializedName("CCFirst4Digits")
        private String ccFirstFourDigits;

        /**
         * Although it holds an amount, it has no AsDouble reader and is not part of
         * getCalculatedInvoiceTotal.
         */
        @SerializedName("CCPreAuthAmt")
        private String ccPreAuthAmt;

        @SerializedName("CCLast4Digits")
        private String cclastFourDigits;

        @SerializedName("CreditCardNo")
        private String creditCardNo;

        @SerializedName("CreditCardType")
        private String creditCardType;

        @SerializedName("DispatchDateTime")
        private String dispatchDateTime;

        /**
         * Dropoff keys use the "DO" prefix, except the phone number, which arrives under
         * "Dropoff_PhoneNo"; the pickup block follows the same pattern with "PU" and
         * "Pickup_PhoneNo".
         */
        @SerializedName("DOAirline")
        private String dropoffAirline;

        @SerializedName("DOAirportCode")
        private String dropoffAirportCode;

        @SerializedName("DOCity")
        private String dropoffCity;

        @SerializedName("DOCountryCode")
        private String dropoffCountryCode;

        @SerializedName("DOCrossStreet")
        private String dropoffCrossStreet;

        @SerializedName("DODirections")
        private String dropoffDirections;

        @SerializedName("DOFlight")
        private String dropoffFlight;

        @SerializedName("DOLandmark")
        private String dropoffLandmark;

        @SerializedName("Dropoff_PhoneNo")
        private String dropoffPhoneNumber;

        @SerializedName("DOPlaceType")
        private String dropoffPlaceType;

        @SerializedName("DOPoint")
        private String dropoffPoint;

        @SerializedName("DOPostalCode")
        private String dropoffPostalCode;

        @SerializedName("DOStateProv")
        private String dropoffStateProvince;

        @SerializedName("DOStreetAddress1")
        private String dropoffStreetAddress1;

        @SerializedName("DOStreetAddress2")
        private String dropoffStreetAddress2;

        /**
         * These fields have no initializer and Gson does not touch a field whose key is absent, so
         * extraPassengers, extraServices, stops and udfs can each be null as well as empty.
         */
        @SerializedName("ExtraPaxs")
        private List<ExtraPassenger> extraPassengers;

        @SerializedName("ExtraSvcs")
        private List<ExtraService> extraServices;

        @SerializedName("GratuityBilled")
        private String gratuityBilled;

        /**
         * Raw flag text, kept separate from gratuityBilled; isGratuityOverRide gives the boolean
         * reading.
         */
        @SerializedName("GratuityOverride")
        private String gratuityOverRide;

        /**
         * The server's grand total; it is the starting value in deriveOtherCharges and is never
         * part of the computed component sum.
         */
        @SerializedName("InvoiceTotal")
        private String invoiceTotal;

        @SerializedName("MiscChargeAmount1")
        private String miscChargeAmount1;

        @SerializedName("MiscChargeAmount2")
        private String miscChargeAmount2;

        /**
         * Kept as text and not parsed here; nothing in this class keeps it in step with the size
         * of extraPassengers.
         */
        @SerializedName("NumberOfPax")
        private String numberOfPassengers;

        @SerializedName("OffHourSurcharge")
        private String offHourSurcharge;

        @SerializedName("PackageJob")
        private String packageJob;

        @SerializedName("ParkingBilled")
        private String parkingBilled;

        @SerializedName("ParkingOverride")
        private String parkingOverRide;

        @SerializedName("PassengerFirstName")
        private String passengerFirstName;

        @SerializedName("PassengerGender")
        private String passengerGender;

        @SerializedName("PassengerLastName")
        private String passengerLastName;

        @SerializedName("PaxNotes")
        private String passengerNotes;

        @SerializedName("PaymentMethod")
        private String paymentMethod;

        @SerializedName("PUAirline")
        private String pickupAirline;

        @SerializedName("PUAirportCode")
        private String pickupAirportCode;

        @SerializedName("PUCity")
        private String pickupCity;

        @SerializedName("PUCountryCode")
        private String pickupCountryCode;

        @SerializedName("PUCrossStreet")
        private String pickupCrossStreet;

        /**
         * Raw date-time text; getPickupDateTimeFormatted converts it on each call and never stores
         * the result.
         */
        @SerializedName("PUDateTime")
        private String pickupDateTime;

        @SerializedName("PUDirections")
        private String pickupDirections;

        @SerializedName("PUFlight")
        private String pickupFlight;

        @SerializedName("PULandmark")
        private String pickupLandmark;

        @SerializedName("Pickup_PhoneNo")
        private String pickupPhoneNumber;

        @SerializedName("PUPlaceType")
        private String pickupPlaceType;

        @SerializedName("PUPoint")
        private String pickupPoint;

        @SerializedName("PUPostalCode")
        private String pickupPostalCode;

        @SerializedName("PUStateProv")
        private String pickupStateProvince;

        @SerializedName("PUStreetAddress1")
        private String pickupStreetAddress1;

        @SerializedName("PUStreetAddress2")
        private String pickupStreetAddress2;

        @SerializedName("PreAuthorization")
        private String preAuthorization;

        @SerializedName("PreAuthCode")
        private String preAuthorizationCode;

        @SerializedName("PricingMethod")
        private String pricingMethod;

        /**
         * Unlike the override flags, this text has no boolean reader, so callers decide which
         * values mean a signature is needed.
         */
        @SerializedName("RequiresSignature")
        private String requiresSignature;

        @SerializedName("ResNo")
        private String reservationNumber;

        @SerializedName("ResType")
        private String reservationType;

        @SerializedName("RunType")
        private String runType;

        @SerializedName("SpecialInstructions")
        private String specialInstructions;

        @SerializedName("Status")
        private String status;

        @SerializedName("STCCharge")
        private String stcCharge;

        /**
         * The stops list carries no charge fields, so this single total is the only stop-related
         * amount that enters the computed sum.
         */
        @SerializedName("StopChgTotal")
        private String stopChargeTotal;

        @SerializedName("Stops")
        private List<Stop> stops;

        /**
         * Stored as text only; getCalculatedInvoiceTotal and deriveOtherCharges do not consult it.
         */
        @SerializedName("SuppressTripCharges")
        private String suppressTripCharges;

        /**
         * Its boolean reading, isSwipeCCFlag, tests for "1", not the "Y" used by the override
         * flags.
         */
        @SerializedName("SwipeCCFlag")
        private String swipeCCFlag;

        @SerializedName("Taxes")
        private String taxes;

        @SerializedName("TollsBilled")
        private String tollsBilled;

        @SerializedName("TollsOverride")
        private String tollsOverRide;

        /**
         * This total is what gets summed; the entries in udfs hold description, value and required
         * text only, and none of them is summed.
         */
        @SerializedName("UDFChgTotal")
        private String udfChgTotal;

        @SerializedName("UDFs")
        private List<UDF> udfs;

        @SerializedName("VehicleType")
        private String vehicleType;

        /**
         * Not part of getCalculatedInvoiceTotal and has no numeric reader.
         */
        @SerializedName("VoucherRate")
        private String voucherRate;

        @SerializedName("WaitingChgTotal")
        private String waitingChgTotal;

        /**
         * Adds thirteen parsed components, each contributing 0 when its text is missing or
         * malformed. The invoice total, the pre-auth amount, the voucher rate and the per-item
         * ExtraService charges are left out. Example: base "80", taxes "8.00", gratuity "10" and
         * all others null give 98.0. The addition is plain double arithmetic, so cent values can
         * leave binary residue: 0.1 plus 0.2 gives 0.30000000000000004.
         */
        private double getCalculatedInvoiceTotal() {
            return getAccountDiscountAsDouble()
                    + getBaseChargeAsDouble()
                    + getGratuityBilledAsDouble()
                    + getMiscChargeAmount1AsDouble()
                    + getMiscChargeAmount2AsDouble()
                    + getOffHourSurchargeAsDouble()
                    + getParkingBilledAsDouble()
                    + getStcChargeAsDouble()
                    + getStopChargeTotalAsDouble()
                    + getTollsBilledAsDouble()
                    + getUdfChgTotalAsDouble()
                    + getTaxesAsDouble()
                    + getWaitingChgTotalAsDouble()
                    ;
        }

        /**
         * Overwrites the same thirteen components that getCalculatedInvoiceTotal reads, plus the
         * invoice total, so a later deriveOtherCharges compares new parts with the new total.
         * Values are copied as given, and a null component later reads as 0. Calling this with a
         * null gratuityInfo throws NullPointerException on the first line, before any field
         * changes. Flags, lists, addresses and passenger data stay as they were.
         */
        public void updateTripAmounts(SendGratuityResponse.GratuityInfo gratuityInfo) {
            setAccountDiscount(gratuityInfo.getAccountDiscount());
            setBaseCharge(gratuityInfo.getBaseCharge());
            setGratuityBilled(gratuityInfo.getGratuityBilled());
            setMiscChargeAmount1(gratuityInfo.getMiscChargeAmount1());
            setMiscChargeAmount2(gratuityInfo.getMiscChargeAmount2());
            setOffHourSurcharge(gratuityInfo.getOffHoursSurcharge());
            setParkingBilled(gratuityInfo.getParkingBilled());
            setStcCharge(gratuityInfo.getStcCharge());
            setStopChargeTotal(gratuityInfo.getStopChgTotal());
            setTollsBilled(gratuityInfo.getTollsBilled());
            setUdfChgTotal(gratuityInfo.getUdfChgTotal());
            setTaxes(gratuityInfo.getTaxes());
            setWaitingChgTotal(gratuityInfo.getWaitingChgTotal());

            // The total is copied from gratuityInfo, not recomputed from the components just set,
            // so any gap between them is kept and appears in deriveOtherCharges.
            setInvoiceTotal(gratuityInfo.getInvoiceTotal());
        }

        /**
         * Returns the invoice total minus the sum of the thirteen known components, which is
         * whatever the total holds beyond them. Example: total "100.00" with components summing to
         * 98.0 gives 2.0. The result is negative when the components exceed the total. A missing
         * or malformed total reads 0, so the result is then minus the component sum. The result is
         * not rounded.
         */
        public double deriveOtherCharges() {
            double invoiceTotal = getInvoiceTotalAsDouble();
            double derivedInvoiceTotal = getCalculatedInvoiceTotal();
            return invoiceTotal - derivedInvoiceTotal;
        }

        public String getAccountDiscount() {
            return this.accountDiscount;
        }

        /**
         * Double.parseDouble accepts forms such as "1e2", which reads 100.0, but grouping
         * separators make text malformed, so "1,234.50" reads 0.0. The fourteen AsDouble readers
         * in Trip all follow this same pattern, so a stored "0" and an absent value cannot be told
         * apart through them.
         */
        public double getAccountDiscountAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.accountDiscount);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setAccountDiscount(String accountDiscount) {
            this.accountDiscount = accountDiscount;
        }

        public String getAccountName() {
            return this.accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAccountNotes() {
            return this.accountNotes;
        }

        public void setAccountNotes(String accountNotes) {
            this.accountNotes = accountNotes;
        }

        public String getAccountNumber() {
            return this.accountNumber;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public String getBaseCharge() {
            return this.baseCharge;
        }

        public double getBaseChargeAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.baseCharge);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setBaseCharge(String baseCharge) {
            this.baseCharge = baseCharge;
        }

        public String getCcFirstFourDigits() {
            return this.ccFirstFourDigits;
        }

        public void setCcFirstFourDigits(String ccFirstFourDigits) {
            this.ccFirstFourDigits = ccFirstFourDigits;
        }

        public String getCclastFourDigits() {
            return this.cclastFourDigits;
        }

        public void setCclastFourDigits(String cclastFourDigits) {
            this.cclastFourDigits = cclastFourDigits;
        }

        public String getCcPreAuthAmt() {
            return this.ccPreAuthAmt;
        }

        public void setCcPreAuthAmt(String ccPreAuthAmt) {
            this.ccPreAuthAmt = ccPreAuthAmt;
        }

        public String getCallerPhoneNo() {
            return this.callerPhoneNo;
        }

        public void setCallerPhoneNo(String callerPhoneNo) {
            this.callerPhoneNo = callerPhoneNo;
        }

        public String getCreditCardNo() {
            return this.creditCardNo;
        }

        public void setCreditCardNo(String creditCardNo) {
            this.creditCardNo = creditCardNo;
        }

        public String getCreditCardType() {
            return this.creditCardType;
        }

        public void setCreditCardType(String creditCardType) {
            this.creditCardType = creditCardType;
        }

        public String getDropoffAirline() {
            return this.dropoffAirline;
        }

        public void setDropoffAirline(String dropoffAirline) {
            this.dropoffAirline = dropoffAirline;
        }

        public String getDropoffAirportCode() {
            return this.dropoffAirportCode;
        }

        public void setDropoffAirportCode(String dropoffAirportCode) {
            this.dropoffAirportCode = dropoffAirportCode;
        }

        public String getDropoffCity() {
            return this.dropoffCity;
        }

        public void setDropoffCity(String dropoffCity) {
            this.dropoffCity = dropoffCity;
        }

        public String getDropoffCountryCode() {
            return this.dropoffCountryCode;
        }

        public void setDropoffCountryCode(String dropoffCountryCode) {
            this.dropoffCountryCode = dropoffCountryCode;
        }

        public String getDropoffCrossStreet() {
            return this.dropoffCrossStreet;
        }

        public void setDropoffCrossStreet(String dropoffCrossStreet) {
            this.dropoffCrossStreet = dropoffCrossStreet;
        }

        public String getDropoffDirections() {
            return this.dropoffDirections;
        }

        public void setDropoffDirections(String dropoffDirections) {
            this.dropoffDirections = dropoffDirections;
        }

        public String getDropoffFlight() {
            return this.dropoffFlight;
        }

        public void setDropoffFlight(String dropoffFlight) {
            this.dropoffFlight = dropoffFlight;
        }

        public String getDropoffLandmark() {
            return this.dropoffLandmark;
        }

        public void setDropoffLandmark(String dropoffLandmark) {
            this.dropoffLandmark = dropoffLandmark;
        }

        public String getDropoffPlaceType() {
            return this.dropoffPlaceType;
        }

        public void setDropoffPlaceType(String dropoffPlaceType) {
            this.dropoffPlaceType = dropoffPlaceType;
        }

        public String getDropoffPoint() {
            return this.dropoffPoint;
        }

        public void setDropoffPoint(String dropoffPoint) {
            this.dropoffPoint = dropoffPoint;
        }

        public String getDropoffPostalCode() {
            return this.dropoffPostalCode;
        }

        public void setDropoffPostalCode(String dropoffPostalCode) {
            this.dropoffPostalCode = dropoffPostalCode;
        }

        public String getDropoffStateProvince() {
            return this.dropoffStateProvince;
        }

        public void setDropoffStateProvince(String dropoffStateProvince) {
            this.dropoffStateProvince = dropoffStateProvince;
        }

        public String getDropoffStreetAddress1() {
            return this.dropoffStreetAddress1;
        }

        public void setDropoffStreetAddress1(String dropoffStreetAddress1) {
            this.dropoffStreetAddress1 = dropoffStreetAddress1;
        }

        public String getDropoffStreetAddress2() {
            return this.dropoffStreetAddress2;
        }

        public void setDropoffStreetAddress2(String dropoffStreetAddress2) {
            this.dropoffStreetAddress2 = dropoffStreetAddress2;
        }

        public String getDispatchDateTime() {
            return this.dispatchDateTime;
        }

        public void setDispatchDateTime(String dispatchDateTime) {
            this.dispatchDateTime = dispatchDateTime;
        }

        public String getDropoffPhoneNumber() {
            return this.dropoffPhoneNumber;
        }

        public void setDropoffPhoneNumber(String dropoffPhoneNumber) {
            this.dropoffPhoneNumber = dropoffPhoneNumber;
        }

        /**
         * Returns the live list reference, not a copy, so changes made by a caller change this
         * trip; the same holds for getExtraServices, getStops and getUdfs.
         */
        public List<ExtraPassenger> getExtraPassengers() {
            return this.extraPassengers;
        }

        public void setExtraPassengers(List<ExtraPassenger> extraPassengers) {
            this.extraPassengers = extraPassengers;
        }

        public List<ExtraService> getExtraServices() {
            return this.extraServices;
        }

        public void setExtraServices(List<ExtraService> extraServices) {
            this.extraServices = extraServices;
        }

        public String getGratuityBilled() {
            return this.gratuityBilled;
        }

        public double getGratuityBilledAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.gratuityBilled);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setGratuityBilled(String gratuityBilled) {
            this.gratuityBilled = gratuityBilled;
        }

        public String getGratuityOverRide() {
            return this.gratuityOverRide;
        }

        /**
         * The null check runs first, so a missing flag returns false without calling
         * equalsIgnoreCase. "Y" and "y" give true; "N", the empty string and "Yes" give false.
         */
        public boolean isGratuityOverRide() {
            return this.gratuityOverRide != null && this.gratuityOverRide.equalsIgnoreCase("Y");
        }

        public void setGratuityOverRide(String gratuityOverRide) {
            this.gratuityOverRide = gratuityOverRide;
        }

        public String getInvoiceTotal() {
            return this.invoiceTotal;
        }

        /**
         * Supplies the first operand of deriveOtherCharges; when it reads 0 because the text is
         * missing or malformed, that method returns the negated component sum.
         */
        public double getInvoiceTotalAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.invoiceTotal);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setInvoiceTotal(String invoiceTotal) {
            this.invoiceTotal = invoiceTotal;
        }

        public String getMiscChargeAmount1() {
            return this.miscChargeAmount1;
        }

        public double getMiscChargeAmount1AsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.miscChargeAmount1);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setMiscChargeAmount1(String miscChargeAmount1) {
            this.miscChargeAmount1 = miscChargeAmount1;
        }

        public String getMiscChargeAmount2() {
            return this.miscChargeAmount2;
        }

        public double getMiscChargeAmount2AsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.miscChargeAmount2);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setMiscChargeAmount2(String miscChargeAmount2) {
            this.miscChargeAmount2 = miscChargeAmount2;
        }

        public String getNumberOfPassengers() {
            return this.numberOfPassengers;
        }

        public void setNumberOfPassengers(String numberOfPassengers) {
            this.numberOfPassengers = numberOfPassengers;
        }

        public String getOffHourSurcharge() {
            return this.offHourSurcharge;
        }

        public double getOffHourSurchargeAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.offHourSurcharge);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setOffHourSurcharge(String offHourSurcharge) {
            this.offHourSurcharge = offHourSurcharge;
        }

        public String getPickupAirline() {
            return this.pickupAirline;
        }

        public void setPickupAirline(String pickupAirline) {
            this.pickupAirline = pickupAirline;
        }

        public String getPickupAirportCode() {
            return this.pickupAirportCode;
        }

        public void setPickupAirportCode(String pickupAirportCode) {
            this.pickupAirportCode = pickupAirportCode;
        }

        public String getPickupCity() {
            return this.pickupCity;
        }

        public void setPickupCity(String pickupCity) {
            this.pickupCity = pickupCity;
        }

        public String getPickupCountryCode() {
            return this.pickupCountryCode;
        }

        public void setPickupCountryCode(String pickupCountryCode) {
            this.pickupCountryCode = pickupCountryCode;
        }

        public String getPickupCrossStreet() {
            return this.pickupCrossStreet;
        }

        public void setPickupCrossStreet(String pickupCrossStreet) {
            this.pickupCrossStreet = pickupCrossStreet;
        }

        public String getPickupDateTime() {
            return this.pickupDateTime;
        }

        public void setPickupDateTime(String pickupDateTime) {
            this.pickupDateTime = pickupDateTime;
        }

        /**
         * Passes the raw pickup text to PocketNetUtility.fromJson and returns its result. If that
         * call throws anything, the raw text is returned unchanged, so callers get either the
         * converted string or the original, and a null raw value that makes the converter throw
         * comes back as null.
         */
        public String getPickupDateTimeFormatted() {
            String v;
            try {
                v = PocketNetUtility.fromJson(getPickupDateTime());
            } catch (Exception e) {
                v = getPickupDateTime();
            }
            return v;
        }


        public String getPickupDirections() {
            return this.pickupDirections;
        }

        public void setPickupDirections(String pickupDirections) {
            this.pickupDirections = pickupDirections;
        }

        public String getPickupFlight() {
            return this.pickupFlight;
        }

        public void setPickupFlight(String pickupFlight) {
            this.pickupFlight = pickupFlight;
        }

        public String getPickupLandmark() {
            return this.pickupLandmark;
        }

        public void setPickupLandmark(String pickupLandmark) {
            this.pickupLandmark = pickupLandmark;
        }

        public String getPickupPlaceType() {
            return this.pickupPlaceType;
        }

        public void setPickupPlaceType(String pickupPlaceType) {
            this.pickupPlaceType = pickupPlaceType;
        }

        public String getPickupPoint() {
            return this.pickupPoint;
        }

        public void setPickupPoint(String pickupPoint) {
            this.pickupPoint = pickupPoint;
        }

        public String getPickupPostalCode() {
            return this.pickupPostalCode;
        }

        public void setPickupPostalCode(String pickupPostalCode) {
            this.pickupPostalCode = pickupPostalCode;
        }

        public String getPickupStateProvince() {
            return this.pickupStateProvince;
        }

        public void setPickupStateProvince(String pickupStateProvince) {
            this.pickupStateProvince = pickupStateProvince;
        }

        public String getPickupStreetAddress1() {
            return this.pickupStreetAddress1;
        }

        public void setPickupStreetAddress1(String pickupStreetAddress1) {
            this.pickupStreetAddress1 = pickupStreetAddress1;
        }

        public String getPickupStreetAddress2() {
            return this.pickupStreetAddress2;
        }

        public void setPickupStreetAddress2(String pickupStreetAddress2) {
            this.pickupStreetAddress2 = pickupStreetAddress2;
        }

        public String getPackageJob() {
            return this.packageJob;
        }

        public void setPackageJob(String packageJob) {
            this.packageJob = packageJob;
        }

        public String getParkingBilled() {
            return this.parkingBilled;
        }

        /**
         * One of the thirteen summed components; its override flag, isParkingOverRide, does not
         * change how this amount is read or summed.
         */
        public double getParkingBilledAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.parkingBilled);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setParkingBilled(String parkingBilled) {
            this.parkingBilled = parkingBilled;
        }

        public String getParkingOverRide() {
            return this.parkingOverRide;
        }


        /**
         * Same rule as isGratuityOverRide: false for null, true only for "Y" in either case.
         */
        public boolean isParkingOverRide() {
            return this.parkingOverRide != null && this.parkingOverRide.equalsIgnoreCase("Y");
        }

        public void setParkingOverRide(String parkingOverRide) {
            this.parkingOverRide = parkingOverRide;
        }

        public String getPassengerFirstName() {
            return this.passengerFirstName;
        }

        public void setPassengerFirstName(String passengerFirstName) {
            this.passengerFirstName = passengerFirstName;
        }

        public String getPassengerGender() {
            return this.passengerGender;
        }

        public void setPassengerGender(String passengerGender) {
            this.passengerGender = passengerGender;
        }

        public String getPassengerLastName() {
            return this.passengerLastName;
        }

        public void setPassengerLastName(String passengerLastName) {
            this.passengerLastName = passengerLastName;
        }

        public String getPassengerNotes() {
            return this.passengerNotes;
        }

        public void setPassengerNotes(String passengerNotes) {
            this.passengerNotes = passengerNotes;
        }

        public String getPaymentMethod() {
            return this.paymentMethod;
        }

        public void setPaymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public String getPickupPhoneNumber() {
            return this.pickupPhoneNumber;
        }

        public void setPickupPhoneNumber(String pickupPhoneNumber) {
            this.pickupPhoneNumber = pickupPhoneNumber;
        }

        public String getPreAuthorizationCode() {
            return this.preAuthorizationCode;
        }

        public void setPreAuthorizationCode(String preAuthorizationCode) {
            this.preAuthorizationCode = preAuthorizationCode;
        }

        public String getPreAuthorization() {
            return this.preAuthorization;
        }

        public void setPreAuthorization(String preAuthorization) {
            this.preAuthorization = preAuthorization;
        }

        public String getPricingMethod() {
            return this.pricingMethod;
        }

        public void setPricingMethod(String pricingMethod) {
            this.pricingMethod = pricingMethod;
        }

        public String getRequiresSignature() {
            return this.requiresSignature;
        }

        public void setRequiresSignature(String requiresSignature) {
            this.requiresSignature = requiresSignature;
        }

        public String getReservationNumber() {
            return this.reservationNumber;
        }

        public void setReservationNumber(String reservationNumber) {
            this.reservationNumber = reservationNumber;
        }

        public String getReservationType() {
            return this.reservationType;
        }

        public void setReservationType(String reservationType) {
            this.reservationType = reservationType;
        }

        public String getRunType() {
            return this.runType;
        }

        public void setRunType(String runType) {
            this.runType = runType;
        }

        public String getSpecialInstructions() {
            return this.specialInstructions;
        }

        public void setSpecialInstructions(String specialInstructions) {
            this.specialInstructions = specialInstructions;
        }

        public String getStcCharge() {
            return this.stcCharge;
        }

        /**
         * Summed into getCalculatedInvoiceTotal and overwritten by updateTripAmounts from
         * getStcCharge.
         */
        public double getStcChargeAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.stcCharge);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setStcCharge(String stcCharge) {
            this.stcCharge = stcCharge;
        }

        public String getStatus() {
            return this.status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStopChargeTotal() {
            return this.stopChargeTotal;
        }

        /**
         * updateTripAmounts fills this from the getter named getStopChgTotal, so the two sides use
         * different names for the same amount.
         */
        public double getStopChargeTotalAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.stopChargeTotal);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setStopChargeTotal(String stopChargeTotal) {
            this.stopChargeTotal = stopChargeTotal;
        }

        public List<Stop> getStops() {
            return this.stops;
        }

        public void setStops(List<Stop> stops) {
            this.stops = stops;
        }

        public String getSuppressTripCharges() {
            return this.suppressTripCharges;
        }

        public void setSuppressTripCharges(String suppressTripCharges) {
            this.suppressTripCharges = suppressTripCharges;
        }

        public String getSwipeCCFlag() {
            return this.swipeCCFlag;
        }

        public void setSwipeCCFlag(String swipeCCFlag) {
            this.swipeCCFlag = swipeCCFlag;
        }

        /**
         * True only when the text is exactly "1"; case folding has no effect on a digit, so "0",
         * "Y", "true" and " 1" with a space all give false.
         */
        public boolean isSwipeCCFlag() {
            return this.swipeCCFlag != null && this.swipeCCFlag.equalsIgnoreCase("1");
        }

        public String getTaxes() {
            return this.taxes;
        }

        public double getTaxesAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.taxes);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setTaxes(String taxes) {
            this.taxes = taxes;
        }

        public String getTollsBilled() {
            return this.tollsBilled;
        }

        public double getTollsBilledAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.tollsBilled);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setTollsBilled(String tollsBilled) {
            this.tollsBilled = tollsBilled;
        }

        public String getTollsOverRide() {
            return this.tollsOverRide;
        }

        /**
         * Same rule as the other override readers: null gives false, and only "Y" or "y" gives
         * true.
         */
        public boolean isTollsOverRide() {
            return this.tollsOverRide != null && this.tollsOverRide.equalsIgnoreCase("Y");
        }

        public void setTollsOverRide(String tollsOverRide) {
            this.tollsOverRide = tollsOverRide;
        }

        public String getUdfChgTotal() {
            return this.udfChgTotal;
        }

        /**
         * Summed as one figure; the individual udfs entries contribute nothing to the computed
         * total.
         */
        public double getUdfChgTotalAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.udfChgTotal);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setUdfChgTotal(String udfChgTotal) {
            this.udfChgTotal = udfChgTotal;
        }

        public List<UDF> getUdfs() {
            return this.udfs;
        }

        public void setUdfs(List<UDF> udfs) {
            this.udfs = udfs;
        }

        public String getVoucherRate() {
            return this.voucherRate;
        }

        public String getVehicleType() {
            return this.vehicleType;
        }

        public void setVehicleType(String vehicleType) {
            this.vehicleType = vehicleType;
        }

        public void setVoucherRate(String voucherRate) {
            this.voucherRate = voucherRate;
        }

        public String getWaitingChgTotal() {
            return this.waitingChgTotal;
        }

        /**
         * The last of the thirteen components in getCalculatedInvoiceTotal; updateTripAmounts sets
         * it just before the invoice total.
         */
        public double getWaitingChgTotalAsDouble() {
            double v = 0d;
            try {
                v = Double.parseDouble(this.waitingChgTotal);
            } catch (Exception e) {
                // missing or malformed values count as 0
            }
            return v;
        }

        public void setWaitingChgTotal(String waitingChgTotal) {
            this.waitingChgTotal = waitingChgTotal;
        }
    }

    /**
     * One user-defined field from the trip's "UDFs" array, with description, value and required
     * marker all kept as text.
     */
    public static class UDF implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("UDFDesc")
        private String udfDesc;

        @SerializedName("UDFRequired")
        private String udfRequired;

        @SerializedName("UDFValue")
        private String udfValue;

        public String getUdfDesc() {
            return this.udfDesc;
        }

        public void setUdfDesc(String udfDesc) {
            this.udfDesc = udfDesc;
        }

        public String getUdfValue() {
            return this.udfValue;
        }

        public void setUdfValue(String udfValue) {
            this.udfValue = udfValue;
        }

        /**
         * Raw text with no boolean reader, so callers decide which values mark the field as
         * required.
         */
        public String getUdfRequired() {
            return this.udfRequired;
        }

        public void setUdfRequired(String udfRequired) {
            this.udfRequired = udfRequired;
        }
    }

}
