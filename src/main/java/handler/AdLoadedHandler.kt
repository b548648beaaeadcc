/*
 * Declares an empty interface that has no methods to implement.
 */
package handler

interface AdLoadedHandler
