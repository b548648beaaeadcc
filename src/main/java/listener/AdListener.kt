package listener

/** Follows what happens to a shown ad. */
interface AdListener
