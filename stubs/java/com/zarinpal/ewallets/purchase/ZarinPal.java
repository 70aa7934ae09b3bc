/*
 * Stand-in for the ZarinPal payment gateway library, a billing service that is not rebuilt here.
 * startPayment hands back an Intent that opens the gateway's page for the request, whose return
 * address is the request's callback URL. verificationPayment answers unpaid: only a test's own call
 * to setPaidForTest makes it answer paid, and then only for a return that says Status=OK for the
 * last request's authority.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Random;

public class ZarinPal {

    private static final Random RANDOM = new Random();
    private static PaymentRequest lastRequest;
    private static String lastAuthority;
    private static boolean paid;

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    /** For tests only: whether the gateway reports the next returns as paid. */
    public static void setPaidForTest(boolean paid) {
        ZarinPal.paid = paid;
    }

    public void startPayment(PaymentRequest paymentRequest, OnCallbackRequestPaymentListener listener) {
        lastRequest = paymentRequest;
        lastAuthority = String.format("%036d", Math.abs(RANDOM.nextLong()));
        Uri gateway = Uri.parse("https://gateway.example/pay/" + lastAuthority).buildUpon()
                .appendQueryParameter("callback", paymentRequest.getCallbackURL()).build();
        listener.onCallbackResultPaymentRequest(100, lastAuthority, gateway, new Intent(Intent.ACTION_VIEW, gateway));
    }

    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        boolean success = paid && lastAuthority != null
                && lastAuthority.equals(uri.getQueryParameter("Authority"))
                && "OK".equals(uri.getQueryParameter("Status"));
        String refID = success ? String.valueOf(100000000 + RANDOM.nextInt(900000000)) : null;
        listener.onCallbackResultVerificationPayment(success, refID, lastRequest);
    }
}
