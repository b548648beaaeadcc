/*
 * A memberless interface; blocks receive arrays of its implementers.
 */
package scopes

interface ScopeElement
