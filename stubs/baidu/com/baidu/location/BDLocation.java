package com.baidu.location;

// Stand-in for the Baidu location SDK's BDLocation: one fix. The setters let a test make one.
public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private float direction;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Heading in degrees (the SDK's own spelling). */
	public float getDerect() {
		return direction;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setDerect(float direction) {
		this.direction = direction;
	}
}
