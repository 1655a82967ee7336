// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient. There is no store here:
// it connects at once, knows no products and no purchases, and a billing flow ends as closed by the user.
// Only a test's own call may fill storeProducts / storePurchases; a listed purchase is then delivered by
// the billing flow for its product and returned by queries.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final List<ProductDetails> storeProducts = Collections.synchronizedList(new ArrayList<>());
    public static final List<Purchase> storePurchases = Collections.synchronizedList(new ArrayList<>());

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    private final PurchasesUpdatedListener listener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public boolean isReady() { return connectionState == ConnectionState.CONNECTED; }

    public int getConnectionState() { return connectionState; }

    /**
     * Answers on the calling thread before returning, with no service to bind, whereas Play
     * Billing reports setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        if (connectionState == ConnectionState.CLOSED) {
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "client is closed"));
            return;
        }
        connectionState = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() { connectionState = ConnectionState.CLOSED; }

    /**
     * The feature name is ignored: once connected, every feature counts as supported.
     */
    public BillingResult isFeatureSupported(String feature) {
        return isReady() ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    /**
     * Answers OK even when not connected, where Play Billing reports SERVICE_DISCONNECTED.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (storeProducts) {
            for (ProductDetails details : storeProducts)
                if (params.productIds.contains(details.getProductId())) found.add(details);
        }
        l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * The product type in the params is ignored, so every listed purchase comes back.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> owned;
        synchronized (storePurchases) { owned = new ArrayList<>(storePurchases); }
        l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    /**
     * The activity is ignored and no purchase screen opens; the listener hears the outcome before
     * this returns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        List<Purchase> bought = new ArrayList<>();
        synchronized (storePurchases) {
            for (Purchase purchase : storePurchases)
                if (purchase.getProducts().contains(params.productId)) bought.add(purchase);
        }
        if (bought.isEmpty())
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "closed by the user"), null);
        else
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Unlike Play Billing, there is no connection check; a matching token marks that purchase
     * acknowledged in the shared list.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        synchronized (storePurchases) {
            for (Purchase purchase : storePurchases)
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                    return;
                }
        }
        l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase"));
    }
}
