/*
 * Hosts a Baidu map that shows the device's own position, a single movable marker and a drawn
 * route, and converts shapes drawn on screen into latitude/longitude strings. onCreate starts the
 * map engine, and onCreateView builds the map, the location client and the overlays. Location
 * fixes reach the listener only while it is registered, between onResume and onPause. Tracking and
 * playback share one set of drawing state (graphics overlay, two-point buffer, geometry, symbol,
 * color, graphic) that initFunction creates and clearFunction releases. Both overlays' tap
 * handlers share the popup view built in createPaopao.
 */
package org.videolan.scj.fragment;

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
import org.videolan.fragment.GoogleMapFragment;
import org.videolan.map.ConverterBDGCJ;
import org.videolan.map.GeoLatLng;
import org.videolan.map.PointD;
import org.videolan.map.Transform;
import org.videolan.map.baidu.BaiduMapView;
import org.videolan.util.Util;

@SuppressLint({ "NewApi", "ValidFragment" })
public class SCJBaiduMapFragment extends Fragment {
	private static final String TAG = "BaiduMapFragment";
	// mark key
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	public boolean m_bKeyRight = true;

	// manager
	public BMapManager mBMapManager = null;

	// Created in onCreateView. onResume and onPause attach and detach myListener, while startLoc
	// and stopLoc start and stop the client itself.
	LocationClient mLocClient;
	// A single mutable instance shared by the listener and myLocationOverlay. Each fix overwrites
	// its fields and hands it to the overlay again.
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	// overlay editor
	private MyOverlay mItemizedOverlay = null;
	// Only onCreateView adds this overlay to the map. initFunction and clearFunction take it off.
	LocationOverlay myLocationOverlay = null;

	// pop over
	private PopupOverlay pop = null;
	private TextView popupTitle = null;
	private TextView popupMsg = null;
	// Popup layout inflated in createPaopao. Callers fill popupTitle and popupMsg before showing
	// it.
	private View viewCache = null;

	public MapView mMapView = null;
	private MapController mMapController = null;

	// requestLocClick sets this so the next fix pans the map. isFirstLoc does the same for the
	// very first fix.
	private boolean isRequest = false;
	private boolean isFirstLoc = true;

	// Of these four flags, only the tracking and playback ones are ever set.
	private boolean isTrackingProgressing = false;
	private boolean isPlaybackProgressing = false;
	private boolean isGeoFenceProgressing = false;
	private boolean isReportProgressing = false;

	public GraphicsOverlay mGraphicsOverlay = null;
	// Two-slot buffer: slot 0 holds the previous route point and slot 1 the newest. drawRoute
	// shifts it on each call.
	private GeoPoint[] mPoints = null;
	// Each draw helper replaces mGeometry, mSymbol, mColor and mGraphic, so after a call they
	// describe the last graphic built.
	private Geometry mGeometry = null;
	private Symbol mSymbol = null;
	private Symbol.Color mColor = null;
	private Graphic mGraphic = null;

	// Set only by the one-argument constructor. The rest of the class uses getActivity instead.
	private Context context;
	private GoogleMapFragment.OnMapCreatedListener mMapCreatedListener;

	private ImageView mapHideButton;

	public SCJBaiduMapFragment() {
	}

	public SCJBaiduMapFragment(Context context) {
		this.context = context;
	}

