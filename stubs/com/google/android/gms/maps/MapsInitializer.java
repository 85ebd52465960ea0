// Stand-in for Google Maps' MapsInitializer: nothing to load on this host.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static int initialize(Context context) {
        // Loads nothing and always returns 0, unlike Maps' initializer.
        return 0;
    }
}
