// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase: a purchase record read from its
// JSON ("productId" or "productIds", "purchaseState", "purchaseToken", "acknowledged") with its signature.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final List<String> products = new ArrayList<>();
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject json = new JSONObject(originalJson);
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) for (int i = 0; i < ids.length(); i++) products.add(ids.getString(i));
        else if (json.has("productId")) products.add(json.getString("productId"));
        // The JSON number is returned unchanged, and a missing one reads as UNSPECIFIED_STATE; the
        // library instead maps JSON 4 to PENDING and every other value to PURCHASED.
        purchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        purchaseToken = json.optString("purchaseToken");
        acknowledged = json.optBoolean("acknowledged");
    }

    public List<String> getProducts() { return products; }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public int getPurchaseState() { return purchaseState; }

    public String getPurchaseToken() { return purchaseToken; }

    public boolean isAcknowledged() { return acknowledged; }
}