	// Builds the manager only once. If init fails, a toast appears but the manager stays assigned,
	// so later calls do not retry.
	private void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context.getApplicationContext());
			if (!mBMapManager.init(strKey, new MyGeneralListener())) {
				Toast.makeText(getActivity(), R.string.baidu_net_erorr, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "======================= onCreate()");
		// Runs before onCreateView, so the manager exists before the layout containing the MapView
		// is inflated.
		initEngineManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "=====onCreateView==========");
		View view = inflater.inflate(R.layout.map_baidu, null);

		// initialize  mapview
		mMapView = (MapView) view.findViewById(R.id.baidu_mapview);
		mapHideButton = (ImageView) view.findViewById(R.id.to_hide_map_view);
		mMapController = mMapView.getController();
		mMapController.setZoom(14F);
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		// Must come after mMapView is assigned, because the PopupOverlay is built on the map view.
		createPaopao();

		// initial locationclient
		mLocClient = new LocationClient(getActivity());
		locData = new LocationData();

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for fixes in Baidu's bd09ll coordinates, which the map uses directly, so no
		// conversion is needed before display.
		option.setCoorType("bd09ll");
		// Milliseconds between periodic fixes.
		int span = 5000;
		option.setScanSpan(span);
		mLocClient.setLocOption(option);

		// initialize grapic overlay
		mGraphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(mGraphicsOverlay);

		// initialize myposition overlay
		myLocationOverlay = new LocationOverlay(mMapView);
		// The overlay holds the same locData object that the listener later updates.
		myLocationOverlay.setData(locData);

		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();

		// initialize instance
		mItemizedOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ic_map_item_default), mMapView);
		mMapView.getOverlays().add(mItemizedOverlay);

		mMapView.refresh();

		return view;
	}

	public View getImageView() {
		return mapHideButton;
	}

	// Decodes the resource and copies it into a mutable ARGB_8888 bitmap of the same size. It then
	// draws the original onto that copy, rotated about its centre. Anything rotated outside the
	// original bounds is clipped. For example, a 40x20 image turned 90 degrees keeps only its
	// central 20x20 part.
	private Drawable rotateDrawable(int resId, float direction) {
		Bitmap myImg = BitmapFactory.decodeResource(getActivity().getResources(), resId);
		Bitmap newbmp = myImg.copy(Bitmap.Config.ARGB_8888, true);
		
		// Clears the copied pixels so that only the rotated drawing remains. Without this, the
		// unrotated image would show underneath.
		newbmp.eraseColor(0x00000000);

		Canvas canvas = new Canvas(newbmp);
		Matrix matrix = new Matrix();
		matrix.setRotate(direction, canvas.getWidth() / 2, canvas.getHeight() / 2);

		canvas.drawBitmap(myImg, matrix, null);

		return new BitmapDrawable(getActivity().getResources(), newbmp);
	}

	// The isStarted guard makes repeated calls harmless. mLocClient is still null before
	// onCreateView.
	public void stopLoc() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	public void startLoc() {
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive as null are ignored, and isFirstLoc is left unchanged.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();

			Log.d(TAG, "lat = " + location.getLatitude() + ", lng = " + location.getLongitude());
			locData.accuracy = location.getRadius();
			// Direction is copied as well so the overlay can draw a heading.
			locData.direction = location.getDerect();
			// refresh
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			// The camera pans only on an explicit request or the first fix. Otherwise just the
			// overlay moves.
			if (isRequest || isFirstLoc) {
				Log.d(TAG, "receive location, animate to it");
				// GeoPoint takes microdegrees. For example, 31.2304 becomes 31230400, and the int
				// cast truncates any further digits.
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				isRequest = false;

				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);

				// This only updates the popup text. The popup appears when the user taps their own
				// position (dispatchTap).
				popupTitle.setText("");
				popupMsg.setText("Lat:" + locData.latitude + "\nLng:" + locData.longitude);
			}

			// Cleared after any non-null fix, so later fixes pan only when isRequest is set.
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
			// Shows whatever the popup text fields last held, whether filled by the location
			// listener or by an item tap.
			pop.showPopup(viewCache, new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)), 8);
			return true;
		}

	}

	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// The item's title and snippet fill the shared popup, which is then placed at the
			// item's point.
			OverlayItem item = getItem(index);
			popupTitle.setText(getItem(index).getTitle());
			popupMsg.setText(getItem(index).getSnippet());
			pop.showPopup(viewCache, item.getPoint(), 8);

			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on an empty part of the map hides any open popup. Returning false leaves the
			// tap to other handlers.
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}

	}

	// The single current marker. setPoint and drawRoute remove the previous one before adding a
	// new one, so at most one of them is on the map.
	private OverlayItem firstItem;

	private void setPoint(String device, Parcelable map_point, float distance, String address) throws Exception {

		// If the parcel cannot be parsed, the method logs the error and returns without panning or
		// changing the marker.
		GeoLatLng gLatLng = GeoLatLng.parse(map_point);
		if (gLatLng == null) {
			Log.e(TAG, "ERROR setPoint latlng = null");
			return;
		}
		GeoPoint ggp = gLatLng.getBaiduGeoPoint();

		mMapController.animateTo(ggp);
		if (firstItem != null) {
			mItemizedOverlay.removeItem(firstItem);
		}
		firstItem = new OverlayItem(ggp, device, address);
		firstItem.setAnchor(0.5f, 0.5f);
		// The arrow is rotated by the direction carried with the parsed point.
		firstItem.setMarker(rotateDrawable(R.drawable.ic_google_arrow, gLatLng.getDirection()));

		mItemizedOverlay.addItem(firstItem);
		mMapView.refresh();
	}

	private OverlayItem drawItemized(GeoPoint ggp, String device, String strTime, String speed, String direction) {
		// The snippet comes from a format resource filled with the time, latitude and longitude in
		// microdegrees, speed and direction.
		String strSnippet = getActivity().getString(R.string.popup_message, strTime, ggp.getLatitudeE6(),
				ggp.getLongitudeE6(), speed, direction);
		OverlayItem overlay = new OverlayItem(ggp, device, strSnippet);
		overlay.setAnchor(0.5f, 0.5f);
		overlay.setMarker(getActivity().getResources().getDrawable(R.drawable.ic_google_point));
		return overlay;
	}

	// Adds a new graphics overlay and item overlay, takes the own-location overlay off the map,
	// and resets the point buffer to two empty slots. drawRoute depends on this having run.
	public void initFunction() {
		Log.d(TAG, "======================= initFunction()");
		// initialize grapic overlay
		mGraphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(mGraphicsOverlay);

		// initialize instance
		mItemizedOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ic_map_item_default), mMapView);
		mMapView.getOverlays().add(mItemizedOverlay);

		if (mMapView.getOverlays().contains(myLocationOverlay)) {
			mMapView.getOverlays().remove(myLocationOverlay);

		}
		mPoints = new GeoPoint[2];
		mGeometry = new Geometry();
		mSymbol = new Symbol();
		// Color is an inner class of Symbol, so it needs a Symbol instance to be created.
		mColor = mSymbol.new Color();
	}

	// Afterwards mPoints and mGraphicsOverlay are null. initFunction must run again, as onResume
	// does, before drawRoute can use them.
	public void clearFunction() {
		Log.d(TAG, "endTracking()...");

		if (pop != null) {
			pop.hidePop();
		}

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

	// True only when all six fields are set. mGraphic is set only by a draw helper, so this is
	// false right after initFunction.
	private boolean functionCheck() {
		Log.d(TAG, "mGraphicsOverlay = " + mGraphicsOverlay + "\n" + "mPoints" + mPoints + "\n" + "mGeometry"
				+ mGeometry + "\n" + "mSymbol" + mSymbol + "\n" + "mColor" + mColor + "\n" + "mGraphic = " + mGraphic);
		return mGraphicsOverlay != null && mPoints != null && mGeometry != null && mSymbol != null && mColor != null
				&& mGraphic != null;
	}

	// drawPointUp and drawPointDown differ only in the point-size argument (2 or 3) and the color.
	private Graphic drawPointUp(GeoPoint mp) {
		mGeometry = new Geometry();
		mSymbol = new Symbol();

		mGeometry.setPoint(mp, 2);
		mColor = mSymbol.new Color(0xff0066da);
		mSymbol.setPointSymbol(mColor);
		mGraphic = new Graphic(mGeometry, mSymbol);

		return mGraphic;
	}

	private Graphic drawPointDown(GeoPoint mp) {
		mGeometry = new Geometry();
		mSymbol = new Symbol();

		mGeometry.setPoint(mp, 3);
		mColor = mSymbol.new Color(0xffda251d);
		mSymbol.setPointSymbol(mColor);
		mGraphic = new Graphic(mGeometry, mSymbol);

		return mGraphic;
	}

	// Draws a polyline of width 2 in the given color. The one-argument overload supplies a fixed
	// color.
	private Graphic drawLineUp(GeoPoint[] p, int color) {
		mGeometry = new Geometry();
		mSymbol = new Symbol();

		mGeometry.setPolyLine(p);
		mColor = mSymbol.new Color(color);
		mSymbol.setLineSymbol(mColor, 2);
		mGraphic = new Graphic(mGeometry, mSymbol);

		return mGraphic;
	}

	private Graphic drawLineUp(GeoPoint[] p) {
		return drawLineUp(p, 0xff0000ff);
	}

	// Draws a width-6 line. drawRoute passes this wide line to the overlay first, then the narrow
	// one, so the narrow line sits over it.
	private Graphic drawLineDown(GeoPoint[] p) {
		mGeometry = new Geometry();
		mSymbol = new Symbol();

		mGeometry.setPolyLine(p);
		mColor = mSymbol.new Color(0x600000ff);
		mSymbol.setLineSymbol(mColor, 6);
		mGraphic = new Graphic(mGeometry, mSymbol);

		return mGraphic;
	}

	// Shifts the buffer and draws a segment only once both slots are filled. For example, the
	// first call leaves [null, A] and draws nothing, while the second leaves [A, B] and draws A to
	// B. Either way it pans to the new point and moves the marker there.
	public void drawRoute(LatLng latlng) {
		Util.log("BaiduMapFragment", "***************drawRoute()*****************");
		Util.log(TAG, "====latlng=" + latlng);
		// Converts the LatLng into a Baidu GeoPoint before it is stored or drawn.
		GeoPoint ggp = GeoLatLng.castToBaiduGeoPoint(latlng.latitude, latlng.longitude);
		Log.d(TAG, "mPoints = " + mPoints);
		mPoints[0] = mPoints[1];		
		mPoints[1] = ggp;
		Log.d(TAG, "mPoints[0] = " + mPoints[0]);
		Log.d(TAG, "mPoints[1] = " + mPoints[1]);
		
		if (mPoints != null && mPoints[0] != null && mGraphicsOverlay != null) {
			mGraphicsOverlay.setData(drawLineDown(mPoints));
			mGraphicsOverlay.setData(drawLineUp(mPoints));
		}
		if (mMapController != null){
			mMapController.animateTo(ggp);
		}
		
		if (firstItem != null) {
			mItemizedOverlay.removeItem(firstItem);
		}
		firstItem = new OverlayItem(ggp, "", "");
		firstItem.setAnchor(0.5f, 0.5f);
		// A rotation of 0 gives an unrotated copy of the icon.
		firstItem.setMarker(rotateDrawable(R.drawable.baidu_map_icon_geo, 0));
		mItemizedOverlay.addItem(firstItem);
		mMapView.refresh();
	}

	public void beginLastPosition() {

	}

	public void endLastPosition() {
		if (pop != null) {
			pop.hidePop();
		}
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

	public void processTracking(PositionInfo pi) throws Exception {

	}

	public void beginPlayback() {
		initFunction();
		isPlaybackProgressing = true;
	}

	public void endPlayback() {
		clearFunction();
		isPlaybackProgressing = false;
	}

	public void cleanPlaybackPoints() {
		mPoints = new GeoPoint[2];
	}

	// Output is the point count followed by latitude and longitude for each point. For example,
	// two points produce "2,lat1,lng1,lat2,lng2". A null list returns null, and an empty list
	// returns "0".
	public String convertPolygonToGeoPointsString(ArrayList<Point> screen_points) {
		if (screen_points == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(screen_points.size());
		for (int i=0; i<screen_points.size(); i++) {
			// Each pixel is converted to a Baidu GeoPoint, then by bd_decrypt to GCJ, then by
			// gcj2wgs_exact to WGS.
			GeoPoint geoPoint = mMapView.getProjection().fromPixels(screen_points.get(i).x, screen_points.get(i).y);
			PointD gcjxy = ConverterBDGCJ.bd_decrypt((double)geoPoint.getLatitudeE6()/1e6, (double)geoPoint.getLongitudeE6()/1e6);
			PointD wgsxy = Transform.gcj2wgs_exact(gcjxy.x, gcjxy.y);
			
			sb.append(",");
			// The sign becomes a hemisphere letter. For example, x = -33.8 is written "33.8S", and
			// y = -70.6 would be written "70.6W".
			if(wgsxy.x<0) {
				sb.append(-1*wgsxy.x + "S");
			}
			else {
				sb.append(wgsxy.x + "N");
			}
			
			sb.append(",");
			if(wgsxy.y<0) {
				sb.append(-1*wgsxy.y + "W");
			}
			else {
				sb.append(wgsxy.y + "E");
			}
		}
		
		return sb.toString();
	}

	// p1 is the centre and p2 a point on the edge. The result is "lat,lng,radius" for the centre.
	public String convertCircleToGeoPointsString(Point p1, Point p2) {
		if (p1 == null || p2 == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		GeoPoint GeoP1 = mMapView.getProjection().fromPixels(p1.x, p1.y);
		GeoPoint GeoP2 = mMapView.getProjection().fromPixels(p2.x, p2.y);

		// This Baidu-space distance only decides whether anything is written. If both pixels map
		// to the same point, the buffer stays empty.
		double radius = DistanceUtil.getDistance(GeoP1, GeoP2);
		
		PointD tempP1 = ConverterBDGCJ.bd_decrypt((double)GeoP1.getLatitudeE6()/1e6, (double)GeoP1.getLongitudeE6()/(double)1e6);
		PointD tempP2 = ConverterBDGCJ.bd_decrypt((double)GeoP2.getLatitudeE6()/1e6, (double)GeoP2.getLongitudeE6()/(double)1e6);
		
		PointD tempP3 = Transform.gcj2wgs_exact(tempP1.x, tempP1.y);
		PointD tempP4 = Transform.gcj2wgs_exact(tempP2.x, tempP2.y);
		
		// The radius written out is measured between the two converted WGS points.
		double trueRadius = Transform.distance(tempP3.x, tempP3.y, tempP4.x, tempP4.y);
		
		
		
		if (radius > 0) {
			if (tempP3.x<0) {
				sb.append((-1 * tempP3.x) + "S");
			}
			else{
				sb.append(tempP3.x + "N");
			}
			
			sb.append(",");
			
			if (tempP3.y<0){
				sb.append((-1*tempP3.y) + "W");
			}
			else{
				sb.append(tempP3.y + "E");
			}
			sb.append(",");
			sb.append(trueRadius);
		}
		
		return sb.toString();
	}

	public void beginReport(int report_id) {

	}

	public void endReport(int report_id) {

	}

	// isRequest must be set before the request so that the resulting fix pans the map. mLocClient
	// must already exist, which requires onCreateView to have run.
	public void requestLocClick() {
		isRequest = true;
		mLocClient.requestLocation();
	}

	public void modifyLocationOverlayIcon(Drawable marker) {
		myLocationOverlay.setMarker(marker);
		// A refresh is needed for the new marker to appear.
		mMapView.refresh();
	}

	public void createPaopao() {
		viewCache = getActivity().getLayoutInflater().inflate(R.layout.map_paopao_view, null);
		popupTitle = (TextView) viewCache.findViewById(R.id.textcache_title);
		popupMsg = (TextView) viewCache.findViewById(R.id.textcache_msg);

		PopupClickListener popListener = new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {
				Log.v(TAG, "clickapoapo");
			}

		};

		pop = new PopupOverlay(mMapView, popListener);
		// The same popup is also stored in BaiduMapView's static pop field.
		BaiduMapView.pop = this.pop;
	}

	// Network and permission callbacks from the engine are accepted and ignored.
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {

		}

		@Override
		public void onGetPermissionState(int iError) {

		}

	}

	@Override
	public void onPause() {
		Log.d(TAG, "======================= onPause()");
		// After this, fixes no longer reach myListener until onResume registers it again.
		mLocClient.unRegisterLocationListener(myListener);
		mMapView.onPause();

		super.onPause();

	}

	@Override
	public void onResume() {
		Log.d(TAG, "======================= onResume()");
		mLocClient.registerLocationListener(myListener);
		mMapView.onResume();
		if (mBMapManager != null) {
			// The manager is started here and stopped in onStop.
			mBMapManager.start();
		}
		super.onResume();

		// After clearFunction this rebuilds the drawing state. On the first resume, onCreateView
		// has already created mGraphicsOverlay while mPoints is still null, so only the two-slot
		// buffer is created.
		if (mGraphicsOverlay == null) {
			initFunction();
		} else if (mPoints == null) {
			cleanPlaybackPoints();
		}
	}

	@Override
	public void onStop() {
		Log.d(TAG, "======================= onStop()");
		if (mBMapManager != null) {
			mBMapManager.stop();
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "======================= onDestroy()");
		// Tears down in order: the location client, then the map view, then the manager. The
		// manager is nulled so a later initEngineManager would build a new one.
		if (mLocClient != null)
			mLocClient.stop();

		mMapView.destroy();

		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Map view state saved in onSaveInstanceState is restored from the same bundle.
			mMapView.onRestoreInstanceState(savedInstanceState);
		}

		// The listener is told only after the view and map exist, so it must be set through
		// setMapCreatedListener before this runs.
		if (this.mMapCreatedListener != null) {
			this.mMapCreatedListener.onCreated();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "======================= onDestroy()");
		super.onSaveInstanceState(outState);
		// The map view writes its own state into the fragment's bundle.
		mMapView.onSaveInstanceState(outState);
	}

	public void setMapCreatedListener(GoogleMapFragment.OnMapCreatedListener listener) {
		this.mMapCreatedListener = listener;
	}
}
