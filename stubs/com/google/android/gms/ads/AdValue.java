// Stand-in for the Google Mobile Ads SDK's AdValue (not served here). Written from this app's
// callers; it only lets the code run. forUnitId is the stand-in's own rule for the value a paid
// event carries.
package com.google.android.gms.ads;

/**
 * The money an ad earned, in micros of the currency.
 */
public final class AdValue {

    /** Precision type of every value the stand-in reports. */
    public static final int PRECISION_ESTIMATED = 1;

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    /**
     * The value a paid event reports for an ad of this unit: 1000 micros per character of the
     * unit id, in USD, estimated.
     */
    public static AdValue forUnitId(String unitId) {
        return new AdValue(PRECISION_ESTIMATED, "USD", 1000L * unitId.length());
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    @Override
    public String toString() {
        return "AdValue(" + valueMicros + " " + currencyCode + ", precision " + precisionType + ")";
    }
}
