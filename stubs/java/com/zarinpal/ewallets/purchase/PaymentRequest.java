/* Part of the stand-in for the ZarinPal payment gateway library (see ZarinPal): the payment asked for. */
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {

    private String merchantID, description, callbackURL, mobile;
    private long amount;

    /**
     * This stub stores the merchant ID but never reads it, unlike the library, which sends it to
     * the gateway with the request.
     */
    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
