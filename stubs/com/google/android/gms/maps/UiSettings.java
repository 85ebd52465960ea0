// Stand-in for Google Maps' UiSettings.
package com.google.android.gms.maps;

public class UiSettings {
    boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
