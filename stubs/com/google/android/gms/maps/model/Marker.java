// Stand-in for Google Maps' Marker: a point that the stand-in map keeps and draws.
package com.google.android.gms.maps.model;

public class Marker {
    private final Runnable onChange;
    private LatLng position;
    private final BitmapDescriptor icon;
    /**
     * Title and icon are fixed here, while Google Maps' Marker can change them with setTitle and
     * setIcon.
     */
    private final String title;
    private float rotation;
    private boolean visible = true;
    private boolean removed;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
