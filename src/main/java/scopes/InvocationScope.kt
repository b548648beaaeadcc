/*
 * An interface with no members, used as a suspend block's receiver type.
 */
package scopes

interface InvocationScope
