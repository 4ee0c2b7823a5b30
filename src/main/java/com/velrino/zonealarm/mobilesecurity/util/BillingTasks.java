/*
 * Runs two Google Play In-app Billing (API version 3) subscription operations off the main thread
 * with AsyncTask. One fetches a buy intent for a single SKU and launches the Play purchase screen.
 * The other lists the user's owned subscriptions and passes each valid one to ActivationManager
 * for activation. Each task makes the remote service call in doInBackground, then reads
 * RESPONSE_CODE from the returned Bundle in onPostExecute, on the main thread, and turns it into a
 * UI step or a localized message. Both need an already bound IInAppBillingService and report
 * outcomes only through the callback given to their constructor.
 */
package com.velrino.zonealarm.mobilesecurity.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.PurchaseRecord;
import com.velrino.zonealarm.mobilesecurity.activation.ActivationManager;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ErrorCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.MessageCallback;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import ru.megafon.antivzlom.R;

public class BillingTasks {

    /**
     * Must be executed with exactly one string, the subscription SKU; the purchase outcome itself
     * returns to the activity's onActivityResult under request code 1001, not to this task.
     */
    public static class BuySubscriptionTask extends AsyncTask<String, Void, Bundle> {

        private final String encodedValue = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

        private IInAppBillingService billingService;
        private Activity activity;
        private ErrorCallback callback;

        /**
         * The activity supplies the package name for the billing calls and also receives the
         * purchase result; the callback receives only localized error strings.
         */
        public BuySubscriptionTask(Activity activity, IInAppBillingService billingService, ErrorCallback callback) {
            super();
            this.activity = activity;
            this.billingService = billingService;
            this.callback = callback;

        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Bundle doInBackground(String... params) {

            // Any other argument count yields a null Bundle, and onPostExecute then only logs it.
            if (params == null || params.length != 1){
                return null;
            }

            Bundle buyIntentBundle = null;
            try {
                // A fresh random UUID is sent as the developer payload of this purchase request.
                String nonce = UUID.randomUUID().toString();
                // The isBillingSupported response is only logged, and the buy intent is requested
                // whatever it returns.
                AppLogger.info("enabled: " + this.billingService.isBillingSupported(3, this.activity.getPackageName(), "subs"));

                // Retrieve buy intent from Billing Service
                buyIntentBundle = this.billingService.getBuyIntent(3, this.activity.getPackageName(), params[0], "subs", nonce);

            } catch (RemoteException e) {
                // A failed remote call leaves the Bundle null, so onPostExecute only writes a log
                // line.
                AppLogger.error(e.getMessage(), e);
            }

            return buyIntentBundle;

        }


        @Override
        protected void onPostExecute(Bundle bundle) {
            super.onPostExecute(bundle);

            AppLogger.info("onPostExecute");
            if (bundle != null) {
                // Only code 0 comes with a usable BUY_INTENT; every other code is mapped to a
                // message or ignored below.
                int resultCode = bundle.getInt("RESPONSE_CODE");
                PendingIntent pending = bundle.getParcelable("BUY_INTENT");

                switch (resultCode){
                    case 0: // OK
                        try {
                            AppLogger.info("Calling activity....");
                            // The three zero arguments (flags mask, flag values, extra flags)
                            // leave the fill-in intent unchanged; 1001 is the request code the
                            // activity must match in onActivityResult.
                            this.activity.startIntentSenderForResult(pending.getIntentSender(),
                                    1001, new Intent(), new Integer(0), new Integer(0), new Integer(0));
                        } catch (IntentSender.SendIntentException e) {
                            AppLogger.error(e.getMessage(), e);
                        }
                        break;
                    // Cancellation by the user is silent: the callback is not called.
                    case 1: // Canceled
                        break;
                    case 2: // error connecting to google billing
                        this.callback.onError(this.activity.getString(R.string.subscription_check_internet));
                        break;
                    case 3: // unsupported billing version
                        this.callback.onError(this.activity.getString(R.string.subscription_play_store_check));
                        break;
                    case 7: // Item already owned
                        this.callback.onError(this.activity.getString(R.string.subscription_previously_purchased));
                        break;
                    // Any other code, for example 4 or 5, maps to the general error string.
                    default:
                        this.callback.onError(this.activity.getString(R.string.subscription_general_error));

                }



            }else{
                AppLogger.info("Buy intenet is null...");

            }
        }
    }

    /**
     * Restores subscriptions by fetching the owned list once and trying to activate each valid
     * purchase. The callback may get onComplete once per successful activation, or messages for
     * failures and empty results.
     */
    public static class RestorePurchasesTask extends AsyncTask<Void, Void, Bundle> {

        private Context context;
        private  IInAppBillingService billingService;
        private MessageCallback callback;
        private Tracker analyticsTracker;

