package app.media.billing

import org.json.JSONObject

/** The price of a product bought once, from the store's product details JSON. */
class OneTimeOffer(json: JSONObject) {
    /**
     * getString throws JSONException when formattedPrice is missing.
     */
    val formattedPrice: String = json.getString("formattedPrice")
}
