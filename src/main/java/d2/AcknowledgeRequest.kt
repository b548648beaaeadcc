package d2

/** Asks the billing service to acknowledge the purchase with this token. */
class AcknowledgeRequest(@JvmField val purchaseToken: String)
