// Stands in for Twitter Kit's TwitterCore.
package com.twitter.sdk.android.core;

public class j_2 {
}
