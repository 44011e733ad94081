// Stand-in for the map SDK's Marker, written from its callers in this repo: it keeps its options; nothing is drawn.
package com.tencent.tencentmap.mapsdk.maps.model;

public class Marker {
    private final MarkerOptions options;
    private boolean fixingPointEnable;
    private int fixingX, fixingY;
    private AlphaAnimation animation;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public void setRotation(float rotation) {
        options.rotation = rotation;
    }

    public void setFixingPointEnable(boolean enable) {
        fixingPointEnable = enable;
    }

    /**
     * Only stored, and nothing here reads it, while the SDK keeps the marker at that screen point.
     */
    public void setFixingPoint(int x, int y) {
        fixingX = x;
        fixingY = y;
    }

    public void setAnimation(AlphaAnimation animation) {
        this.animation = animation;
    }

    /** Ends at once: there is no renderer to animate. */
    public void startAnimation() {
        if (animation != null && animation.listener != null) {
            animation.listener.onAnimationStart();
            animation.listener.onAnimationEnd();
        }
    }
}
