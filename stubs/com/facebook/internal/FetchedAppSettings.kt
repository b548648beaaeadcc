// Stands in for the Facebook SDK's FetchedAppSettings: whether codeless events are enabled.
package com.facebook.internal

class FetchedAppSettings(@JvmField val codelessEventsEnabled: Boolean)
