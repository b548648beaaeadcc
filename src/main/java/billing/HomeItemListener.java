package billing;

import org.json.JSONException;
import org.json.JSONObject;

/** The details of one product, parsed from the JSON the billing service sends. */
public final class HomeItemListener {
    private final JSONObject parsedJson;

    public HomeItemListener(String json) throws JSONException {
        parsedJson = new JSONObject(json);
    }

    @Override
    public String toString() {
        return "ProductDetails{parsedJson=" + parsedJson + "}";
    }
}
