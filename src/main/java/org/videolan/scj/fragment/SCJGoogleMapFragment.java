/*
 * Hosts a Google map inside a support fragment and keeps a single rotated arrow marker on it,
 * placed either by the caller or by Play services location updates. Lifecycle callbacks do the
 * setup in order: onCreateView builds the location request and client, and onActivityCreated looks
 * up the map. onDestroyView and onDestroy tear down the location updates and the marker. startLoc
 * connects the client, whose connection callback subscribes locationListener, and each fix clears
 * and recenters the map. setPoint, drawRoute and drawMap share the marker, zoom and mPoints
 * fields, so each call replaces the previous marker rather than adding another.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.videolan.R;
import org.videolan.map.GeoLatLng;
import org.videolan.map.MyGpsManager;
import org.videolan.map.MyGpsManager.LocationCallBack;
import org.videolan.map.PointD;
import org.videolan.map.Transform;
import org.videolan.util.Util;

/**
 * ValidFragment is suppressed because of the Handler constructor; when the system recreates the
 * fragment it uses the no-argument constructor, so mHandler is then null.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class SCJGoogleMapFragment extends Fragment implements
		OnClickListener {
	private static final String tag = "GoogleMap";

	// Called once from onActivityCreated after the map lookup, whether or not the map was found;
	// it must be set before that callback to be notified.
	private OnMapCreatedListener mMapCreatedListener;
	/**
	 * 当前Google地图的对象
	 */
	private GoogleMap mMap;

	/**
	 * 隐藏地图的按钮
	 */
	private ImageView mapHideButton;

	private ImageView mapShowButton;
	public Handler mHandler;
	// Zoom for the next camera move; it stays 16 until a second setPoint or location fix copies
	// the camera's current zoom into it.
	private float zoom = 16;
	// Counts setPoint and location-fix calls so only the first one uses the default zoom: on the
	// first call 0 > 0 fails and 16 is kept, and from the second call on the user's current zoom
	// is reused.
	private int setZoomLevelCount = 0;
	private final static int MAP_GET_CURRENT = 109;
	private final static int MAP_DRAW_TRACKER_PATH = 110;
	private Activity activity;
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	private LatLng locLatLng;
	private Projection projection;
	// Two-slot window for drawRoute: slot 0 holds the previous converted point and slot 1 the
	// newest, so each call draws one segment.
	private LatLng[] mPoints = null;
	// The one arrow marker currently on the map; every draw method removes it before adding its
	// replacement.
	private Marker marker = null;
	private static final int MAP_DRAW_MARKER = 111;
	private List<LatLng> latlngs = new ArrayList<LatLng>();

	public SCJGoogleMapFragment() {
		super();
	}

	public SCJGoogleMapFragment(Handler mHandler) {

		super();
		this.mHandler = mHandler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Log.d(tag, "onAttach");
	}

	/**
	 * 创建fragment时候，初始化一些资源
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		initFunction();
		Log.d(tag, "onCreate()");
	}

	/**
	 * 初始化实例
	 */
	public void initFunction() {

		// Allocates the two slots, both null; drawRoute shifts points into them, so this must run
		// (it does from onCreate) before drawRoute is called.
		mPoints = new LatLng[2];
	}

	/**
	 * 当Fragment创建View的时候调用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		MyGpsManager.init(getActivity(), mLocationCallbak);
		// Balanced-power updates every 5000 ms, but no closer than 1000 ms apart; the request is
		// only used once the client connects through startLoc.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		mLocationRequest.setInterval(5000);
		mLocationRequest.setFastestInterval(1000);

		// The client is created here but not connected; startLoc connects it, and onConnected then
		// subscribes locationListener.
		mLocationClient = new LocationClient(getActivity(), connectionCallbacks,
				connectionFailedListener);
		View view = inflater.inflate(R.layout.map_google, container, false);
		mapHideButton = (ImageView) view.findViewById(R.id.to_hide_map_view);
		
		return view;
	}

	public View getImageView() {
		return mapHideButton;
	}

	public int getShowIndex() {
		// Requires arguments carrying an "index" int to have been set; getInt returns 0 if the key
		// is missing.
		return getArguments().getInt("index");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * 初始化地图对象mMap
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			Log.d(tag, "setUpMapIfNeeded");
			// The map lives in a SupportMapFragment with id google_map in the activity's fragment
			// manager, which is why this runs from onActivityCreated. If getMap returns null, mMap
			// stays null and every method guarded by a null check does nothing.
			mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.google_map)).getMap();
			if (mMap != null) {
				// Turns on the map's own my-location layer, separate from the arrow marker this
				// class draws.
				mMap.setMyLocationEnabled(true);
			} else {
				Log.e(tag, "===>>>mMap is null<++++++++");
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(tag, "onActivityCreated");
		setUpMapIfNeeded();
		if(mMapCreatedListener != null){
			mMapCreatedListener.onCreated();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * fragment 销毁的时候，清理
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Util.log(tag, "===> onDestroy() <==");
		MyGpsManager.stop();
		// The map is only cleared when a marker was drawn; MyGpsManager is stopped in either case.
		if (marker != null) {
			marker.remove();
			marker = null;
			mMap.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Util.log(tag, "===> onDestroyView() <==");
		if (mLocationClient != null) {
			// Updates can only be removed from a connected client; disconnecting and nulling
			// afterwards makes startLoc build a fresh client next time.
			if (mLocationClient.isConnected()) {
				mLocationClient.removeLocationUpdates(locationListener);
			}
			mLocationClient.disconnect();
			mLocationClient = null;
		}
	}

	public void setPoint(Parcelable pos, float zLevel) throws Exception {
		Log.d(tag, "setPoint");
		if (mMap != null) {
			// Post-increment: the counter is compared before it grows, so only the first call
			// keeps the default zoom.
			if (setZoomLevelCount++ > 0) {
				zoom = mMap.getCameraPosition().zoom;
			}
			GeoLatLng geolatlng = GeoLatLng.parse(pos);
			LatLng latlng = geolatlng.getGoogleLatLng();
			// The camera is animated over 300 ms only when no marker exists yet, that is on the
			// first placement; later calls just move the marker and leave the camera where the
			// user put it.
			if (marker != null) {
				marker.remove();
			} else {
				Util.log(tag, "animateCamera");
				mMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(latlng, zoom), 300, null);
			}
			// Anchor 0.5, 0.5 centers the arrow on the point, and the icon is rotated by the
			// direction carried in pos.
			marker = mMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(latlng)
					.icon(BitmapDescriptorFactory.fromBitmap(rotateDrawable(
							R.drawable.ic_google_arrow, geolatlng.getDirection()))));

		}
	}

	// 停止定位
	public void stopLoc() {
		if (mLocationClient != null) {
			Log.d(tag, "mLocationClient.disconnect");
			mLocationClient.disconnect();
		}
	}

	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getActivity(),
					connectionCallbacks, connectionFailedListener);
		}
	}

	// 开启定位
	public void startLoc() {
		// Recreates the client if onDisconnected or onDestroyView has nulled it.
		setUpLocationClientIfNeeded();
		if (mLocationClient != null) {
			if (!mLocationClient.isConnected()
					|| !mLocationClient.isConnecting()) {
				Log.d(tag, "mLocationClient.connect");
				mLocationClient.connect();
			}

		}
	}

	// GMS定位连接的回调
	public GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle arg0) {
			Log.d(tag, "==>>mLocationClient.request<<====");
			mLocationClient.requestLocationUpdates(mLocationRequest,
					locationListener);
		}

		@Override
		public void onDisconnected() {
			// Dropping the reference makes the next startLoc create a new client.
			mLocationClient = null;
		}
	};

	// GMS定位失败的回调
	public GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			Log.d(tag, "==>>onConnectionFailed<<====");
		}
	};

	// 我的位置改变的时候，显示当前位置图标
	public LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			String msg = Double.toString(location.getLatitude()) + ","
					+ Double.toString(location.getLongitude());
			Log.d(tag, "locationListener.msg=" + msg);
			if (mMap != null) {
				// Clearing removes every overlay, including route lines drawn by drawRoute, before
				// the fix is shown.
				mMap.clear();
				if (location != null) {
					if (mMap != null) {
						if (setZoomLevelCount++ > 0) {
							zoom = mMap.getCameraPosition().zoom;
						}
						// The raw fix is converted through Transform.wgs2gcj before use; PointD.x
						// is taken as latitude and y as longitude.
						PointD point = Transform.wgs2gcj(location.getLatitude(),
								location.getLongitude());
						LatLng latlng = new LatLng(point.x, point.y);
						mMap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(latlng, zoom));
						if (marker != null) {
							marker.remove();
						}
						if (latlng != null) {
							String Str = "Lat:" + latlng.latitude
									+ "\nLng:" + latlng.longitude;
							// The info window shows the converted coordinates on two lines, for
							// example "Lat:30.1" then "Lng:120.2", under an empty title.
							mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(
									getActivity(), "", Str));
							// Unlike the other draw methods, this marker keeps the default anchor
							// and an unrotated arrow.
							marker = mMap.addMarker(new MarkerOptions()
									.position(latlng)
									.icon(BitmapDescriptorFactory
											.fromBitmap(rotateDrawable(
													R.drawable.ic_google_arrow,
													0))));
						}
					}
				}
			}
		}

	};

	// 清除地图上的覆盖物
	public void mapClear() {
		mMap.clear();
	}

	public void drawRoute(LatLng latlng) {
		Util.log(tag, "***************drawRoute()*****************");
		Util.log(tag, "====latlng=" + latlng);
		LatLng seceondPosition = GeoLatLng.castToGoogleLatLng(latlng.latitude, latlng.longitude);
		if (latlng != null) {
			// Shift the newest point into the older slot so the segment runs from the previous
			// call's position to this one.
			mPoints[0] = mPoints[1];
			mPoints[1] = seceondPosition;
			
			if (mMap != null) {
				zoom = mMap.getCameraPosition().zoom;
			}
			Util.log(tag, "====zoom=" + zoom);
			Util.log(tag, "*************marker*************" + marker);
			// Only when no marker exists is the camera moved, once, to zoom 14 over 300 ms.
			if (marker != null) {
				marker.remove();
			} else {
				Util.log(tag, "animateCamera()******* ******mMap=" + mMap);
				mMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(latlng, 14), 300, null);
			}
			// Any exception from the polyline or marker calls is caught and ignored, so the method
			// returns normally even if nothing was drawn.
			try {
				// The wide translucent line is added first and the narrow opaque one on top,
				// giving the segment an outline; swapping the order would lay the translucent line
				// over the thin one.
				mMap.addPolyline(drawLineDown(mPoints));
				mMap.addPolyline(drawLineUp(mPoints));
				// A fixed rotation is used here rather than a direction taken from the input.
				float dr = (float) 202.37;
				marker = mMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(seceondPosition)
						.icon(BitmapDescriptorFactory.fromBitmap(rotateDrawable(
								R.drawable.ic_google_arrow, dr))));
				Util.log(tag, "marker********************"+marker);
			} catch (Exception e) {
				
			}
		}
	}

	public void drawMap(LatLng latlng) {
		Util.log(tag, "===>drawMap()<===");
		
		LatLng seceondPosition = GeoLatLng.castToGoogleLatLng(latlng.latitude, latlng.longitude);
		// Recenters at zoom 12 on every call, unlike drawRoute, which moves the camera only when
		// no marker exists.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(seceondPosition,
				12), 300, null);
		if (marker != null) {
			marker.remove();
		}
		float dr = (float) 202.37;
		marker = mMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(seceondPosition)
				.icon(BitmapDescriptorFactory.fromBitmap(rotateDrawable(
						R.drawable.ic_google_arrow, dr))));
	}

	// Builds, but does not add, a centered point marker; the caller passes the options to
	// addMarker.
	public MarkerOptions drawMarker(LatLng startlatlng) {
		Bitmap pointPic = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_google_point);
		return new MarkerOptions().anchor(0.5f, 0.5f).position(startlatlng)
				.icon(BitmapDescriptorFactory.fromBitmap(pointPic));
	}

	public PolylineOptions drawLineUp(LatLng[] mPoints) {
		// 0xff0000ff is opaque blue in ARGB; drawLineDown's 0x600000ff is the same blue with
		// partial alpha.
		return new PolylineOptions().add(mPoints).width(5).color(0xff0000ff);
	}

	public PolylineOptions drawLineDown(LatLng[] mPoints) {
		return new PolylineOptions().add(mPoints).width(8).color(0x600000ff);
	}

	public LatLng getGeoPoint() {
		LocationManager locationManager;
		Location location;
		// Reads the last cached GPS fix without requesting a new one and returns its coordinates
		// unconverted, or null if the provider has none.
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			return null;
		}
		
		Util.log(tag, 
				"location.Longitude=" + location.getLongitude());
		Util.log(tag, "location.Latitude=" + location.getLatitude());
		return new LatLng(location.getLatitude(),
				location.getLongitude());
	}

	public Bitmap rotateDrawable(int id, float Direction) {
		Log.d(tag, "==>>rotateDrawable<<====");
		Bitmap oriBitmap = BitmapFactory.decodeResource(getResources(), id);
		// A mutable ARGB_8888 copy gives a canvas of the same size, which is wiped to transparent
		// so only the rotated drawing remains; any part that rotates outside that size is cut off.
		Bitmap letters = oriBitmap.copy(Bitmap.Config.ARGB_8888, true);
		letters.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(letters);
		Matrix cattm = new Matrix();
		// Rotation is in degrees about the bitmap's center; for example, 90 turns the arrow a
		// quarter turn with its center fixed.
		cattm.setRotate(Direction, canvas.getWidth() / 2, canvas.getHeight() / 2);
		canvas.drawBitmap(oriBitmap, cattm, null);
		return letters;
	}

	public void setMapCreatedListener(OnMapCreatedListener listener) {
		Log.d(tag, "==>>setMapCreatedListener<<====");
		mMapCreatedListener = listener;
	}
	// 实例当前Google地图的气泡样式
	class MyInfoWindowAdapter implements InfoWindowAdapter {
		private final View mymarkerview;
		/**
		 * Inflates the bubble layout once; the same view is returned for every marker the map asks
		 * about.
		 */
		MyInfoWindowAdapter(Activity context, String cachename, String msg) {
			Log.d(tag, "==>>MyInfoWindowAdapter<<====");
			mymarkerview = context.getLayoutInflater().inflate(
					R.layout.map_paopao_view, null);
			TextView title = ((TextView)mymarkerview.findViewById(R.id.textcache_title));
			TextView textmsg = ((TextView)mymarkerview.findViewById(R.id.textcache_msg));
			title.setText(cachename);
			textmsg.setText(msg);
		}
		@Override
		public View getInfoWindow(Marker marker) {

			// Returning a non-null view here makes the map use it as the whole window, so
			// getInfoContents is not consulted.
			render(marker, mymarkerview);
			return mymarkerview;
		}

		private void render(Marker marker, View artView) {

		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	public interface OnMapCreatedListener {
		public void onCreated();
	}

	@Override
	public void onClick(View v) {
		
	}

	// Passed to MyGpsManager.init in onCreateView; the callback only logs.
	public LocationCallBack mLocationCallbak = new LocationCallBack() {

		@Override
		public void onCurrentLocation(Location location) {
			Log.d(tag, "onCurrentLocation");
		}
	};

}
