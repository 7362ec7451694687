/*
 * Shows a Baidu map inside an Android fragment, with the device's own location, a movable marker,
 * a drawn route and popups for tapped items. The fragment's lifecycle callbacks build the map
 * view, its overlays and a location client, and they start and stop them. Callers bracket each
 * task with a begin/end pair: begin calls initFunction to put fresh overlays and drawing state in
 * place, and end calls clearFunction to drop them. Within a session, drawRoute extends the track
 * one point at a time. Two helpers turn screen-drawn shapes into WGS84 text strings.
 */
package org.videolan.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.videolan.R;
import org.videolan.bean.PositionInfo;
import org.videolan.map.ConverterBDGCJ;
import org.videolan.map.GeoLatLng;
import org.videolan.map.PointD;
import org.videolan.map.Transform;
import org.videolan.map.baidu.BaiduMapView;
import org.videolan.util.Util;

@SuppressLint({ "NewApi", "ValidFragment" })
public class BaiduMapFragment extends Fragment{
	private static final String TAG = "BaiduMapFragment";
	
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	private OverlayItem firstItem;
	private MyOverlay mItemizedOverlay = null;
	LocationOverlay myLocationOverlay = null;
	private PopupOverlay pop = null;
	private TextView popupTitle = null;
	private TextView popupMsg = null;
	private View viewCache = null;
	public MapView mMapView = null;
	private MapController mMapController = null;
	private boolean isRequest = false;
	private boolean isFirstLoc = true;
	
	private boolean isTrackingProgressing = false;
	private boolean isPlaybackProgressing = false;
	private boolean isGeoFenceProgressing = false;
	private boolean isReportProgressing = false;
	
	public GraphicsOverlay mGraphicsOverlay = null;
	private GeoPoint[] mPoints = null;
	private Geometry mGeometry = null;
	private Symbol mSymbol = null;
	private Symbol.Color mColor = null;
	private Graphic mGraphic = null;
	
	private Context context;
	
	// *****************************************
	// Initiate
	// *****************************************
	public BaiduMapFragment(Context c) {
		this.context = c;
	}
	
	// For the fragment manager, which makes the fragment anew when its activity is restored.
	public BaiduMapFragment() {
	}
	
