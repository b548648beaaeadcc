/*
 * Converts a settings JSONObject into SettingsData with the help of an OAuthSettingsHelper.
 */
package settings

import app.network.auth.OAuthSettingsHelper
import org.json.JSONObject

interface SettingsJsonParser {
    fun parseSettings(timeProvider: OAuthSettingsHelper, settingsJson: JSONObject): SettingsData
}
