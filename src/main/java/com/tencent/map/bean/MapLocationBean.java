package com.tencent.map.bean;

/**
 * A place of the location chooser; sent to the page as JSON without distance.
 */
public class MapLocationBean {
    public String name;
    public String address;
    /**
     * Display text such as 350m, built by the presenter.
     */
    public String distance;
    public double latitude;
    public double longitude;
}
