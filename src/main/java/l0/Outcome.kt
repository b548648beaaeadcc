package l0

import billing.ResultStatus

/** A checked billing response: its result, and the event code logged when it is an error. */
class Outcome(@JvmField val result: ResultStatus, @JvmField val code: Int)
