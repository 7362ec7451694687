/*
 * Holds one GPS position record as strings: a date, a time, a status, a speed, a direction, and
 * latitude and longitude each split into whole degrees, minutes and a hemisphere letter. The
 * decimal constructor splits degrees into those parts, while the other constructor and newInstance
 * store the parts as given. getLatReadable and getLngReadable join the parts back into signed
 * decimal degrees. convertUTCToLocale turns a UTC date and time into local text. The record
 * crosses Android components as a Parcelable, and writeToParcel and CREATOR must keep the same
 * field order.
 */
package org.videolan.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.videolan.util.Util;

public class PositionInfo implements Parcelable{
	
	/**
	 * Log tag for the coordinate conversion messages.
	 */
	private static String tag = "PositionInfo";
    private String date, time, locationStatus, direction,
           lat_degree, lat_division, lat_type, lng_degree, lng_division, lng_type, speed, mode;
    /**
     * Used by CREATOR, which then assigns each field directly from the parcel.
     */
    public PositionInfo() {}

    /**
     * Takes latitude and longitude in decimal degrees and splits each into a degree part and a
     * minute part. The hemisphere type is stored as given, not taken from the sign. Non-numeric
     * input throws NumberFormatException before the longitude fields are set.
     */
    public PositionInfo(String date, String time, String locationStatus, String lat, String lat_type,
                        String lng, String lng_type, String speed, String direction) throws NumberFormatException {

        this.date = date;
        this.time = time;
        this.locationStatus = locationStatus;
        Double latDouble = Double.parseDouble(lat);
        // intValue truncates toward zero, so "31.5" gives degree "31" and division "30.0", while
        // "-31.5" gives "-31" and "-30.0". Fractions such as 0.1 can leave floating-point noise in
        // the minute text.
        this.lat_degree = String.valueOf(latDouble.intValue());
        this.lat_division = String.valueOf((latDouble - latDouble.intValue()) * 60);
        this.lat_type=lat_type;
        Double lngDouble = Double.parseDouble(lng);
        this.lng_degree = String.valueOf(lngDouble.intValue());
        this.lng_division = String.valueOf((lngDouble - lngDouble.intValue()) * 60);
        this.lng_type=lng_type;

        this.speed = speed;
        this.direction = direction;
    }
    
    /**
     * Stores each part verbatim without parsing, so bad numbers only fail later in getLatReadable
     * or getLngReadable.
     */
    public PositionInfo(String date, String time, String locationStatus, String lat_degree, String lat_division, String lat_type,
            String lng_degree, String lng_division, String lng_type, String speed, String direction) {
		this.date = date;
		this.time = time;
		this.locationStatus = locationStatus;
		this.lat_degree = lat_degree;
		this.lat_division = lat_division;
		this.lat_type = lat_type;
		this.lng_degree = lng_degree;
		this.lng_division = lng_division;
		this.lng_type = lng_type;
		this.speed = speed;
		this.direction = direction;
	}

	public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
    public String getLocaleDateTime() {
    	return convertUTCToLocale(date, time);
    }
    
    /**
     * Joins the date and time, reads them as UTC, and returns them formatted in the device's
     * default time zone. For example, "2015:03:04" and "10:20:30" parse with the first pattern. If
     * neither pattern parses, the plain "date time" string comes back unchanged.
     */
    public static String convertUTCToLocale(String date, String time) {
    	String locale_time = date + " " + time;
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy:MM:dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		boolean error = false;
		try {
			Date myDate = sdf.parse(locale_time);
			locale_time = DateFormat.format("yyyy-MM-dd kk:mm:ss", myDate)
					.toString();
		} catch (final ParseException e) {
			error = true;
		}
		// Second attempt for dates that use dashes instead of colons, again read as UTC.
		if (error) {
			final SimpleDateFormat sdf2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
			error = false;
			try {
				Date myDate = sdf2.parse(locale_time);
				locale_time = DateFormat.format("yyyy-MM-dd kk:mm:ss", myDate)
						.toString();
			} catch (final ParseException e) {
				error = true;
			}
		}
		// Both patterns failed, so the unconverted concatenation is returned.
		if (error) {
			locale_time = date + " " + time;
		}
		return locale_time;
    }
    
    public String getLocationStatus() {
        return locationStatus;
    }

    public String getLatDegree() {
        return lat_degree;
    }

    public String getLatDivision() {
        return lat_division;
    }
    
    public String getLatType() {
    	return lat_type;
    }
    
    /**
     * Reverses the constructor split, e.g. "31" and "30.0" give "31.5", negative in the southern
     * hemisphere (type S). Returns null if either part is null. Non-numeric parts throw
     * NumberFormatException.
     */
    public String getLatReadable(){
    	if(lat_degree!=null && lat_division != null){
	    	Double lat = (Double.valueOf(lat_degree)+Double.valueOf(lat_division)/ 60);
	    	if("S".equalsIgnoreCase(lat_type)) lat = -lat;
	    	Util.log(tag, "==lat=======data===========");
	    	return String.valueOf(lat);
    	}else{
    		Util.log(tag, "===lat=======null==========");
			return null;
		}
    }

