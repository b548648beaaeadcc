package ads

/** The request a holder sends for its ad. */
class AdRequest
