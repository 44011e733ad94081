/*
 * Lets the user pick a place on a Tencent map and hands the chosen address back to the host
 * activity as a JsRes. Start coordinates come from the arguments, or else from the first device
 * fix, which this fragment supplies as the map's LocationSource. Each centre point goes to the
 * presenter, which returns pages of nearby addresses through loadSuccess, or search hits through
 * searchSuccess. Lifting a finger after a drag re-queries at the fixed centre marker, and
 * scrolling to the list's end fetches the next page. The fields position, page, fromMarker,
 * isLoadMore, mapList and jsRes are shared by all these callbacks, and the overridden finish turns
 * jsRes into the activity result.
 */
package com.tencent.map;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tencent.base.proxy.FragmentService;
import com.google.gson.Gson;
import com.tencent.base.base.BaseMvpFragment;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.KeyboardUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.map.adapter.LocationMapAdapter;
import com.tencent.map.bean.JsRes;
import com.tencent.map.bean.MapLocationBean;
import com.tencent.map.callback.MapGestureListener;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.mvp.presenter.MapLocationPresenter;
import com.tencent.map.mvp.view.MapLocationView;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/map/LocationMapFragment")
public class LocationMapFragment extends BaseMvpFragment<MapLocationView, MapLocationPresenter> implements LocationSource, TencentLocationListener, MapLocationView,View.OnClickListener, FragmentService {

    /**
     * The route's fragment, as JumpUtils asks for it.
     */
    @Override
    public String getClassName() {
        // getClass() gives the runtime class, so a subclass reports its own name here.
        return getClass().getName();
    }

    /**
     * Empty; the argument reading is done by the private no-argument init() overload, called from
     * onCreate.
     */
    @Override
    public void init(Context context) {
    }


    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private LatLng position =null;//当前要定位的经纬度
    private Marker marker;
    private TencentMap tencentMap;
    private MapView mapView;
    private ImageButton button;
    private OnLocationChangedListener mChangedListener;
    private int page=1;//定位第几页
    private ProgressBar pbProgress;
    private ListView listView;
    private TextView tvCancel;
    private TextView tvSend;
    private LocationMapAdapter mapAdapter;//地图的 list 适配器
    private EditText etSearch;
    private LinearLayout llBottom;
    private TextView tvCancelSearch;
    private boolean isLoadMore = true;//是否加载更多
    private boolean fromMarker=false;//是否是中心 marker 所在位置的经纬度
    private View footerView;
    /**
     * Screen point of the centre marker, set only in setMarker; while it is null, finger lifts
     * trigger no query.
     */
    private Point markerPoint;
    /**
     * Both coordinate strings are used only when non-empty, and onMyLocationChange nulls them on
     * the first device fix, so they act once.
     */
    private String longitude;
    private String latitude;
    /**
     * Rows currently listed: page 1 replaces them and later pages append, so list indices match
     * adapter rows for clicks.
     */
    private List<MapLocationBean> mapList = new ArrayList<>();
    private MapLocationBean currentItem;
    /**
     * Result for the host; null means nothing chosen yet, which finish reports as a user cancel.
     */
    private JsRes jsRes;

    /**
     * Runs from onCreate, before onActivityCreated checks these values to decide whether to wait
     * for a device fix.
     */
    private void init() {
        Bundle bundle=getArguments();
        if(bundle!=null){
            longitude=bundle.getString("map_longitude");
            latitude=bundle.getString("map_latitude");
        }
    }

    @Override
    public MapLocationPresenter createPresenter() {
        return new MapLocationPresenter();
    }

