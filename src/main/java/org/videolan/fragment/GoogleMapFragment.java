/*
 * Shows a Google map inside a support fragment and keeps a single rotated arrow marker on it, fed
 * from three sources: Play Services location updates, parcels passed to setPoint, and points
 * passed to drawRoute or drawMap. The map is looked up in onActivityCreated, after which the
 * created listener fires; callers must wait for that, since the drawing methods need mMap.
 * startLoc connects the LocationClient, onConnected subscribes locationListener, and onDestroyView
 * unsubscribes. The marker, zoom and two-point route window are shared by every drawing path, so
 * each path removes the old marker before adding its own.
 */
package org.videolan.fragment;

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
import org.videolan.map.PointD;
import org.videolan.map.Transform;
import org.videolan.util.Util;

@SuppressLint({ "NewApi", "ValidFragment" }) 
public class GoogleMapFragment extends Fragment implements View.OnClickListener  {
	private static final int MAP_GET_CURRENT = 109;
	private static final int MAP_DRAW_TRACKER_PATH=110;
	private static final int MAP_DRAW_MARKER=111;
	private Projection projection;
	private GoogleMap mMap;
	private final static String tag = "GoogleMap";
	private Activity activity;
	private LocationClient mLocationClient;
    // Define an object that holds accuracy and frequency parameters
	private LocationRequest mLocationRequest;
	private ImageView mapShowButton,mapHideButton;
	// Default camera zoom. It is used only until the map has been drawn once, after which the
	// camera's current zoom replaces it.
	private float zoom = 16;
	// Counts zoom-aware draws. The post-increment test is false only on the first call, so the
	// first fix uses the default zoom of 16 and every later one keeps whatever zoom the user has
	// set.
	private int setZoomLevelCount = 0 ;
	// Sliding window of the last two route points. drawRoute shifts index 1 into index 0 before
	// storing the new point, so the array always holds the previous and current points.
	private LatLng [] mPoints = null;
	private Marker marker = null;
	private LatLng locLatLng;
	private OnMapCreatedListener mMapCreatedListener;
	public int getShowIndex() {
		return this.getArguments().getInt("index");
	}
	public Handler mHandler;
	public GoogleMapFragment() {
		super();
	}
	
	public GoogleMapFragment(Handler handler){
		super();
		mHandler = handler;
	}
	
