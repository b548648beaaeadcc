package app.media.billing

import org.json.JSONArray
import org.json.JSONObject

/** A base plan or offer of a subscription, from the store's product details JSON. */
class SubscriptionOffer(json: JSONObject) {
    /**
     * Throws JSONException when pricingPhases is absent.
     */
    val pricingPhases = PricingPhases(json.getJSONArray("pricingPhases"))
}

class PricingPhases(array: JSONArray) {
    /** In billing order, e.g. a free trial before the yearly price. */
    val phases = (0 until array.length()).map { PricingPhase(array.getJSONObject(it)) }
}

/**
 * Each field throws JSONException when missing. priceAmountMicros counts millionths: 4990000 is
 * 4.99.
 */
class PricingPhase(json: JSONObject) {
    /** 0 for a free trial. */
    val priceAmountMicros = json.getLong("priceAmountMicros")
    /** An ISO 8601 period: P3D, P1M, P1Y. */
    val billingPeriod: String = json.getString("billingPeriod")
    val formattedPrice: String = json.getString("formattedPrice")
}
