// Stand-in for Google Maps Android API: Polyline, a line kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() { return options.getPoints(); }

    public float getWidth() { return options.getWidth(); }

    public int getColor() { return options.getColor(); }
}
