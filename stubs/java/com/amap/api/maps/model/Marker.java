// Stand-in for AMap's Marker: a point added to the map. Nothing is drawn; the marker keeps what it was given.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private float alpha = 1.0f;
    // Set by setPositionByPixels: the marker then stays at this screen point while the map moves.
    private int pixelX = -1;
    private int pixelY = -1;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    // No title or snippet is ever set on a marker, so there is no info window to show.
    public void showInfoWindow() {
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setPositionByPixels(int x, int y) {
        pixelX = x;
        pixelY = y;
    }
}
