package app.language

/** A language row by its ISO 639-1 code. */
data class LanguageItem(val code: String)
