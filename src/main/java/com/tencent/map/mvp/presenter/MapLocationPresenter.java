package com.tencent.map.mvp.presenter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.tencent.base.base.BasePresenter;
import com.tencent.base.manager.AppExecutors;
import com.tencent.map.bean.MapLocationBean;
import com.tencent.map.mvp.view.MapLocationView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Places for the location chooser, from the system Geocoder (one page: later pages are empty). Near a
 * point without any geocoded place, the point itself is the one place. Distances are from the origin.
 */
public class MapLocationPresenter extends BasePresenter<MapLocationView, Object> {
    private static final int PAGE_SIZE = 10;
    private LatLng origin;

    @Override
    public Object createModel() {
        return null;
    }

    public void setOriginLaLng(LatLng latLng) {
        origin = latLng;
    }

    public void getNearAddress(Context context, LatLng latLng, int page, boolean fromMarker) {
        load(context, latLng, null, page);
    }

    public void searchAddress(Context context, String keyword) {
        load(context, null, keyword, 1);
    }

    private void load(Context context, LatLng latLng, String keyword, int page) {
        Geocoder geocoder = new Geocoder(context);
        AppExecutors.getInstance().networkIO().execute(() -> {
            List<MapLocationBean> list = new ArrayList<>();
            String error = null;
            try {
                if (page == 1 && Geocoder.isPresent()) {
                    List<Address> addresses = keyword == null ? geocoder.getFromLocation(latLng.latitude, latLng.longitude, PAGE_SIZE) : geocoder.getFromLocationName(keyword, PAGE_SIZE);
                    for (Address address : addresses == null ? new ArrayList<Address>() : addresses) {
                        if (address.hasLatitude() && address.hasLongitude()) {
                            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                            list.add(bean(address.getFeatureName() != null ? address.getFeatureName() : line, line, address.getLatitude(), address.getLongitude()));
                        }
                    }
                }
            } catch (IOException e) {
                error = String.valueOf(e.getMessage());
            }
            if (page == 1 && keyword == null && list.isEmpty() && error == null) {
                list.add(bean(latLng.latitude + "," + latLng.longitude, "", latLng.latitude, latLng.longitude));
            }
            String message = error;
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (view == null) {
                    return;
                }
                if (message != null) {
                    view.onFailure(-1, message);
                } else if (keyword != null) {
                    view.searchSuccess(list);
                } else {
                    view.loadSuccess(list);
                }
            });
        });
    }

    private MapLocationBean bean(String name, String address, double latitude, double longitude) {
        MapLocationBean bean = new MapLocationBean();
        bean.name = name;
        bean.address = address;
        bean.latitude = latitude;
        bean.longitude = longitude;
        bean.distance = "";
        if (origin != null) {
            float[] results = new float[1];
            Location.distanceBetween(origin.latitude, origin.longitude, latitude, longitude, results);
            bean.distance = Math.round(results[0]) + "m";
        }
        return bean;
    }
}
