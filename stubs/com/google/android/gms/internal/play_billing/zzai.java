// Stands in for Google Play Billing's internal immutable list com.google.android.gms.internal.play_billing.zzai.
package com.google.android.gms.internal.play_billing;

import java.util.Collections;
import java.util.List;

public final class zzai {
    public static <E> List<E> zzk() {
        return Collections.emptyList();
    }
}