    private TencentMap.OnMyLocationChangeListener onMyLocationChangeListener =new TencentMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            //定位的监听
            LogUtils.d("内置定位标点击回调");
            if(!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)){
                //页面传的经纬度已在 onActivityCreated 中列出，首次定位不移动，之后的定位按钮移到设备位置
                longitude=null;
                latitude=null;
                return;
            }
            // fromMarker keeps whatever value it last had; the location button sets it false
            // before requesting a fix.
            position =new LatLng(location.getLatitude(),location.getLongitude());
            page=1;//定位获取 page 第一页的
            moveMap(position);//将地图移动过去
            presenter.setOriginLaLng(position);
            presenter.getNearAddress(context, position,page,fromMarker);
        }
    };



    //地图的手势监听
    private MapGestureListener mapGestureListener=new MapGestureListener(){
        @Override
        public boolean onUp(float v, float v1) {
            //我们需要点击手指抬起去执行网络请求
            LogUtils.d("手指抬起了");
            // The map coordinate under the fixed marker is read at lift time, so a drag becomes
            // one query; showLoading hides the list until a page-1 result calls hiddenLoading.
            if(markerPoint!=null){
                showLoading();
                //获得中心 Marker 的经纬度：
                position= tencentMap.getProjection().fromScreenLocation(markerPoint);
                page=1;//定位获取 page 第一页的
                fromMarker=true;//会用到中心点的经纬度
                presenter.getNearAddress(context, position,page,fromMarker);
            }
            return super.onUp(v, v1);
        }
    };



   //列表滑动监听器
    private AbsListView.OnScrollListener onScrollListener =new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            int lastItem = listView.getLastVisiblePosition();
            // getCount includes the footer, so with 20 rows plus footer the count is 21 and
            // loading starts when index 20 is visible; isLoadMore turns false after an empty page
            // and stops further requests.
            if (isLoadMore && scrollState == SCROLL_STATE_IDLE&&lastItem == listView.getCount() - 1) {
                if(position!=null){
                    //已滑到最底部，加载下一页
                    presenter.getNearAddress(context, position,++page,fromMarker);
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };
    @Override
    public void onStart() {
        // Every lifecycle override forwards to the MapView, which needs these calls to run.
        mapView.onStart();
        super.onStart();
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiddenTitleLayout();
        //获取对象
        locationManager = TencentLocationManager.getInstance(context);
        //请求
        locationRequest = TencentLocationRequest.create();
        // Updates are removed after the first good fix in onLocationChanged, so each registration
        // yields in effect one fix despite the 3000 ms interval.
        locationRequest.setInterval(3000)
                .setAllowGPS(true)
                .setAllowDirection(false)
                .setIndoorLocationMode(false)
                .setRequestLevel(0);
        init();
    }



    private void requestLocationUpdates() {
        // The return code only selects a log message; values other than 0 to 3 log an empty
        // string.
        int i = locationManager.requestLocationUpdates(locationRequest, this, Looper.getMainLooper());
        String msg = "";
        switch (i) {
            case 0:
                msg = "成功注册监听器";
                break;
            case 1:
                msg = "设备缺少使用腾讯定位服务需要的基本条件";
                break;
            case 2:
                msg = "manifest 中配置的 key 不正确";
                break;
            case 3:
                msg = "自动加载libtencentloc.so失败";
                break;
        }
        LogUtils.d(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_map, container, false);
        mapView = (MapView) view.findViewById(R.id.mapview);
        button = (ImageButton) view.findViewById(R.id.btn_show_location);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView = (ListView) view.findViewById(R.id.list_view);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvSend = (TextView) view.findViewById(R.id.tv_send);
        pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        llBottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        tvCancelSearch = (TextView) view.findViewById(R.id.tv_cancel_search);
        // Inflated once and reused, so loadSuccess and cancel-search can add and remove the same
        // footer.
        footerView = getLayoutInflater().inflate(R.layout.item_list_map_footer,null,false);
        tencentMap = mapView.getMap();
        button.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        tvCancelSearch.setOnClickListener(this);
        listView.setOnScrollListener(onScrollListener);
        // Kept unfocusable so a tap reaches onClick instead of opening the keyboard;
        // keyBoardShowStatus makes it focusable.
        etSearch.setFocusable(false);//不获取焦点
        etSearch.setFocusableInTouchMode(false);
        etSearch.setCursorVisible(false);//光标不显示
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapAdapter = new LocationMapAdapter(context);
        listView.setAdapter(mapAdapter);
        showLoading();
        // The lambda's position is the row index and hides the field; the field is not changed, so
        // later page loads still use the earlier centre.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            //点击 footerview 时没有对应的数据
            if(mapList.isEmpty() || position >= mapList.size())return;
            mapAdapter.setClickPosition(position);
            currentItem = mapList.get(position);
            // Building jsRes here makes Send return this row instead of the default first row.
            jsRes=new JsRes(true, "",new Gson().toJson(currentItem));
            //将地图移动到当前点击的点
            CameraUpdate cameraUpdate = null;
            LatLng  latLng = new LatLng(currentItem.latitude,currentItem.longitude);
            cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            // Only the camera moves; no new query is made, so the list stays as it is.
            tencentMap.animateCamera(cameraUpdate);
        });
    }

    private void moveMap(LatLng position) {
        CameraUpdate cameraUpdate=null;
        // Zoom level 15; the marker is added only when the animation finishes, and a cancelled
        // animation adds none.
        cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 15);
        tencentMap.animateCamera(cameraUpdate, new TencentMap.CancelableCallback(){

            @Override
            public void onFinish() {
                setMarker(position);
            }

            @Override
            public void onCancel() {

            }
        });


    }

    private void setMarker(LatLng position) {
        MarkerOptions options = new MarkerOptions().icon(
                BitmapDescriptorFactory.defaultMarker(
                        240.0F)).position(position);
        marker = tencentMap.addMarker(options);
        LatLng markerPos = tencentMap.getCameraPosition().target;
        // Computed after the camera has settled, so it is the screen point of the camera target,
        // which onUp later converts back to a coordinate.
        markerPoint = tencentMap.getProjection().toScreenLocation(markerPos);
        //固定在屏幕中心，地图拖动时 marker 不动
        marker.setFixingPointEnable(true);
        marker.setFixingPoint(markerPoint.x,markerPoint.y);
        LogUtils.d("添加过了marker了");
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tencentMap.addTencentMapGestureListener(mapGestureListener);
        // As location source, this fragment feeds device fixes to the map through activate and
        // onLocationChanged.
        tencentMap.setLocationSource(this);
        tencentMap.setMyLocationEnabled(true);
        tencentMap.getUiSettings().setRotateGesturesEnabled(false);
        tencentMap.setOnMyLocationChangeListener(onMyLocationChangeListener);
        if(!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)){
            //页面传的经纬度，不等设备定位
            position =new LatLng(StringUtils.getDouble(latitude),StringUtils.getDouble(longitude));
            moveMap(position);
            presenter.setOriginLaLng(position);
            presenter.getNearAddress(context, position,page,fromMarker);
        }
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
        // The gesture listener is removed after the map has been destroyed.
        tencentMap.removeTencentMapGestureListener(mapGestureListener);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map's callback is kept so onLocationChanged can forward fixes; deactivate clears it.
        mChangedListener = onLocationChangedListener;
        requestLocationUpdates();
    }

    @Override
    public void deactivate() {
        locationManager.removeUpdates(this);
        mChangedListener = null;
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String s) {
        // Only a zero error code with a live callback is forwarded; other errors and fixes after
        // deactivate are just logged.
        if (error == 0 && mChangedListener != null) {
            Location location = new Location(tencentLocation.getProvider());
            location.setLatitude(tencentLocation.getLatitude());
            location.setLongitude(tencentLocation.getLongitude());
            location.setAccuracy(tencentLocation.getAccuracy());
            location.setBearing(tencentLocation.getBearing());
            mChangedListener.onLocationChanged(location);
            // Stopping after the first fix means the location button must register again for each
            // new fix.
            locationManager.removeUpdates(this);
            LogUtils.d(tencentLocation.toString());
        } else {
            LogUtils.d("onLocationChanged error");
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        // Status changes are only logged and never change behaviour.
        String msg = "location status:" + name + ", " + desc + " ";
        switch (status) {
            case 2:
                msg += "权限被禁止";
                break;
            case 1:
                msg += "模块开启";
                break;
            case 0:
                msg += "模块关闭";
                break;
            case 3:
                msg += "GPS可用，代表GPS开关打开，且搜星定位成功";
                break;
            case 4:
                msg += "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                break;
            case 5:
                msg += "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                break;
        }
        LogUtils.d(msg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_show_location) {
            // The next query then treats the device fix as the origin rather than a marker
            // position.
            fromMarker = false;
            requestLocationUpdates();
        } else if (id == R.id.tv_cancel) {
            // Clearing jsRes makes finish report a user cancel even if a row had been picked.
            jsRes=null;
            getActivity().finish();
        } else if (id == R.id.tv_send) {
            // With no rows Send does nothing and the screen stays open.
            if(mapList.isEmpty())return;
            if (jsRes==null){//没有点击列表的一项item，取第0个
                // Falls back to adapter item 0, the row scrollTop highlights after each fresh
                // list.
                jsRes = new JsRes(true, "",new Gson().toJson(mapAdapter.getItem(0)));
            }
            getActivity().finish();
        } else if (id == R.id.et_search) {
            // Searching opens only after a list has loaded.
            if(mapList.isEmpty())return;
            keyBoardShowStatus();
        } else if (id == R.id.tv_cancel_search) {
            keyBoardHiddenStatus();
            // The footer may have been removed when a page came back empty, so it is restored
            // along with load-more.
            if(listView.getFooterViewsCount()==0){
                listView.addFooterView(footerView);
            }
            isLoadMore=true;
            mapAdapter.refreshDisPlayList(mapAdapter.getList());
            // Delayed 200 ms so the selection applies after the list has re-laid out.
            listView.postDelayed(() -> listView.setSelection(0),200);
        }
    }

    private void keyBoardHiddenStatus() {
        listView.setVisibility(View.VISIBLE);
        etSearch.setGravity(Gravity.CENTER);
        etSearch.setPadding(0, 0, 0, 0);
        etSearch.setFocusable(false);//不获取焦点
        etSearch.setFocusableInTouchMode(false);
        etSearch.setCursorVisible(false);//光标不显示
        // Weight 0.4 here and 1.2 in keyBoardShowStatus set how much height the bottom panel
        // takes.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llBottom.getLayoutParams();
        layoutParams.weight = 0.4f;
        llBottom.setLayoutParams(layoutParams);
        tvCancelSearch.setVisibility(View.GONE);
        etSearch.requestFocus();
        KeyboardUtils.hideKeyboard(etSearch);
        // Clearing the text means a reopened search starts empty.
        etSearch.setText("");
    }

    //设置软键盘弹起的状态
    private void keyBoardShowStatus() {

        listView.setVisibility(View.INVISIBLE);
        etSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        etSearch.setPadding(UIUtils.dp2px(context, 10), 0, 0, 0);
        etSearch.setFocusable(true);//获取焦点
        etSearch.setFocusableInTouchMode(true);
        etSearch.setCursorVisible(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llBottom.getLayoutParams();
        layoutParams.weight = 1.2f;
        llBottom.setLayoutParams(layoutParams);
        tvCancelSearch.setVisibility(View.VISIBLE);
        etSearch.requestFocus();
        KeyboardUtils.showKeyboard(etSearch);
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A new listener replaces the old one each time search opens; returning false leaves the
        // IME's own handling in place.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    // Search results are flagged as not coming from the device location.
                    fromMarker = true;
                    presenter.searchAddress(getContext(), etSearch.getText().toString().trim());
                }
                return false;
            }
        });

    }


    @Override
    public void loadSuccess(List<MapLocationBean> datas) {
        // page is the field that the scroll listener already incremented, so only a fresh query or
        // search reaches this branch.
        if (page==1) {
            //显示  footerview
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            setOriginData(datas);
            hiddenLoading();
        } else {
            // A null or empty later page ends paging; page stays incremented until setOriginData
            // resets it to 1.
            if (datas != null && !datas.isEmpty()) {
                mapList.addAll(datas);
                mapAdapter.setData(mapList);
            } else {
                listView.removeFooterView(footerView);
                isLoadMore = false;
            }
        }
    }

    /**
     * Resets paging for a new origin; the adapter gets the incoming list while mapList keeps its
     * own copy.
     */
    private void setOriginData(List<MapLocationBean> datas) {
       this.page =1;
        this.isLoadMore=true;
       jsRes=null;//列表已换，之前点选的一项不再有效
       mapList.clear();
       mapList.addAll(datas);
       mapAdapter.setData(datas);
       scrollTop();
    }

    private void scrollTop() {
        // Delayed 200 ms so row 0 is highlighted and selected after the adapter has updated.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapAdapter.setClickPosition(0);
                listView.setSelection(0);
            }
        }, 200);
    }

    private void showLoading() {
        pbProgress.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void hiddenLoading() {
        // Only acts while the list is hidden, undoing showLoading.
        if (listView.getVisibility() != View.VISIBLE) {
            pbProgress.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void searchSuccess(List<MapLocationBean> datas) {
        // With no hits the search panel stays open and the list, map and paging are unchanged.
        if(datas.isEmpty()){
            return;
        }
        keyBoardHiddenStatus();
        setOriginData(datas);
        MapLocationBean lbean = mapList.get(0);
        // Later page loads use the first hit as their centre.
        position = new LatLng(lbean.latitude, lbean.longitude);
        moveMap(position);
    }


    @Override
    public void onFailure(int code, String msg) {
        LogUtils.d(code + "---" + msg);
        // Any presenter failure closes the screen with msg as the error result.
        jsRes=new JsRes(false, msg,"");
        getActivity().finish();
    }


    @Override
    public void finish() {
        super.finish();
        // No selection, after Send, a click or a failure, becomes a cancel error with code 1.
        if (jsRes==null){
            jsRes=new JsRes(false, BaseApiManager.getErrorJson(1, "用户取消"),"");
         }
        String json = jsRes.json;
        // Error results carry an empty json and skip this; for a chosen row the distance key is
        // dropped before returning, and a parse error leaves json unchanged.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                jsonObject.remove("distance");
                jsRes.json = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Delivers the final result to the host activity.
        jsRes.setResultCallback(getActivity());
    }

}