        public RestorePurchasesTask(Context context, IInAppBillingService billingService, Tracker analyticsTracker, MessageCallback callback) {
            super();
            this.context = context;
            this.billingService = billingService;
            this.callback = callback;
            this.analyticsTracker = analyticsTracker;

        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Bundle doInBackground(Void... params) {

            AppLogger.info("RestorePurchases - doInBackground");
            Bundle ownedItems = null;
            try {
                // Passing null as the continuation token requests only the first page of owned
                // subscriptions.
                ownedItems = this.billingService.getPurchases(3, context.getPackageName(), "subs", null);
            } catch (RemoteException e) {
                AppLogger.error(e.getMessage(), e);
            }

            return ownedItems;

        }


        @Override
        protected void onPostExecute(Bundle ownedItems) {
            super.onPostExecute(ownedItems);

            AppLogger.info("RestorePurchases - onPostExecute");


            if (ownedItems != null){
                int response = ownedItems.getInt("RESPONSE_CODE");
                switch (response){
                    case 0:  // OK

                        AppLogger.info("BILLING_RESPONSE_RESULT_OK");

                        // Split response into:
                        // SKUs list, data list, signatures list
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The loop bound comes from the purchase data list, while the guard below
                        // checks the SKU list; the SKU, data and signature lists are read index by
                        // index as parallel lists.
                        final int purchases = purchaseDataList != null ? purchaseDataList.size() : 0;
                        // failCount is shared by all activation callbacks, and the no-purchases
                        // message appears only when onError has fired count times. Example: with 2
                        // purchases, the first onError makes it 1 and the second makes it 2, which
                        // shows the message once.
                        final AtomicInteger failCount = new AtomicInteger(0);
                        final int count = purchases;
                        // loop all purchases from google
                        if (ownedSkus != null && ownedSkus.size() != 0) {
                            for (int i = 0; i < purchases; i++) {
                                String sku = null;
                                sku = purchaseDataList.get(i);
                                // Each data entry is a JSON purchase string; it is parsed and then
                                // paired with the signature at the same index and with this
                                // device's id.
                                JsonObject jsonObject = new JsonParser().parse(sku).getAsJsonObject();

                                String receipt_token = signatureList.get(i);
                                AppLogger.verbose("SKU: " + ownedSkus.get(i) );
                                AppLogger.verbose("purchaseData received");
                                AppLogger.verbose("signature: " + receipt_token );

                                // Create purchase record
                                final PurchaseRecord purchaseRecord = new PurchaseRecord(jsonObject, receipt_token, DeviceIdProvider.getDeviceId(this.context));

                                // check if purchase is valid and give feedback to user
                                // in case of invalid purchase data from google, message will be displayed
                                if (purchaseRecord.isFailed() == true) {
                                    AppLogger.warn("Failed to restore purchases - failed to retrieve info from Google Play");
                                    callback.showMessage(this.context.getResources().getString(R.string.subscription_general_error), false);
                                    continue;
                                }

                                // given valid purchase record, trigger activation attempt
                                if (i == 0){
                                    AnalyticsRegistry.getInstance().setState(2, true);
                                }
                                // Activation completes asynchronously, so callbacks for several
                                // purchases can arrive in any order after this loop has finished.
                                ActivationManager.getInstance().signUpWithPurchaseToken(true, purchaseRecord, new ActivationCallback2() {
                                    @Override
                                    public void onSuccess() {
                                        AppLogger.info("On success !!!");
                                        callback.onComplete();
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        AppLogger.info("onFail :((((");
                                        if (failCount.incrementAndGet() == count) {
                                            callback.showMessage(RestorePurchasesTask.this.context.getString(R.string.subscription_no_purchases_found), true);
                                        }
                                    }
                                }, this.analyticsTracker);

                            }

                        } else {
                            AppLogger.info("Nothing to restore");

                            // check if there are any purchases. If not, display message to customer
                            callback.showMessage(this.context.getResources().getString(R.string.subscription_no_purchases_found), false);

                        }


                            final String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                        break;
                    case 1:  // USER_CANCELED
                        AppLogger.info("BILLING_RESPONSE_RESULT_USER_CANCELED");
                        // Cancellation passes no text, so the callback receives only the flag.
                        this.callback.showMessage(null, false);
                        break;
                    case 2:  // SERVICE_UNAVAILABLE
                        AppLogger.info("BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE");
                        this.callback.showMessage(this.context.getResources().getString(R.string.subscription_check_internet), false);
                        break;
                    case 3:  //  BILLING_UNAVAILABLE
                        AppLogger.info("BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
                        this.callback.showMessage(this.context.getResources().getString(R.string.subscription_play_store_check), false);
                        break;
                    default:
                        this.callback.showMessage(this.context.getResources().getString(R.string.subscription_general_error), false);
                        break;

                }
            }else{
                // A null Bundle comes from a RemoteException in doInBackground, and the callback
                // is not told.
                AppLogger.info("ownedItems is null");
            }
        }
    }


}
