/*
 * Holds the map state sent by the page, with numbers and flags alike as strings, and has no
 * callback field.
 */
package com.tencent.map.bean;

/**
 * Argument of setMapContextState.
 */
public class JsMapContextStateBean {
    public String mapId;
    public String latitude;
    public String longitude;
    public String rotate;
    public String skew;
    public String scale;
    public String enablezoom;
    public String enablescroll;
    public String enablerotate;
    public String enableoverlooking;
}
