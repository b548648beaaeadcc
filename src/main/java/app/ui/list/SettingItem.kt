/*
 * Describes one settings row: its visibility, icon, texts, optional toggle state, listener and
 * expanded flag.
 */
package app.ui.list

import app.settings.SettingActionListener

class SettingItem(
    val visible: Boolean,
    val icon: Int?,
    val title: String,
    val desc: String?,
    var checked: Boolean?,
    val listener: SettingActionListener?,
    var expand: Boolean
)
