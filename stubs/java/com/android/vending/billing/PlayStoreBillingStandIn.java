// Stand-in for the Play Store's billing service (the binder behind the action
// com.android.vending.billing.InAppBillingService.BIND). It answers unpaid: it owns no purchase, and
// its buy intent opens a purchase screen that never pays. Only a test's own addPurchase call gives it
// a purchase. Tests and the start command hand it to bindService (Robolectric's ShadowApplication).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> purchaseData = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    public PlayStoreBillingStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: the account now owns this purchase. */
    public void addPurchase(String sku, String purchaseJson, String signature) {
        skus.add(sku);
        purchaseData.add(purchaseJson);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("subs".equals(type) || "inapp".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        int supported = isBillingSupported(apiVersion, packageName, type);
        if (supported != 0 || sku == null) {
            result.putInt("RESPONSE_CODE", supported != 0 ? supported : 5);
        } else if (skus.contains(sku)) {
            result.putInt("RESPONSE_CODE", 7);
        } else {
            Intent purchase = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
                    .putExtra("sku", sku).putExtra("packageName", packageName);
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        int supported = isBillingSupported(apiVersion, packageName, type);
        result.putInt("RESPONSE_CODE", supported);
        if (supported == 0) {
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        }
        return result;
    }
}
