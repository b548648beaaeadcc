package app.ui.list

import app.language.LanguageItem

/** Rows of the language list that hold ads instead of a language. */
object SpecialLanguages {
    /**
     * The list places these among the languages wherever an ad goes.
     */
    val nativeAdItem = LanguageItem("native_ad")
    val adContainerItem = LanguageItem("ad_container")
}
