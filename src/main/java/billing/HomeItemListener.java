package billing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.billing.OneTimeOffer;
import app.media.billing.SubscriptionOffer;

/** The details of one product, parsed from the JSON the billing service sends. */
public final class HomeItemListener {
    private final JSONObject parsedJson;
    public final String productId;
    /** The base plans and offers of a subscription; empty for a one-time product. */
    public final List<SubscriptionOffer> subscriptionOffers = new ArrayList<>();

    public HomeItemListener(String json) throws JSONException {
        // Malformed JSON throws JSONException here. A missing productId does not throw.
        parsedJson = new JSONObject(json);
        productId = parsedJson.optString("productId");
        JSONArray offers = parsedJson.optJSONArray("subscriptionOfferDetails");
        // A missing offers array leaves the list empty. An entry that is not an object throws
        // JSONException.
        for (int index = 0; offers != null && index < offers.length(); index++) {
            subscriptionOffers.add(new SubscriptionOffer(offers.getJSONObject(index)));
        }
    }

    /** The price of a one-time product, null for a subscription. */
    public OneTimeOffer oneTimeOffer() {
        // The offer is parsed on every call, so each call returns a new OneTimeOffer.
        JSONObject offer = parsedJson.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimeOffer(offer);
    }

    @Override
    public String toString() {
        return "ProductDetails{parsedJson=" + parsedJson + "}";
    }
}