    /**
     * Same joining as getLatReadable, negated for type W, e.g. "12" and "15.0" with "W" give
     * "-12.25". The type is compared ignoring case, and a null type leaves the value positive.
     */
    public String getLngReadable(){
    	if(lng_degree!=null && lng_division != null){
        	Double lng = (Double.valueOf(lng_degree)+Double.valueOf(lng_division)/ 60);
        	if("W".equalsIgnoreCase(lng_type)) lng = -lng;
        	Util.log(tag, "===lng======data===========");
        	return String.valueOf(lng);
    	}else{
    		Util.log(tag, "====lng======null==========");
    		return null;
    	}
    }

    public String getLngDegree() {
        return lng_degree;
    }

    public String getLngDivision() {
        return lng_division;
    }
    
    public String getLngType() {
    	return lng_type;
    }

    public String getSpeed() {
        return speed;
    }

    public String getDirection() {
        return direction;
    }
    /**
     * Factory that only forwards to the constructor taking pre-split parts.
     */
    public static PositionInfo newInstance(String date, String time, String locationStatus, String lat_degree,
            String lat_division, String lat_type, String lng_degree, String lng_division,
            String lng_type, String speed, String direction) {
    	return new PositionInfo(date, time, locationStatus, lat_degree, lat_division, lat_type, lng_degree, lng_division, lng_type, speed, direction);
    }

	@Override
	public int describeContents() {
		// Zero because the parcel carries only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(time);
		dest.writeString(locationStatus);
		dest.writeString(lat_degree);
		dest.writeString(lat_division);
		dest.writeString(lat_type);
		dest.writeString(lng_degree);
		dest.writeString(lng_division);
		dest.writeString(lng_type);
		dest.writeString(speed);
		dest.writeString(direction);
	}

	public static final Parcelable.Creator<PositionInfo> CREATOR = new Parcelable.Creator<PositionInfo>() {
		@Override
		public PositionInfo createFromParcel(Parcel source) {
			// All eleven fields are read back in the order writeToParcel wrote them. The mode
			// field is not parcelled.
			final PositionInfo pinfop = new PositionInfo();
			pinfop.date = source.readString();
			pinfop.time = source.readString();
			pinfop.locationStatus = source.readString();
			pinfop.lat_degree = source.readString();
			pinfop.lat_division = source.readString();
			pinfop.lat_type = source.readString();
			pinfop.lng_degree = source.readString();
			pinfop.lng_division = source.readString();
			pinfop.lng_type = source.readString();
			pinfop.speed = source.readString();
			pinfop.direction = source.readString();
			return pinfop;
		}

		@Override
		public PositionInfo[] newArray(int size) {
			return new PositionInfo[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (o instanceof PositionInfo) {
			PositionInfo p = (PositionInfo) o;
			return (p.getDate().equals(this.getDate())
					&& p.getTime().equals(getTime())
					&& p.getLocationStatus().equals(getLocationStatus())
					&& p.getLatDegree().equals(getLatDegree())
					&& p.getLatDivision().equals(getLatDivision())
					&& p.getLatType().equals(getLatType())
					&& p.getLngDegree().equals(getLngDegree())
					&& p.getLngDivision().equals(getLngDivision())
					&& p.getLngType().equals(getLngType())
					&& p.getSpeed().equals(getSpeed()) 
					&& p.getDirection().equals(
							getDirection()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Starts from seed 407 and multiplies by 37 before adding each field, in the same field
		// order that equals compares. Like equals, it requires every field to be non-null.
		int hash = 407 + getDate().hashCode();
		hash = hash * 37 + getTime().hashCode();
		hash = hash * 37 + getLocationStatus().hashCode();
		hash = hash * 37 + getLatDegree().hashCode();
		hash = hash * 37 + getLatDivision().hashCode();
		hash = hash * 37 + getLatType().hashCode();
		hash = hash * 37 + getLngDegree().hashCode();
		hash = hash * 37 + getLngDivision().hashCode();
		hash = hash * 37 + getLngType().hashCode();
		hash = hash * 37 + getSpeed().hashCode();
		hash = hash * 37 + getDirection().hashCode();
		return hash;
	}

	@Override
	public String toString() {
		// Multi-line dump of every field for logging. Null fields print as "null" here instead of
		// throwing.
		return "PositionInfoParcelable = [ \n"+
				"	date = "+getDate()+", time = "+getTime()+"\n"+
				"	locationStatus = "+getLocationStatus()+"\n"+
				"	lat_degree = "+getLatDegree()+", lat_division = "+getLatDivision()+", lat_type = "+getLatType()+"\n"+
				"	lng_degree = "+getLngDegree()+", lng_division = "+getLngDivision()+", lng_type = "+getLngType()+"\n"+
				"	speed = "+getSpeed()+", direction="+getDirection()+
				"\n]";
	}
}
