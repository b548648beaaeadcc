package ads

/** Base of the holders that load one kind of ad for one ad unit. */
open class AdLoaderBase(val adUnitId: String)
