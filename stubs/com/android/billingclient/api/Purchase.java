// Stands in for Google Play Billing's com.android.billingclient.api.Purchase (a purchase as the Play Store reports it).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject parsedJson;

    /**
     * Unlike Play Billing's class, which keeps it, this stub drops the signature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    /** The purchase token. */
    public String b() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }
}
