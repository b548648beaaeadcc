/*
 * Wraps a nullable Envelope, which in turn wraps a nullable Request.
 */
package request

class RequestWrapper(@JvmField val envelopeModel: Envelope?) {
    class Envelope(@JvmField val request: Request?)
}
