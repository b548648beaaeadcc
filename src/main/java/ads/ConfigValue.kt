package ads

/** One loaded ad slot: an SDK native ad or a ready view. */
class ConfigValue(val ad: Any?)
