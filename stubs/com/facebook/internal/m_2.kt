// Stands in for the Facebook SDK's FetchedAppSettings: g = codeless events enabled.
package com.facebook.internal

class m_2(@JvmField val g: Boolean)
