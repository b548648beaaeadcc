package json

import org.json.JSONObject

object JsonUtils {
    /** The object's top-level values by key. */
    fun toMap(json: JSONObject): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // Only top-level keys are read; nested objects and arrays stay as JSONObject and JSONArray
        // values.
        for (key in json.keys()) map[key] = json.get(key)
        return map
    }
}
