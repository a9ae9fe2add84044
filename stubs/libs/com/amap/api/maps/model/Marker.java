// Stand-in for the AMap map SDK: a marker on an AMap. Pinned to a screen pixel (setPositionByPixels), its
// position follows the camera.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;

import java.util.List;

public class Marker {
    private final AMap map;
    private final List<Marker> owner;
    private LatLng position;
    private Point pixel;
    /**
     * Title, snippet, icon and anchor are fixed at creation here, while the SDK's Marker can
     * change them later with setTitle, setSnippet, setIcon and setAnchor.
     */
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private float zIndex;
    private float rotation;
    private boolean visible = true;
    private boolean clickable = true;
    private boolean infoWindowEnable;

    public Marker(AMap map, List<Marker> owner, MarkerOptions options) {
        this.map = map;
        this.owner = owner;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        infoWindowEnable = options.isInfoWindowEnable();
    }

    public LatLng getPosition() {
        return pixel != null ? map.getProjection().fromScreenLocation(pixel) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixel = null;
    }

    public void setPositionByPixels(int x, int y) {
        pixel = new Point(x, y);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setInfoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
    }

    public void remove() {
        owner.remove(this);
    }
}
