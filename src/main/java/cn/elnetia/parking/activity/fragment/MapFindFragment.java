/*
 * Shows a Baidu map that follows the device location and marks points of interest matching a
 * keyword, parking by default, within 1000 m of a centre point. The centre lives in lattitute and
 * longitude, which the location listener sets on the first fix and the map-status listener sets
 * after a drag. nearbySearch reads them and sends the query, and the search listener replaces the
 * map's markers with the results. Tapping a marker asks for that point's details, which come back
 * to the same search listener and appear in a toast. onCreateView must run before onResume,
 * onPause and onDestroy, since they use the map view, location client and search it creates.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.example.parkinglock.R;


public class MapFindFragment extends Fragment implements View.OnClickListener{
    private ImageView lcoView;
    MapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    private Context context;
    private int load_index = 0;


    private int totalPage=0;
    private PoiSearch mPoiSearch;

    BitmapDescriptor mCurrentMarker;
    MapStatus mMapStatus;
    SupportMapFragment map;
    private EditText search_put;
    private TextView search;
    /** What nearbySearch looks for: the text of the last search, parking while none was typed. */
    private String keyword = "停车场";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       // The map SDK has to be initialised with the application context before the layout holding
       // the MapView is inflated below.
       SDKInitializer.initialize(getActivity().getApplicationContext());

        View view = inflater.inflate(R.layout.findfragment, container, false);
        mMapView = (MapView) view.findViewById(R.id.bmapView) ;
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showZoomControls(false);
        lcoView= (ImageView) view.findViewById(R.id.reloction);
        lcoView.setOnClickListener(this);
        // Starts at zoom level 14; the first fix later recentres with newLatLng, which moves the
        // centre without changing this zoom.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
        mCurrentMode=MyLocationConfiguration.LocationMode.NORMAL;
        mCurrentMarker=null;
        // NORMAL mode draws the location dot without moving the camera, direction display is on,
        // and the null icon keeps the SDK's default marker.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode,true,null));
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll returns fixes in the map's own latitude/longitude system, so they can be placed
        // on the map and used as search centres without conversion.
        option.setCoorType("bd09ll");
        // Requests a fix every 1000 ms, so the listener fires continuously; only the first fix,
        // and the first after a relocate tap, recentres the map and searches.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        search= (TextView) view.findViewById(R.id.serchok);
        search.setOnClickListener(this);
        search_put= (EditText) view.findViewById(R.id.searchMap);

        // Re-searches after the user moves the map: startLng is captured when a change begins and
        // compared with the target when it ends.
        BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {


            LatLng startLng;
            LatLng finishLng;

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                startLng = mapStatus.target;
            }
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                finishLng = mapStatus.target;
                if (startLng.latitude != finishLng.latitude || startLng.longitude != finishLng.longitude) {
                    Projection ject = mBaiduMap.getProjection();

                    Point startPoint = ject.toScreenLocation(startLng);    //だけど、地理坐标から屏幕坐标にも変換できるんだ。
                    Point finishPoing = ject.toScreenLocation(finishLng);
                    double x = Math.abs(finishPoing.x - startPoint.x);
                    double y = Math.abs(finishPoing.y - startPoint.y);           //真ん中の画素ポイントの歩行量を計算する
                    // Both targets are projected with the current projection and compared in
                    // pixels. A search runs when the horizontal shift exceeds 10 px or there is
                    // any vertical shift. For example, a pan of 8 px across and 0 px down sends
                    // nothing, while 8 px across and 1 px down searches around the new target.
                    if (x > 10||y>0) {
                        lattitute=finishLng.latitude;
                        longitude=finishLng.longitude;
                        nearbySearch(1);
                    }
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }



        };

        mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
        mPoiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null result or no match gives a toast; other error codes fall through both
                // checks and leave the current markers on the map.
                if(poiResult==null||poiResult.error== SearchResult.ERRORNO.RESULT_NOT_FOUND){
                    Toast.makeText(getActivity(),"未找到结果",Toast.LENGTH_LONG).show();
                    return;
                }
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    Log.e("asds","搜索结果"+poiResult);
                    // Clearing first removes the previous markers, and the new overlay becomes the
                    // marker click listener so taps reach onPoiClick.
                    mBaiduMap.clear();
                    MyPoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    overlay.setData(poiResult);
                    overlay.addToMap();
                }

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                // Answers the detail search started in onPoiClick by showing the point's name and
                // address run together.
                Toast.makeText(getActivity(),result.getName() + result.getAddress(),
                        Toast.LENGTH_SHORT).show();
            }

        };
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        return view;
    }

    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * load_index counts pages from 1; the search counts them from 0. The centre comes from lattitute/longitude, which
     * stay 0,0 until the first fix or map drag, so an earlier call searches around 0,0.
     */
    private void nearbySearch(int load_index) {
        PoiNearbySearchOption nearbySearch = new PoiNearbySearchOption();
        Log.e("asds","经度"+lattitute+"纬度"+longitude);
        nearbySearch.location(new LatLng(lattitute,longitude));
        nearbySearch.keyword(keyword);
        // The radius is in metres, so only points within 1 km of the centre come back.
        nearbySearch.radius(1000);
        //poi检索页码
        nearbySearch.pageNum(load_index - 1);
        mPoiSearch.searchNearby(nearbySearch);
    }
    LocationClient mLocClient;
    public MyLocationListener myListener= new MyLocationListener();
    /**
     * Only the first fix, and the first after a relocate tap, moves the camera. Later fixes just
     * update the location dot, so the user can pan without being pulled back.
     */
    boolean isFirstLoc=true;
    double lattitute=0;
    double longitude=0;

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
           //mMapView表示当前界面是否停留在地图界面，如果停留，执行拿去坐标执行
            if (location==null||mMapView ==null){
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc){
                isFirstLoc=false;
                LatLng ll=new LatLng(location.getLatitude(),location.getLongitude());
                MapStatusUpdate u= MapStatusUpdateFactory.newLatLng(ll);
                // The fix becomes the search centre before nearbySearch is called, so this search
                // is the first one around the real position instead of 0,0.
                lattitute=location.getLatitude();
                longitude=location.getLongitude();
                Log.e("asds","经度ding"+lattitute+"纬度"+longitude);
                mBaiduMap.animateMapStatus(u);
                nearbySearch(1);
                // Besides the direct search above, a background thread posts UPDATE_STA to
                // stateHandler, which runs nearbySearch(1) again on the handler's thread, so each
                // first fix sends two searches for page 1.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = UPDATE_STA;
                        stateHandler.sendMessage(message);
                    }
                }).start();

            }
        }
        public void onReceivePoi(BDLocation poiLocation){

        }
    }
    private static final int UPDATE_STA=0x00e2;
    /**
     * Built with no Looper argument, so it delivers messages on the thread that constructed the
     * fragment; it acts only on UPDATE_STA and ignores other messages.
     */
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case UPDATE_STA:
                    nearbySearch(1);
                    break;
            }

        }
    };


    /**
     * Stops location updates, releases the location listener, a queued second search and the
     * search, and then nulls mMapView, so any callback that still arrives returns early at the
     * mMapView null check.
     */
    @Override
    public void onDestroy() {
        mLocClient.stop();
        mLocClient.unRegisterLocationListener(myListener);
        stateHandler.removeMessages(UPDATE_STA);
        mPoiSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        CloudManager.getInstance().destroy();
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the MapView and repeats the nearby search on every resume
        // after the first fix; before it, the first fix searches.
        mMapView.onResume();
        if (!isFirstLoc)
            nearbySearch(1);


    }

    @Override
    public void onPause() {
        super.onPause();
        // The MapView has to receive the host's pause, resume and destroy events, which this
        // method, onResume and onDestroy forward to it.
        mMapView.onPause();
    }




    /**
     * Draws a PoiResult as markers through PoiOverlay and turns a marker tap into a detail search.
     */
    class MyPoiOverlay extends PoiOverlay {
        private PoiResult poiResult;

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // index is the tapped point's position in the result passed to setData, so it selects
            // the same PoiInfo. Its uid keys the detail search, whose answer arrives in
            // onGetPoiDetailResult.
            PoiInfo poiInfo = getPoiResult().getAllPoi().get(index);
            mPoiSearch.searchPoiDetail(new PoiDetailSearchOption()
                    .poiUid(poiInfo.uid));
            // Returning true reports the tap as handled.
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serchok:
                // Drops any pending input-method composition before the text is read.
                search_put.clearComposingText();
                // An empty box falls back to parking. The keyword is kept, so later drags, resumes
                // and fixes search for it too.
                keyword = search_put.length() > 0 ? search_put.getText().toString() : "停车场";
                nearbySearch(1);
               break;
            case R.id.reloction:
                // Restarts location updates; the next fix counts as the first, so it recentres
                // the map and searches.
                isFirstLoc = true;
                mLocClient.start();
                break;

        }
    }



}
