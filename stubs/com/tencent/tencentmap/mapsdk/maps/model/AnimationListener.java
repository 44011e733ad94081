// Stand-in for the map SDK's marker AnimationListener, written from its callers in this repo.
package com.tencent.tencentmap.mapsdk.maps.model;

public interface AnimationListener {
    void onAnimationStart();

    void onAnimationEnd();
}
