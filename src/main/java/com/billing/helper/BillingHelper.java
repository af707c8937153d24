package com.billing.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.drasator.core.billing.inapp.model.SkuDetails;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Google Play in-app billing service (version 3): setup, inventory query, purchase
 * flow and consume. Purchases whose signature does not verify against the app's public key are
 * not counted. Results are delivered on the main thread.
 */
public class BillingHelper {
    /**
     * 0 and 3 come from the Play billing service; the negative codes are produced only by this
     * class.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_REMOTE_EXCEPTION = -1001;
    public static final int RESULT_BAD_RESPONSE = -1002;
    public static final int RESULT_VERIFICATION_FAILED = -1003;
    public static final int RESULT_USER_CANCELLED = -1005;

    private static final String TAG = "BillingHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryListener {
        void onQueryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private Context context;
    private String publicKey;
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * The async tasks run on the main thread, so their listeners run there, and so do their
     * blocking service calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Together with purchaseListener, this holds the one purchase flow in progress; a new flow
     * replaces it.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context keeps the bound service from holding an Activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /**
     * Binds the Play billing service. Returns false, and calls no listener, when it cannot be
     * bound.
     */
    public boolean startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null binder gives a null service, which is reported as billing unavailable.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "billing service unavailable"));
                    return;
                }
                try {
                    // 3 is the billing API version used by every call in this class.
                    int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onSetupFinished(new BillingResult(response, "setup: " + response));
                } catch (Exception e) {
                    listener.onSetupFinished(new BillingResult(RESULT_REMOTE_EXCEPTION, e.toString()));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later queries, purchases and consumes then report billing unavailable until the
                // service reconnects.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package keeps any other app from answering the
        // bind.
        intent.setPackage("com.android.vending");
        try {
            // true only means binding has started; the listener is called later from
            // onServiceConnected.
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.w(TAG, e);
            return false;
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryListener listener) {
        // Posted rather than run inline, so the listener is never called before this method
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                BillingResult result = queryInventory(inventory, querySkuDetails, moreSkus);
                listener.onQueryFinished(result, inventory);
            }
        });
    }

    private BillingResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
        if (service == null) {
            return new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "not set up");
        }
        try {
            // A null continuation token asks for the first page of owned purchases only.
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new BillingResult(response, "getPurchases: " + response);
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // data and signatures are parallel lists: entry i of one belongs to entry i of the
            // other.
            for (int i = 0; data != null && i < data.size(); i++) {
                // A purchase that fails verification is left out of the inventory rather than
                // reported as an error.
                if (verify(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "purchase signature does not verify: " + data.get(i));
                }
            }
            // SKU details are fetched only for moreSkus; without them the inventory holds
            // purchases only.
            if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
                response = details.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    // The listener still gets the inventory, so purchases added above survive a
                    // details failure.
                    return new BillingResult(response, "getSkuDetails: " + response);
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
            return new BillingResult(BILLING_RESPONSE_RESULT_OK, "inventory refreshed");
        } catch (Exception e) {
            return new BillingResult(RESULT_REMOTE_EXCEPTION, e.toString());
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        try {
            if (service == null) {
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "not set up"), null);
                return;
            }
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "getBuyIntent: " + response), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // Stored only once a buy intent exists, so a flow that fails to start does not replace
            // the pending one.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            // The result arrives in the activity's onActivityResult, which has to pass it on to
            // handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            listener.onPurchaseFinished(new BillingResult(RESULT_REMOTE_EXCEPTION, e.toString()), null);
        }
    }

    /**
     * Returns false when the result does not belong to the purchase flow started here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null listener means no flow is pending, or its result has already been handled.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // Cleared before calling the listener, so a repeated delivery of the same result is
        // ignored.
        purchaseListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELLED, "purchase cancelled"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as success.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // A success code without purchase data becomes RESULT_BAD_RESPONSE, so the listener
            // never sees success without a purchase.
            listener.onPurchaseFinished(new BillingResult(response == BILLING_RESPONSE_RESULT_OK
                    ? RESULT_BAD_RESPONSE : response, "purchase failed"), null);
        } else if (!verify(purchaseData, signature)) {
            listener.onPurchaseFinished(new BillingResult(RESULT_VERIFICATION_FAILED, "signature verification failed"), null);
        } else {
            try {
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "success"),
                        new Purchase(purchaseData, signature));
            } catch (Exception e) {
                // Reached when the purchase data is not a JSON object.
                listener.onPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, e.toString()), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // Checked inside the task, so a disconnect between posting and running is
                    // still seen.
                    int response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                    result = new BillingResult(response, "consume: " + response);
                } catch (Exception e) {
                    result = new BillingResult(RESULT_REMOTE_EXCEPTION, e.toString());
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * SHA1withRSA over the purchase data, with the app's Base64 X.509 public key.
     */
    private boolean verify(String purchaseData, String signature) {
        // With an empty public key, no purchase ever verifies.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signed bytes are the data string as received, so re-serialising the JSON would
            // make verification fail.
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, e);
            return false;
        }
    }
}
