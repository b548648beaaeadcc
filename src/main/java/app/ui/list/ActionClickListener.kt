/*
 * Handles a click according to operation: 0 and 1 select a language row in a LanguageAdapter,
 * while any other code opens the URL in data through the LinkHolder's context.
 */
package app.ui.list

import android.content.Intent
import android.net.Uri
import android.view.View
import app.link.LinkHolder

class ActionClickListener(val operation: Int, val target: Any, val data: Any) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (operation) {
            0, 1 -> {
                val adapter = target as LanguageAdapter
                val holder = data as LanguageViewHolder
                adapter.selectedLanguage = adapter.getLanguageCode(holder.bindingAdapterPosition)
                // Rebinds every row so the old selection's radio button clears and the new one is
                // checked.
                adapter.notifyDataSetChanged()
            }

            else -> {
                val link = target as LinkHolder
                val url = data as String

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                val context = link.view.context
                // Only open the link when some app can handle it
                if (context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
                    context.startActivity(intent)
                }
            }
        }
    }
}
