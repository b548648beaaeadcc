package extensions

import android.content.ClipboardManager
import android.content.Context

/** The text of the clipboard's first item, null when the clipboard holds none. */
fun Context.getClipboardText(): CharSequence? {
    val clip = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
    if (clip == null || clip.itemCount == 0) return null
    // An item's text may be null, e.g. for an item holding only a URI or an intent.
    return clip.getItemAt(0).text
}
