/*
 * Lets the user pick an address by long-pressing a map. The press starts a reverse geocode, and
 * onGetReverseGeoCodeResult then drops a marker, recenters the map, stores the address and sets
 * flag. The title-bar back button returns that address under "textIndex" with result code 0. If no
 * lookup has succeeded, it returns the text the caller passed in under "textIn" with result code
 * 1. The MapView's lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package cn.elnetia.parking.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.parkinglock.R;

/**
 *地址选择
 */
public class LockAddressActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener{
	private BaiduMap aBaiduMap;
	private MapView aMapView;
	private TextView title;
	private ImageView back;
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	String mapaddress;
	private ImageView map_handImageView;
	 boolean flag = false;
	 String mapaddress1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized before setContentView because the layout inflates a MapView,
		// which needs the SDK to be ready.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.lock_addressmap);
		initView();
	
	}
	private void initView() {
		
		title =(TextView) findViewById(R.id.title_title);
		title.setText("生成地锁地址");
		back =(ImageView) findViewById(R.id.title_back);
	    back.setOnClickListener(this);
		aMapView = (MapView)findViewById(R.id.map_blue_address);
		aBaiduMap = aMapView.getMap();
		
		//初始化搜索模块，注册事件监听
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(this);
				//接受Intent传递过来的数据
				
				Bundle extras  = getIntent().getExtras();
				if(extras!=null)
				{
					
					mapaddress1 = extras.getString("mapaddress1");
				 
				}
				// mapaddress1 ends up holding the caller's "textIn" extra, which GrantActivity
				// sets only when its address box was not empty; otherwise it is null.
				mapaddress1 = getIntent().getStringExtra("textIn");
				
				aBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
					    /**
				     * 地图长按事件监听回调函数
				     * @param point 长按的地理坐标
				     */
					@Override
				    public void onMapLongClick(LatLng point){
						
						// The lookup is asynchronous; its result arrives in
						// onGetReverseGeoCodeResult, which this class registered as the listener.
						mSearch.reverseGeoCode(new ReverseGeoCodeOption()
	                        .location(point));

				    }
				});
	}

	@Override
	public void onDestroy() {
		// The geocoder and the map view are released before super.onDestroy.
		mSearch.destroy();
		aMapView.onDestroy();
		aMapView = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		aMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		aMapView.onPause();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		
		case R.id.title_back:
			// mapaddress and flag are set together only after a successful lookup. Without one,
			// the caller receives its own text back with code 1.
			if(mapaddress!=null)
			{
				if(flag){
				Intent intent = new Intent(LockAddressActivity.this, Instrumentation.ActivityResult.class);
				intent.putExtra("textIndex",mapaddress);
				setResult(0,intent);
				finish();
				}
				else{
					Intent intent = new Intent(LockAddressActivity.this, Instrumentation.ActivityResult.class);
					intent.putExtra("textIn",mapaddress1);
					setResult(1,intent);
					finish();
				}
			}
			else {
				Intent intent = new Intent(LockAddressActivity.this, Instrumentation.ActivityResult.class);
				intent.putExtra("textIn",mapaddress1);
				setResult(1,intent);
				finish();
			}
				
		default:
			break;
			
		}
		
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	/**
     * 反地理编码查询结果回调函数
     * @param result  反地理编码查询结果
     */
	@Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result){
        // A failed lookup only shows a toast and keeps any earlier marker and mapaddress, so a
        // previous successful pick is still returned.
        if (result == null|| result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(LockAddressActivity.this, "抱歉，未能找到结果",
                    Toast.LENGTH_LONG).show();
        }else{
        	//获得地图坐标，描述字符串，周边POI信息
            //地图上标记，并响应点击事件
        	
        	aBaiduMap.clear();
        	// The map is cleared first so that only the latest picked point carries a marker.
        	aBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
        			.icon(BitmapDescriptorFactory.fromResource(R.drawable.mapadress_ovrlay)));
        	//改变地图中心点
        	aBaiduMap.setMapStatus( MapStatusUpdateFactory.newLatLng(result.getLocation()));
        	mapaddress = result.getAddress();
        	flag = true;
            Toast.makeText(this, result.getAddress(),
                    Toast.LENGTH_LONG).show();
        }
    }

	
}