	// Creates the engine manager at most once per fragment instance, since an existing one is
	// kept. It is built on the application context rather than the activity. A false return from
	// init only shows a long toast, and the fragment carries on.
	private void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context.getApplicationContext());

			if (!mBMapManager.init(strKey, new MyGeneralListener())) {
				Toast.makeText(
						getActivity(),
						R.string.baidu_net_erorr,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "======================= onCreate()");
		// Runs before onCreateView, so the engine manager already exists when the MapView is
		// inflated.
		initEngineManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "=====onCreateView==========");
		// Inflated with no parent; the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.map_baidu, null);
		mMapView = (MapView) v.findViewById(R.id.baidu_mapview);
		mapHideButton = (ImageView) v.findViewById(R.id.to_hide_map_view);
		mMapController = mMapView.getController();
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		// The popup needs mMapView, so it can only be built after the view lookup above.
		createPaopao();
		
		mLocClient = new LocationClient(getActivity());
		locData = new LocationData();
		// The location client is configured here but not started; callers use startLoc and
		// stopLoc, and onResume registers the listener.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes arrive in Baidu's bd09ll coordinates, which is why the listener can pass them
		// straight to map GeoPoints.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The span is in milliseconds, so once started the client reports a fix about every 5
		// seconds.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		
		mGraphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(mGraphicsOverlay);
		
		// 定位图层初始化
		myLocationOverlay = new LocationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();

		// 添加选中图层
		mItemizedOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ic_map_item_default), mMapView);
		mMapView.getOverlays().add(mItemizedOverlay);

		// 修改定位数据后刷新图层生效
		mMapView.refresh();
		return v;
	}
	
	private ImageView mapHideButton;
	
	public View getImageView() {
		return this.mapHideButton;
	}
	
	// Copies the decoded bitmap into a mutable ARGB_8888 bitmap of the same size and clears it to
	// fully transparent. It then draws the original rotated about the centre onto that copy. Parts
	// that rotate outside the original bounds are clipped. For example, a 40x20 icon turned 90
	// degrees keeps only its central 20x20 square. With angle 0 the icon comes back unchanged.
	private Drawable rotateDrawable( int resId, float angle ) {
		Bitmap bitmap = BitmapFactory.decodeResource( getActivity().getResources(), resId);
		Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);  
		bmp.eraseColor(0);
		Canvas canvas = new Canvas(bmp);
		
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
		
		canvas.drawBitmap(bitmap, matrix, null);
		return new BitmapDrawable( getActivity().getResources(), bmp );
	}
	
	public void stopLoc() {
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
	}
	
	public void startLoc() {
		if (mLocClient != null && !mLocClient.isStarted())
			mLocClient.start();
	}
	
	// Moves the single marker held in firstItem to the parsed position and turns the arrow by the
	// parsed direction. The previous marker is removed first, so only one stays on the map. If the
	// input cannot be parsed, it logs the problem and returns without changing the map.
	private void setPoint(String tid, Parcelable info, float angle, String date) throws Exception {
		GeoLatLng latlng = GeoLatLng.parse(info);
		if (latlng == null) {
			Log.e(TAG, "ERROR setPoint latlng = null");
			return;
		}
		
		GeoPoint pp = latlng.getBaiduGeoPoint();
		
		mMapController.animateTo(pp);
		if (firstItem != null)
			mItemizedOverlay.removeItem(firstItem);
		firstItem = new OverlayItem(pp, tid, date);
		firstItem.setAnchor(0.5F, 0.5F);
		firstItem.setMarker(rotateDrawable(R.drawable.ic_google_arrow, latlng.getDirection()));
		mItemizedOverlay.addItem(firstItem);
		mMapView.refresh();
	}
		
	
	private OverlayItem drawItemized(GeoPoint point, String tid, String date, String speed, String direction) {		
		// Coordinates appear in the popup as integer micro-degrees from the E6 getters. For
		// example, latitude 39.915123 shows as 39915123.
		String popupString = getActivity().getString(R.string.popup_message, date, point.getLatitudeE6(), point.getLongitudeE6(), speed, direction);
		OverlayItem item = new OverlayItem(point, tid, popupString);
		item.setAnchor(0.5F, 0.5F);
		item.setMarker(getActivity().getResources().getDrawable(R.drawable.ic_google_point));
		return item;
	}
	
	// *****************************************
	// Basic Function
	// *****************************************
	public void initFunction() {
		Log.d(TAG, "======================= initFunction()");
		// Each call adds a new graphics overlay and itemized overlay to the map. Ones added
		// by an earlier call are removed from the overlay list first.
		if (mGraphicsOverlay != null)
			mMapView.getOverlays().remove(mGraphicsOverlay);
		if (mItemizedOverlay != null)
			mMapView.getOverlays().remove(mItemizedOverlay);
		// Added before the itemized overlay, so route graphics sit beneath markers in the overlay
		// list.
		mGraphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(mGraphicsOverlay);
		
		// 添加选中图层
		mItemizedOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ic_map_item_default), mMapView);
		mMapView.getOverlays().add(mItemizedOverlay);
		
		if (mMapView.getOverlays().contains(myLocationOverlay)) {
			mMapView.getOverlays().remove(myLocationOverlay);
		}
		
		// A two-slot sliding window of the last two route points; both start null, so the first
		// drawRoute draws no line.
		mPoints = new GeoPoint[2];
		mGeometry = new Geometry();
		mSymbol = new Symbol();
		mColor = mSymbol.new Color();
	}
	
	public void clearFunction() {
			
		Log.d(TAG, "endTracking()...");
		
		if (pop != null)
			pop.hidePop();
		
		mMapView.getOverlays().remove(mGraphicsOverlay);
		mMapView.getOverlays().remove(myLocationOverlay); 
		
		if (mItemizedOverlay != null) {
			mItemizedOverlay.removeAll();
			mMapView.getOverlays().remove(mItemizedOverlay); 
			mItemizedOverlay = null;
		}
		
		mGraphicsOverlay = null;
		mPoints = null;
		mGeometry = null;
		mSymbol = null;
		mColor = null;
		mGraphic = null;
	}
	
	// Returns true only when the graphics overlay and all drawing fields are set. mGraphic is set
	// only by the draw helpers. After clearFunction followed by initFunction, the result is false
	// until one of those helpers has run.
	private boolean functionCheck() {
		Log.d(TAG, "mGraphicsOverlay = " + mGraphicsOverlay
				+ "\nmPoints" + mPoints
				+ "\nmGeometry" + mGeometry
				+ "\nmSymbol" + mSymbol
				+ "\nmColor" + mColor
				+ "\nmGraphic = " + mGraphic);
		
		return (mGraphicsOverlay != null && mPoints != null && mGeometry != null && mSymbol != null && mColor != null && mGraphic != null);
	}
	
	// Each draw helper replaces mGeometry, mSymbol, mColor and mGraphic, so these fields always
	// describe the most recently built graphic.
	private Graphic drawPointUp( GeoPoint point ) {
		mGeometry = new Geometry();
		mSymbol = new Symbol();
		mGeometry.setPoint(point, 2);
		mColor = mSymbol.new Color(0xFF0066DA);
		mSymbol.setPointSymbol(mColor);
		mGraphic = new Graphic(mGeometry, mSymbol);
		return mGraphic;
	}
	
	private Graphic drawPointDown( GeoPoint point ) {
		mGeometry = new Geometry();
		mSymbol = new Symbol();
		mGeometry.setPoint(point, 3);
		mColor = mSymbol.new Color(0xFFDA251D);
		mSymbol.setPointSymbol(mColor);
		mGraphic = new Graphic(mGeometry, mSymbol);
		return mGraphic;
	}
	
	private Graphic drawLineUp( GeoPoint[] points, int color ) {
		mGeometry = new Geometry();
		mSymbol = new Symbol();
		mGeometry.setPolyLine(points);
		mColor = mSymbol.new Color(color);
		mSymbol.setLineSymbol(mColor, 2);
		mGraphic = new Graphic(mGeometry, mSymbol);
		return mGraphic;
	}
	
	private Graphic drawLineUp( GeoPoint[] points ) {
		int color = 0xFF0000FF;
		return drawLineUp(points, color);
	}
	
	// The wide line uses a colour with a lower alpha byte than the narrow one. drawRoute adds it
	// first and the narrow opaque line second, giving a halo under the track.
	private Graphic drawLineDown( GeoPoint[] points ) {
		 mGeometry = new Geometry();
		 mSymbol = new Symbol();
		 mGeometry.setPolyLine(points);
		 mColor = mSymbol.new Color(0x600000FF);
		 mSymbol.setLineSymbol(mColor, 6);
		 mGraphic = new Graphic(mGeometry, mSymbol);
		 return mGraphic;
	}
	
	public void drawRoute(LatLng latlng) {
		Util.log(TAG, "***************drawRoute()*****************");
		Util.log(TAG, "====latlng=" + latlng);
		
		// The incoming LatLng is converted to a Baidu GeoPoint before use, so callers pass
		// coordinates in the system GeoLatLng expects rather than bd09ll.
		GeoPoint point = GeoLatLng.castToBaiduGeoPoint(latlng.latitude, latlng.longitude);
		Log.d(TAG, "mPoints = " + mPoints);
		// Shifts the window. After calls with points A and then B, the window goes from [null, A]
		// to [A, B], and the segment A to B is drawn.
		mPoints[0] = mPoints[1];
		mPoints[1] = point;
		Log.d(TAG, "mPoints[0] = " + mPoints[0]);
		Log.d(TAG, "mPoints[1] = " + mPoints[1]);
		
		if (mPoints != null && mPoints[0] != null && mGraphicsOverlay != null) {
			mGraphicsOverlay.setData(drawLineDown(mPoints));
			mGraphicsOverlay.setData(drawLineUp(mPoints));
		}
		
		// Centres the map on the point just added.
		if (mMapController != null)
			mMapController.animateTo(point);
		
		if (firstItem != null)
			mItemizedOverlay.removeItem(firstItem);
		
		firstItem = new OverlayItem(point, "", "");
		firstItem.setAnchor(0.5F, 0.5F);
		// The route head uses its own icon at angle 0 and replaces the previous head marker.
		// Earlier points remain only as line segments.
		firstItem.setMarker(rotateDrawable(R.drawable.baidu_map_icon_geo, 0));
		mItemizedOverlay.addItem(firstItem);
		mMapView.refresh();
	}	
	
	public void beginLastPosition() {
	}
	
	public void endLastPosition() {
		if (pop != null)
			pop.hidePop();
	}
	
	public void beginTracking() {
		 initFunction();
		 isTrackingProgressing = true;
	}
	
	public void endTracking() {
		Log.d(TAG, "endTracking()...");
		clearFunction();
		isTrackingProgressing = false;
	}
	
	public boolean isTrackingProgressing() {
		return isTrackingProgressing;
	}
	
	public void processTracking(PositionInfo info) throws Exception { 
	}
	
	// *****************************************
	// PlayBack Set
	public void beginPlayback() {
		initFunction();
		isPlaybackProgressing = true;
	}
	
	public void endPlayback() {
		clearFunction();
		isPlaybackProgressing = false;
	}
	
	// Resets the window so the next drawRoute starts a new track instead of joining the previous
	// last point.
	public void cleanPlaybackPoints() {
		mPoints = new GeoPoint[2];
	}
	
	// Output is the point count followed by latitude/longitude pairs in WGS84, each pair with a
	// hemisphere letter instead of a sign. For example, two points give "2,33.5S,151.2E,...". Each
	// screen pixel is projected to a Baidu point, decrypted to GCJ-02, then converted to WGS84.
	// Returns null for a null list, and just "0" for an empty one.
	public String convertPolygonToGeoPointsString(ArrayList<Point> pointList) {
		if(pointList != null){
			StringBuffer sb = new StringBuffer();
			sb.append(pointList.size());
			for(int i=0; i<pointList.size();i++){
				GeoPoint geoPoint = mMapView.getProjection().fromPixels(pointList.get(i).x, pointList.get(i).y);
				PointD newPoint= ConverterBDGCJ.bd_decrypt((double)geoPoint.getLatitudeE6() / 1E6, (double)geoPoint.getLongitudeE6() / 1E6);
				PointD wgs84Point = Transform.gcj2wgs_exact(newPoint.x, newPoint.y);
				sb.append(",");
				// The x field holds latitude here, because bd_decrypt received latitude first; so
				// x is tested against N/S and y against E/W.
				if (wgs84Point.x < 0)
					sb.append(-1.0 * wgs84Point.x + "S" );
				else
					sb.append(wgs84Point.x + "N" );
				sb.append(",");
				if (wgs84Point.y < 0)
					sb.append(-1.0 * wgs84Point.y + "W" );
				else
					sb.append(wgs84Point.y + "E" );			
			}
			return sb.toString();
		}else{
			return null;
		}
	}
	
	// p1 is the centre and the p1 to p2 distance is the radius. Returns null if either point is
	// null. If both points map to the same spot, the Baidu distance is 0 and the result is an
	// empty string. Otherwise the result is "lat,lng,radius", with the radius measured between the
	// WGS84-converted points rather than taken from the Baidu distance.
	public String convertCircleToGeoPointsString(Point p1, Point p2) {
		String returnStr = null;
		if(p1 != null && p2 != null){
			StringBuffer sb = new StringBuffer();
			GeoPoint p1LL = mMapView.getProjection().fromPixels(p1.x, p1.y);
			GeoPoint p2LL = mMapView.getProjection().fromPixels(p2.x, p2.y);
			double radius = DistanceUtil.getDistance(p1LL, p2LL);
			PointD newPoint1= ConverterBDGCJ.bd_decrypt((double)p1LL.getLatitudeE6() / 1E6, (double)p1LL.getLongitudeE6() / 1E6);
			PointD newPoint2= ConverterBDGCJ.bd_decrypt((double)p2LL.getLatitudeE6() / 1E6, (double)p2LL.getLongitudeE6() / 1E6);
			PointD wgs84Point1 = Transform.gcj2wgs_exact(newPoint1.x, newPoint1.y);
			PointD wgs84Point2 = Transform.gcj2wgs_exact(newPoint2.x, newPoint2.y);
			double radiusInWGS84 = Transform.distance(wgs84Point1.x,wgs84Point1.y,wgs84Point2.x,wgs84Point2.y);
			if(radius > 0){
				if (wgs84Point1.x < 0)
					sb.append(-1.0 * wgs84Point1.x + "S" );
				else
					sb.append(wgs84Point1.x + "N" );
				sb.append(",");
				if (wgs84Point1.y < 0)
					sb.append(-1.0 * wgs84Point1.y + "W" );
				else
					sb.append(wgs84Point1.y + "E" );
				sb.append(",");
				sb.append(radiusInWGS84);
			}
			returnStr = sb.toString();
		}
		return returnStr;
	}
	
	public void beginReport(int type) {
		
	}
	
	public void endReport(int type) {
		
	}
	
	// Setting isRequest makes the next received fix recentre the map, just as the first fix does.
	public void requestLocClick() {
		isRequest = true;
		mLocClient.requestLocation();
	}
	
	public void modifyLocationOverlayIcon(Drawable marker) {
		myLocationOverlay.setMarker(marker);
		mMapView.refresh();
	}
	
	public void createPaopao() {
		viewCache = getActivity().getLayoutInflater().inflate(R.layout.map_paopao_view, null);
		popupTitle = (TextView) viewCache.findViewById(R.id.textcache_title);
		popupMsg = (TextView) viewCache.findViewById(R.id.textcache_msg);

		// 泡泡点击响应回调
		PopupClickListener popupClickListener = new PopupClickListener() {
			public void onClickedPopup(int index) {
				Log.v(TAG, "clickapoapo");
			}
		};
		pop = new PopupOverlay(mMapView, popupClickListener);
		// Published through a static field on BaiduMapView so that class can reach the same popup
		// instance.
		BaiduMapView.pop = pop;
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is skipped entirely, so isFirstLoc stays set until a real location
			// arrives.
			if (location == null)
				return;

			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();

			Log.d(TAG, "lat = " + location.getLatitude() + ", lng = " + location.getLongitude());
				
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();

			if (isRequest || isFirstLoc) {
					Log.d(TAG, "receive location, animate to it");
					// Degrees are scaled to micro-degrees and truncated by the int cast; for
					// example, 116.4043218 becomes 116404321.
					mMapController.animateTo(new GeoPoint(
								(int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
					
					// 手动定位请求标志復位
					isRequest = false;
					
					myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
		
					// The title is blanked so the popup shows only the coordinates when the
					// location marker is tapped.
					popupTitle.setText("");
					popupMsg.setText("Lat:" + locData.latitude + "\nLng:" + locData.longitude);
			}
				
			// 首次定位完成标志復位
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Tapping the location marker opens the shared popup at the last fix stored in
			// locData. It returns true, so the tap is consumed.
			pop.showPopup(viewCache, new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)), 8);
			return true;
		}
	}
	
	public void onPause() {
		Log.d(TAG, "======================= onPause()");
		// The listener is detached while paused, so fixes that arrive in the background do not
		// touch the map views.
		mLocClient.unRegisterLocationListener(myListener);
		mMapView.onPause();
		
		super.onPause();
	}

	public void onResume() {
		Log.d(TAG, "======================= onResume()");
		mLocClient.registerLocationListener(myListener);
		mMapView.onResume();
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		
		super.onResume();
		// Runs after the listener and engine restart. Each resume therefore swaps in fresh
		// graphics and itemized overlays and takes the location overlay off the map.
		initFunction();
	}
	
	public void onStop() {
		Log.d(TAG, "======================= onStop()");
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		super.onStop();
	}
	
	public void onDestroy() {
		Log.d(TAG, "======================= onDestroy()");
		
		if (mLocClient != null)
			mLocClient.stop();
		
		// The MapView is destroyed before the engine manager, and the manager reference is cleared
		// so initEngineManager would build a new one.
		mMapView.destroy();
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		
		super.onDestroy();
	}
	
	// Both callbacks are empty, so network and permission states reported by the engine have no
	// effect here.
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Map state is restored only when the fragment is being recreated; a fresh fragment passes
		// null and skips this.
		if (savedInstanceState != null)
			mMapView.onRestoreInstanceState(savedInstanceState);
		
		// The listener fires after the view and its overlays exist, so callers can start a
		// begin/end session from this point on.
		if (mMapCreatedListener != null)
			mMapCreatedListener.onCreated();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "======================= onDestroy()");
		super.onSaveInstanceState(outState);
		// Lets the MapView save its state into the same bundle that onActivityCreated later reads.
		mMapView.onSaveInstanceState(outState);
	}
	
	private GoogleMapFragment.OnMapCreatedListener mMapCreatedListener;
	public void setMapCreatedListener(GoogleMapFragment.OnMapCreatedListener l) {
		mMapCreatedListener = l;
	}
	
	// override ItemizedOverlay
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		public MyOverlay( Drawable defaultMarker, MapView mapView ) {
			super( defaultMarker, mapView );
		}
			
		@Override
		public boolean onTap(int index) {
			// Copies the tapped item's title and snippet into the shared popup views and then
			// shows the popup at the item. Returning true stops the tap from reaching overlays
			// below.
			OverlayItem item = getItem(index);
			popupTitle.setText(getItem(index).getTitle());
			popupMsg.setText(getItem(index).getSnippet());
			pop.showPopup(viewCache, item.getPoint(), 8);
			
			return true;
		}
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on bare map hides any open popup and returns false, so the tap is not
			// consumed.
			if (pop != null)
				pop.hidePop();
			return false;
		}
	}
}