	private List<LatLng> latlngs = new ArrayList<LatLng>();
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Log.d(tag, "onAttach");
	
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		initFunction();
		Log.d(tag, "onCreate()");
	
	}
	public void initFunction(){
		// Two slots so each drawRoute call draws one segment from the previous point to the new
		// one.
		mPoints = new LatLng[2];
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		MyGpsManager.init(getActivity(), mLocationCallbak);
		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();
		// Use balanced power accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		// Set the update interval to 5 seconds
		mLocationRequest.setInterval(5000);
		// Set the fastest update interval to 1 second
		mLocationRequest.setFastestInterval(1000);
		// The client is created but not connected here; connection waits for startLoc.
		mLocationClient = new LocationClient(getActivity(), connectionCallbacks, connectionFailedListener);
		 View v = inflater.inflate(R.layout.map_google, container, false);
		 mapHideButton = (ImageView)v.findViewById(R.id.to_hide_map_view);
	
		return v;
	}
	
	public View getImageView(){
		return mapHideButton;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	private void setUpMapIfNeeded() {

		if (mMap == null) {
			Log.d(tag, "setUpMapIfNeeded"); 	
			// The map fragment is found in the activity's fragment manager, not as a child of this
			// fragment, so R.id.google_map must be in the activity's view tree by the time
			// onActivityCreated runs.
			mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.google_map))
					.getMap();
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
			}else{
				Log.e(tag, "===>>>mMap is null<++++++++");
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(tag, "onActivityCreated"); 
		// The map is set up before the listener is told, so a listener that starts drawing finds
		// mMap set if the lookup succeeded.
		setUpMapIfNeeded();
		if(mMapCreatedListener !=null){
			mMapCreatedListener.onCreated();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Util.log(tag, "===> onDestroy() <==");
		MyGpsManager.stop();
		if(marker !=null){
			marker.remove();
			marker = null;
			// mMap is used only when a marker exists, and a marker can only have been added
			// through mMap.
			mMap.clear();
		}
	
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Util.log(tag, "===> onDestroyView() <==");
		if(mLocationClient !=null ){
			if(mLocationClient.isConnected()){
				// Updates are removed only while connected. The client is cleared afterwards so
				// that a later startLoc creates a fresh one.
				mLocationClient.removeLocationUpdates(locationListener);
				mLocationClient = null;
			}
		}
	
	}
	
	@Override
	public void onClick(View v) {
	}
	public void setPoint(Parcelable info,float radius) throws Exception{
		Log.d(tag, "setPoint"); 	
		if(mMap !=null){
			if((setZoomLevelCount++) >0){
				//此处获取当前地图对角线放大比例
				zoom = mMap.getCameraPosition().zoom;
			}
		
			// The parcel is converted to a GeoLatLng, which supplies both the map position and the
			// heading used to rotate the arrow.
			GeoLatLng glatlng = GeoLatLng.parse(info);
			LatLng latlng = glatlng.getGoogleLatLng();
			// The camera moves only when the first marker is placed; later points just replace the
			// marker, so the user can pan freely.
			if(marker !=null){
				marker.remove();
			}else{
				Util.log(tag, "animateCamera");
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom), 300, null);
			}
			// The heading comes back as text and is parsed to degrees; a non-numeric value throws
			// NumberFormatException out of setPoint.
			float dr = Float.valueOf(((glatlng.getDirection()))).floatValue();

			marker = mMap.addMarker(new MarkerOptions()
			.anchor(0.5f, 0.5f)
			.position(latlng)
			.icon(BitmapDescriptorFactory.fromBitmap(rotateDrawable(R.drawable.ic_google_arrow,dr))));
		
			
		}
		
	}
	public void stopLoc(){
		if(mLocationClient != null){
			Log.d(tag, "mLocationClient.disconnect");
			mLocationClient.disconnect();
		}
		
	}
	private void setUpLocationClientIfNeeded(){
		// onDisconnected sets the client to null, so it is rebuilt here before reconnecting.
		if (mLocationClient == null) {
			    mLocationClient = new LocationClient(getActivity(), connectionCallbacks, connectionFailedListener);
		}
	}
	public void startLoc(){
		setUpLocationClientIfNeeded();
		if(mLocationClient != null){
			if(!mLocationClient.isConnected() || !mLocationClient.isConnecting()){
				Log.d(tag, "mLocationClient.connect");
				mLocationClient.connect();
			}
		}
	}
	public void mapClear(){
		mMap.clear();
	}
	public void drawRoute(LatLng point){
		Util.log(tag, "***************drawRoute()*****************");
		Util.log(tag, "====latlng="+point);
		
		if(point !=null){
			// Incoming points are converted to map coordinates before being stored in the route
			// window and used for the marker.
			LatLng latlng = GeoLatLng.castToGoogleLatLng(point.latitude, point.longitude);
			mPoints[0] = mPoints[1];
			mPoints[1] = latlng;
			//此处获取当前地图对角线放大比例
				if(mMap !=null)
					zoom = mMap.getCameraPosition().zoom;
			
				Util.log(tag, "====zoom="+zoom);
				Util.log(tag, "*************marker*************"+marker);
				if(marker !=null){
					marker.remove();
				}else if(mMap !=null){
					Util.log(tag, "animateCamera()******* ******mMap="+mMap);
					// As in setPoint, the camera is animated only when no marker exists yet, here
					// at a fixed zoom of 14 on the unconverted point.
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14), 300, null);
				}
				
				// Any exception from adding the polylines or marker is caught and ignored, so
				// drawRoute never throws to its caller.
				try {
					
					// The arrow gets a fixed rotation of 202.37 degrees, not the heading of the
					// route.
					float dr = Float.valueOf("202.37").floatValue();
					//add route of lines1
					mMap.addPolyline(drawLineDown(mPoints));
					//add route of lines2
					mMap.addPolyline(drawLineUp(mPoints));
					marker = mMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(latlng)
					.icon(BitmapDescriptorFactory.fromBitmap(rotateDrawable(R.drawable.ic_google_arrow,dr))));
					Util.log(tag, "marker********************"+marker);
				} 
				catch(Exception e){
					
				}
			
				
			
		
		}
	
	}
	public void drawMap(LatLng latlng){
		Util.log(tag,"===>drawMap()<===");
		LatLng point = GeoLatLng.castToGoogleLatLng(latlng.latitude, latlng.longitude);
		// Unlike drawRoute, this always moves the camera, at a fixed zoom of 12.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 12), 300, null);
		if(marker !=null){
			marker.remove();
		}
		float dr = Float.valueOf("202.37").floatValue();
		marker = mMap.addMarker(new MarkerOptions()
		.anchor(0.5f, 0.5f)
		.position(point)
		.icon(BitmapDescriptorFactory.fromBitmap(rotateDrawable(R.drawable.ic_google_arrow,dr))));
	}
	// Builds options for a centred point icon without adding it to the map; the caller must pass
	// them to addMarker.
	public MarkerOptions drawMarker(LatLng point){
		
		MarkerOptions mMarker = null;
		Bitmap bitmap_src = BitmapFactory.decodeResource(getResources(), R.drawable.ic_google_point);
		mMarker  = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(bitmap_src)).anchor(0.5f, 0.5f);
		return mMarker;
	}
	
	public PolylineOptions drawLineUp(LatLng [] latlngs){
		PolylineOptions pOptions = new PolylineOptions()
	     .add(latlngs)
	     .width(5)
	     .color(Color.BLUE);
		return pOptions;
	}
	public PolylineOptions drawLineDown(LatLng [] latlngs){
		PolylineOptions pOptions = new PolylineOptions()
	     .add(latlngs)
	     .width(8)
	     .color(0x600000ff);
		return pOptions;	
	}
	
	public LatLng getGeoPoint(){
		LocationManager mgr = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Reads the last fix from the "gps" provider and returns it without coordinate conversion;
		// getLastKnownLocation returns null when no fix is cached.
		Location location = mgr.getLastKnownLocation("gps");
		Util.log(tag, "location.Longitude="+location.getLongitude());
		Util.log(tag, "location.Latitude="+location.getLatitude());
 		return new LatLng(location.getLatitude(), location.getLongitude());
	}
	// Returns a rotated copy of a drawable resource that is the same size as the source, so with a
	// square icon of 40x40 the turn is about (20,20) and corners that rotate outside the frame are
	// cut off.
	public Bitmap rotateDrawable(int resId,float angle) {
		Log.d(tag, "==>>rotateDrawable<<====");
		Bitmap bmp_source = BitmapFactory.decodeResource(getResources(), resId);
		
		// A mutable ARGB_8888 copy is needed because Canvas can only draw into a mutable bitmap.
		Bitmap temp_dest = bmp_source.copy(Bitmap.Config.ARGB_8888, true);// 复制新图像
		// The copy is cleared first, so pixels of the unrotated image do not show through around
		// the rotated one.
		temp_dest.eraseColor(0x00000000);// 透明背景
		Canvas cv = new Canvas(temp_dest);
		Matrix matrix = new Matrix();// 矩阵
		matrix.setRotate(angle, cv.getWidth()/2, cv.getHeight()/2);
		cv.drawBitmap(bmp_source, matrix, null);// 画图像
		return temp_dest;
	}
	public void setMapCreatedListener(OnMapCreatedListener listener){
		Log.d(tag, "==>>setMapCreatedListener<<====");
		this.mMapCreatedListener = listener;
	}
	
	public LocationListener locationListener = new LocationListener() {
		
		@Override
		public void onLocationChanged(Location location) {
			
			// The message is built before the null check, so a null location would throw here.
			String msg = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
            Log.d(tag, "locationListener.msg="+msg);
            if(mMap !=null){
        		// Clearing the map removes every overlay, including route polylines drawn by
        		// drawRoute.
        		mMap.clear();
        	}
            if(location != null){
				if(mMap !=null){
					if((setZoomLevelCount++) >0){
						//此处获取当前地图对角线放大比例
						zoom = mMap.getCameraPosition().zoom;
						
					}
					
					// The raw fix is converted with Transform.wgs2gcj; pd.x is used as latitude
					// and pd.y as longitude.
					PointD pd = Transform.wgs2gcj(location.getLatitude(), location.getLongitude());
					LatLng latlng = new LatLng(pd.x, pd.y);
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
					if(marker !=null){
						marker.remove();
					}
					String msgC = "Lat:"+latlng.latitude+"\nLng:"+latlng.longitude;
					// A new adapter is installed on each fix so the info window shows the latest
					// converted coordinates.
					mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(getActivity(),"",msgC));
					marker = mMap.addMarker(new MarkerOptions()
					.position(latlng)
					.icon(BitmapDescriptorFactory.fromBitmap(rotateDrawable(R.drawable.ic_google_arrow,0.0f))));
					
				}
            	
            }
		}
	};
	
	public GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
		
		@Override
		public void onDisconnected() {
			mLocationClient = null;
			
		}
		
		@Override
		public void onConnected(Bundle bundle) {
			Log.d(tag, "==>>mLocationClient.request<<====");
			// Updates are requested only once connected, using the balanced-power, 5-second
			// request built in onCreateView.
			mLocationClient.requestLocationUpdates(mLocationRequest, locationListener);
			
		}
	};
	public GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
		
		@Override
		public void onConnectionFailed(ConnectionResult arg0) {
			Log.d(tag, "==>>onConnectionFailed<<====");
			
		}
	};
	public MyGpsManager.LocationCallBack mLocationCallbak = new MyGpsManager.LocationCallBack() {

		@Override
		public void onCurrentLocation(Location location) {
			Log.d(tag, "onCurrentLocation");
			
		}
	}; 
	// Inflates the window view once, with fixed title and message texts, and returns that same
	// view for every marker; because getInfoWindow returns a view, the default frame is replaced
	// and getInfoContents is not consulted.
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		
		private final View mymarkerview;
		
		MyInfoWindowAdapter(Activity context,String title,String msg){
			Log.d(tag, "==>>MyInfoWindowAdapter<<====");
			mymarkerview = context.getLayoutInflater().inflate(R.layout.map_paopao_view, null);
			TextView titleText = (TextView)mymarkerview.findViewById(R.id.textcache_title);
			TextView msgText = (TextView)mymarkerview.findViewById(R.id.textcache_msg);
			titleText.setText(title);
			msgText.setText(msg);
		}
		@Override
		public View getInfoWindow(Marker marker) {
			render(marker,mymarkerview);
			return mymarkerview;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
		
		private void render(Marker marker,View view){
		}
		
	}
	public interface OnMapCreatedListener{
		public void onCreated();
	}
}
