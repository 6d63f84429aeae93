// Stand-in for Play Billing, which is not served here.
// Unpaid: a purchase flow ends USER_CANCELED. Only test code may set "paid".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean paid;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup finishes at once, on the caller's thread, unlike Play Billing, which connects to the
     * Play service asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    /**
     * Every non-empty SKU is found without any store lookup.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (!sku.isEmpty()) {
                found.add(new SkuDetails(sku));
            }
        }
        skuListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * No purchase screen appears, and the listener is called before this returns; Play Billing
     * reports after the user acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            return result(BillingResponseCode.OK);
        }
        try {
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("productId", params.skuDetails.sku)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("acknowledged", false).toString(), "");
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            return result(BillingResponseCode.OK);
        } catch (JSONException e) {
            return result(BillingResponseCode.ERROR);
        }
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        consumeListener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.purchaseToken);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Neither the listener nor pending-purchase support is checked, unlike Play Billing, which
         * throws without them.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
