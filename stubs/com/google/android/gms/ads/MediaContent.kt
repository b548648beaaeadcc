// Stands in for the Google Mobile Ads SDK's MediaContent: the video or image of a native ad.
package com.google.android.gms.ads

interface MediaContent
