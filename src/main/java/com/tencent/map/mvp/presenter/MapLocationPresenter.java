/*
 * Fetches places for a location view and returns them on the main thread. getNearAddress and
 * searchAddress only build a query. load reads the server address, then requests and parses on the
 * network executor, and posts the list or a failure to the view. origin, set by setOriginLaLng,
 * centres keyword searches.
 */
package com.tencent.map.mvp.presenter;

import android.content.Context;

import com.tencent.base.base.BasePresenter;
import com.tencent.base.manager.AppExecutors;
import com.tencent.map.bean.MapLocationBean;
import com.tencent.map.mvp.view.MapLocationView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Places for the location chooser, from the map service's place search (POI) server at the setting
 * map.poiServerUrl: a page of the places near a point, or the places of a keyword nearest the origin.
 * Distances are from the point searched around.
 */
public class MapLocationPresenter extends BasePresenter<MapLocationView, Object> {
    private static final int PAGE_SIZE = 10;
    private static final int NEAR_RADIUS = 1000;
    private LatLng origin;

    @Override
    public Object createModel() {
        return null;
    }

    public void setOriginLaLng(LatLng latLng) {
        origin = latLng;
    }

    public void getNearAddress(Context context, LatLng latLng, int page, boolean fromMarker) {
        // With latitude 39.9, longitude 116.4 and page 2 the query is
        // boundary=nearby(39.9,116.4,1000)&page_index=2, a one-kilometre circle.
        load("boundary=nearby(" + latLng.latitude + "," + latLng.longitude + "," + NEAR_RADIUS + ")&page_index=" + page, false);
    }

    public void searchAddress(Context context, String keyword) {
        // Without an origin the search centres on 0,0, the boundary carries no radius, and only
        // the first page is fetched.
        LatLng center = origin != null ? origin : new LatLng(0, 0);
        load("boundary=nearby(" + center.latitude + "," + center.longitude + ")&page_index=1&keyword=" + URLEncoder.encode(keyword), true);
    }

    private void load(String query, boolean search) {
        // The property is read on the calling thread for each request, so a change affects only
        // later requests.
        String server = System.getProperty("map.poiServerUrl");
        AppExecutors.getInstance().networkIO().execute(() -> {
            List<MapLocationBean> list = new ArrayList<>();
            String error = null;
            // code stays -1 when the failure comes before a reply is parsed, as with a missing
            // server or a network error.
            int code = -1;
            try {
                if (server == null) {
                    throw new IllegalStateException("no map.poiServerUrl");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(server + "/ws/place/v1/search?page_size=" + PAGE_SIZE + "&" + query).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    code = reply.getInt("status");
                    // A non-zero status becomes a failure that carries that status and the reply's
                    // message.
                    if (code != 0) {
                        throw new IllegalStateException(reply.optString("message"));
                    }
                    JSONArray data = reply.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject place = data.getJSONObject(i);
                        MapLocationBean bean = new MapLocationBean();
                        bean.name = place.getString("title");
                        bean.address = place.optString("address");
                        bean.latitude = place.getJSONObject("location").getDouble("lat");
                        bean.longitude = place.getJSONObject("location").getDouble("lng");
                        // optLong gives 0 when _distance is absent, so the text is 0m; a distance
                        // of 352.7 becomes 352m.
                        bean.distance = place.optLong("_distance") + "m";
                        list.add(bean);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any exception ends here, JSON errors included; String.valueOf turns a null
                // message into the text null, so the failure branch below still runs.
                error = String.valueOf(e.getMessage());
            }
            // The lambda needs effectively final copies, because error and code are reassigned
            // above.
            String message = error;
            int status = code;
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (view == null) {
                    return;
                }
                if (message != null) {
                    view.onFailure(status, message);
                } else if (search) {
                    view.searchSuccess(list);
                } else {
                    view.loadSuccess(list);
                }
            });
        });
    }
}
