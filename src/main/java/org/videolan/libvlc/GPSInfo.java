/*
 * Plain mutable holder of position, motion and time fields, all public, with no methods.
 */
package org.videolan.libvlc;

public class GPSInfo {
	public String UTCTime;
	public String N;
	public String S;
	public String E;
	public String W;
	public int Speed;
	public int Angle;
	public char LocateState;
	public char ModenInd;
	public String Compass;
	public String UTCDate;
}
