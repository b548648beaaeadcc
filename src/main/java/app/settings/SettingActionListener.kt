package app.settings

/** What a settings row does when its switch changes or the row is tapped. */
interface SettingActionListener {
    /**
     * Both methods are called on every row. An implementation ignores what it does not handle.
     */
    fun onCheckedChange(position: Int, checked: Boolean)

    fun onItemClick()
}
