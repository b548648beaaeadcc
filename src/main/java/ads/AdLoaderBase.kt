/*
 * Base of the ad loaders, which hold the ad unit id they load.
 */
package ads

abstract class AdLoaderBase(@JvmField val adUnitId: String)
