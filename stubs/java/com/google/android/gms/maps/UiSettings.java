// Stand-in for Google Maps Android API: UiSettings, which only keeps the flags set on it.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true, myLocationButtonEnabled = true, tiltGesturesEnabled = true;

    /**
     * Only stored here; the real setter changes the map's controls.
     */
    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }

    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }

    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }
}
