/*
 * Carries a single attempt limit, exposed to Java as a field.
 */
package retry

class RetryPolicy(@JvmField val maxAttempts: Int)
