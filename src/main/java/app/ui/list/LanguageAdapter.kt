/*
 * Shows a list of languages, each with a flag, a localized title and a radio button, mixed with ad
 * rows marked by SpecialLanguages items. Each item maps to a view type, which picks the layout in
 * onCreateViewHolder and the binding in onBindViewHolder. selectedLanguage is shared state:
 * ActionClickListener sets it from a tapped row's position through getLanguageCode, and each
 * rebound language row then compares its own code with it.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.language.LanguageItem
import app.util.LocaleUtils
import com.all.social.video.downloader.R
import com.google.android.gms.ads.nativead.NativeAd

class LanguageAdapter(items: List<LanguageItem>, selectLanguageCode: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Copied into a new list, so later changes to the caller's list do not shift positions here.
     */
    val languages: ArrayList<LanguageItem> = ArrayList(items)
    var selectedLanguage: String

    /**
     * Falls back to en when the given code is longer than two characters or matches no item, so
     * both pt-BR and a code absent from items select en.
     */
    init {
        if (selectLanguageCode.length > 2) {
            selectedLanguage = "en"
        } else {
            if (items.find {
                    it.code == selectLanguageCode
                } == null) {
                selectedLanguage = "en"
            } else {
                selectedLanguage = selectLanguageCode
            }
        }
    }

    /**
     * Returns en for positions outside the list, including RecyclerView's NO_POSITION of -1, and
     * for ad rows, so a tap never selects an ad item's code.
     */
    fun getLanguageCode(position: Int): String {
        if (position < 0 || position >= languages.size) {
            return "en"
        }
        if (languages[position] == SpecialLanguages.nativeAdItem || languages[position] == SpecialLanguages.adContainerItem) {
            return "en"
        } else {
            return languages[position].code
        }
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    /**
     * View types are 0 for a language, 1 for a native ad and 2 for an ad container, and
     * onCreateViewHolder must use the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return when (languages[position]) {
            SpecialLanguages.nativeAdItem -> {
                1
            }

            SpecialLanguages.adContainerItem -> {
                2
            }

            else -> {
                0
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LanguageViewHolder) {
            val item = languages[position]

            // The title resource name is built from the code, so code fr reads language_fr_title.
            val title = LocaleUtils.languageText(
                holder.itemView.context, "language_" + item.code + "_title"
            )
            holder.languageName.text = title

            val isSelected = holder.adapter.selectedLanguage == item.code
            holder.checkBox.isChecked = isSelected

            // When no flag exists for the code, the English flag is shown instead.
            holder.flagIcon.setImageDrawable(
                LocaleUtils.flagDrawable(
                    holder.itemView.context, "flag_code_" + item.code
                ) ?: LocaleUtils.flagDrawable(
                    holder.itemView.context, "flag_code_en"
                )
            )
        }

        if (holder is NativeAdViewHolder) {
            // No native ad is available here, so the row shows the empty ad view
            val nativeAd = null as NativeAd?
            holder.adView.visibility = View.VISIBLE
            holder.adView.findViewById<ImageView>(R.id.ad_icon)
        }

        if (holder is AdContainerViewHolder) {
            // No native ad view is available here, so the container stays empty
            val nativeAdView = null as View?
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            1 -> {
                val adView =
                    inflater.inflate(R.layout.admob_native_ad_big_item, parent, false)
                NativeAdViewHolder(
                    this,
                    adView
                )
            }

            2 -> {
                AdContainerViewHolder(
                    this,
                    FrameLayout(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    })
            }

            else -> {
                val itemView = inflater.inflate(R.layout.language_list_item, parent, false)

                LanguageViewHolder(
                    this,
                    itemView
                )
            }
        }
    }
}
