// Stand-in for Google Play services ads (not served by any registry): only what the app calls.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
    /**
     * Drops the bundle, which the real class keeps for the request.
     */
    public AdMobExtras(Bundle extras) {}
}
