// Stand-in for the Google Play Billing library (a billing service, not rebuilt here). Java, because
// the app reads the result both as .responseCode and as .getResponseCode().
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
