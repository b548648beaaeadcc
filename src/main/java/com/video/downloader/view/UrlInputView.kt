package com.video.downloader.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The link input; its context menu's paste goes to the paste listener when one is set. */
class UrlInputView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    private var onPaste: (() -> Unit)? = null

    fun setOnPasteClickListener(listener: () -> Unit) {
        onPaste = listener
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        val listener = onPaste
        // Other menu items, and paste while no listener is set, keep the standard behaviour.
        if (id != android.R.id.paste || listener == null) return super.onTextContextMenuItem(id)
        listener()
        // Returning true marks the item as handled, so the field does not paste by itself.
        return true
    }
}
