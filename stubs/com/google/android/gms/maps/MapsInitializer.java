// Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps). The stand-in map needs
// no set-up, so this always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
