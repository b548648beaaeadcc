package app.link

import android.view.View

/** A view that opens a link when clicked. */
class LinkHolder(val view: View)
