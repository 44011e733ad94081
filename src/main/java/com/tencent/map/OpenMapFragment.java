/*
 * Shows one place on a map from fragment arguments (coordinates, zoom, name, address). It lets the
 * user zoom and show the device position, or hand the place to an external navigation app chosen
 * from a bottom dialog. onCreate reads the arguments and prepares a location request.
 * onViewCreated binds the views and gets the map. onActivityCreated relies on both: it applies the
 * zoom, registers this fragment as the map's location source and moves the camera to the passed
 * point. Fixes from TencentLocationManager reach onLocationChanged, which forwards one fix to the
 * map's listener and then stops updates. The lifecycle overrides forward each event to the
 * MapView.
 */
package com.tencent.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tencent.base.proxy.FragmentService;
import com.tencent.base.activity.TitleActivity;
import com.tencent.base.base.BaseFragment;
import com.tencent.base.listener.BottomDialogListener;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.ViewUtils;
import com.tencent.base.view.dialog.BottomDialog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * 打开内置地图页面
 */
@Route(path = "/map/OpenMapFragment")
public class OpenMapFragment extends BaseFragment implements View.OnClickListener, LocationSource, TencentLocationListener, FragmentService {

    /**
     * The route's fragment, as JumpUtils asks for it.
     */
    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public void init(Context context) {
    }
    /**
     * Bundle keys whose values are all read as strings. Latitude and longitude must be parseable
     * as doubles, and the scale only counts if it is numeric.
     */
    public static final String LATITUDE = "open_map_latitude";
    public static final String LONGITUDE = "open_map_longitude";
    public static final String SCALE = "open_map_scale";
    public static final String NAME = "open_map_name";
    public static final String ADDRESS = "open_map_address";
    /**
     * The passed coordinates stay set only until the first my-location callback clears them.
     */
    private String latitude;
    private String longitude;
    private String scale;
    private String name;
    private String address;
    private MapView mapView;
    private ImageView ivNav;
    /**
     * Taken from mapView in onViewCreated, so onActivityCreated depends on the view already
     * existing.
     */
    private TencentMap tencentMap;
    private TencentLocationManager locationManager;
    private TencentLocation currentLocation;
    /**
     * Set by the map in activate and cleared in deactivate. onLocationChanged forwards fixes only
     * while it is set.
     */
    private OnLocationChangedListener mChangedListener;
    private TencentLocationRequest locationRequest;
    //内置地图页面显示的经纬度
    private String mapLongitude;
    /**
     * Kept apart from latitude/longitude because those are cleared after the first fix, while
     * navigation still needs the passed point.
     */
    private String mapLatitude;
    private TextView tvName;
    private TextView tvAddress;
    //地图默认放大比例
    private int scaleSize = 15;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as null, which leaves the coordinates empty and the name and
            // address labels unchanged.
            longitude = arguments.getString(LONGITUDE);
            latitude = arguments.getString(LATITUDE);
            scale = arguments.getString(SCALE);
            name = arguments.getString(NAME);
            address = arguments.getString(ADDRESS);
            mapLongitude = longitude;
            mapLatitude = latitude;
        }
        locationManager = TencentLocationManager.getInstance(context);
        // The interval set next is in milliseconds, so 3000 asks for a fix every three seconds.
        locationRequest = TencentLocationRequest.create();
        // 设置定位周期
        locationRequest.setInterval(3000);
    }

    /**
     * The host activity must be a TitleActivity, because the title bar's right-hand view is
     * installed through that cast.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //使用在TitleActivity中
        View rightView = inflater.inflate(R.layout.title_right_open_location, null);
        ((TitleActivity) getActivity()).setRightIconView(rightView);
        return inflater.inflate(R.layout.fragment_open_map, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivNav = view.findViewById(R.id.iv_nav);
        mapView = view.findViewById(R.id.mapview);
        tvName = view.findViewById(R.id.tv_name);
        tvAddress = view.findViewById(R.id.tv_address);
        ImageButton btnShowLocation = view.findViewById(R.id.btn_show_location);
        ivNav.setOnClickListener(this);
        btnShowLocation.setOnClickListener(this);
        tencentMap = mapView.getMap();
        // Empty values keep whatever text the layout already shows.
        if (!TextUtils.isEmpty(name)) {
            ViewUtils.setText(tvName, name);
        }
        if (!TextUtils.isEmpty(address)) {
            ViewUtils.setText(tvAddress, address);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_arrow) {
            getActivity().finish();
        } else if (id == R.id.btn_show_location) {
            //移动到我的位置
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(scaleSize);
            // Only the zoom changes here. The fix requested next goes through onLocationChanged to
            // the map's listener, and once the passed coordinates have been cleared the camera
            // moves to the device position.
            tencentMap.moveCamera(cameraUpdate);
            locationManager.requestLocationUpdates(locationRequest, this);
        } else if (id == R.id.iv_nav) {
            //弹出选择地图装置
            ArrayList<String> mapList = MapUtils.getMapList(getContext());
            // jumpMap receives the tapped index, so its positions must match the order of
            // MapUtils.getMapList.
            BottomDialog bottomDialog = new BottomDialog(getActivity());
            bottomDialog.setActionSheetData(mapList, new BottomDialogListener() {
                @Override
                public void onClick(int position) {
                    // A non-empty name replaces the address field for the rest of the fragment's
                    // life, so the name becomes the label sent to the navigation app.
                    if (!TextUtils.isEmpty(name)) {
                        address = name;
                    }
                    // The mapLatitude/mapLongitude copies still hold the passed point after the
                    // first fix; with no arguments they are null.
                    MapUtils.jumpMap(getActivity(), position, mapLatitude, mapLongitude, address);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this after setLocationSource and setMyLocationEnabled in
        // onActivityCreated.
        mChangedListener = listener;
        locationManager.requestLocationUpdates(locationRequest, this);
    }

    @Override
    public void deactivate() {
        // Stops updates and drops the manager, request and listener references.
        locationManager.removeUpdates(this);
        locationManager = null;
        locationRequest = null;
        mChangedListener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scale is truncated, so "16.8" gives zoom 16; a non-numeric value keeps 15. It is set
        // before movePosition below so the first camera move uses it.
        if (!TextUtils.isEmpty(scale) && StringUtils.isNumber(scale)) {
            scaleSize = (int) Double.parseDouble(scale);
        }
        tencentMap.setLocationSource(this);// 设置定位数据源
        //该定位图层是一个小蓝点
        tencentMap.setMyLocationEnabled(true);// 设置定位新的监听和图层显示
        tencentMap.getUiSettings().setRotateGesturesEnabled(false);//禁止地图转动
        tencentMap.setOnMyLocationChangeListener(location -> {
            LogUtils.d("内置定位标点击回调");
            // With no coordinates passed, the map follows the device position; otherwise the
            // passed point, shown below without waiting for a fix, stays for the first fix and the
            // fields are nulled, so later callbacks (the locate button) show the device position.
            if (TextUtils.isEmpty(longitude) && TextUtils.isEmpty(latitude)) {
                movePosition(new LatLng((location.getLatitude()), location.getLongitude()));
            } else {
                this.longitude = null;
                this.latitude = null;
            }
        });
        // The passed point is shown at once, without waiting for a location fix.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            //传的经纬度
            movePosition(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
        }
    }

    /**
     * Animates to the point at scaleSize and adds a marker only when the animation finishes. A
     * cancelled animation leaves no marker, and markers from earlier calls stay on the map.
     */
    private void movePosition(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, scaleSize);
        tencentMap.animateCamera(cameraUpdate, new TencentMap.CancelableCallback() {
            @Override
            public void onFinish() {
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(240)).position(latLng);
                tencentMap.addMarker(markerOptions);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        // Only a successful fix with a listener present is forwarded. Each success removes
        // updates, so one request yields one forwarded fix.
        if (i == TencentLocation.ERROR_OK && mChangedListener != null) {
            currentLocation = tencentLocation;
            // Copies provider, coordinates, accuracy and bearing into an Android Location, the
            // type the map's listener takes.
            Location location = new Location(tencentLocation.getProvider());
            location.setLatitude(tencentLocation.getLatitude());
            location.setLongitude(tencentLocation.getLongitude());
            location.setAccuracy(tencentLocation.getAccuracy());
            location.setBearing(tencentLocation.getBearing());
            mChangedListener.onLocationChanged(location);
            locationManager.removeUpdates(this);
        } else {
            LogUtils.d("onLocationChanged error");
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    @Override
    public void onDestroy() {
        // The MapView gets its event before super here and in resume, pause and stop, but after
        // super in onStart.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }
}
