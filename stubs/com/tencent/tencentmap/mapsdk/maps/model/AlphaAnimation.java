// Stand-in for the map SDK's marker AlphaAnimation, written from its callers in this repo: it only keeps its values.
package com.tencent.tencentmap.mapsdk.maps.model;

public class AlphaAnimation {
    public final float fromAlpha;
    public final float toAlpha;
    long duration;
    AnimationListener listener;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }
}
