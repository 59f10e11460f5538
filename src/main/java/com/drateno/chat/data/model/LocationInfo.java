/*
 * Holds a found place with its age and coordinates, and travels between components as a Parcel.
 */
package com.drateno.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The last place the location tracker found, kept as PREF_GPS_LAST_LOCATION.
 */
public class LocationInfo implements Parcelable {

    private String address;
    private String city;
    private String area;
    private int daysAgo;
    private long timestamp;
    /**
     * Boxed Double, so a missing coordinate can stay null instead of reading as 0.0.
     */
    private Double latitude;
    private Double longitude;

    /**
     * Reads back in exactly the order writeToParcel writes; any field added to one side must be
     * added at the same place on the other.
     */
    protected LocationInfo(Parcel in) {
        address = in.readString();
        city = in.readString();
        area = in.readString();
        daysAgo = in.readInt();
        timestamp = in.readLong();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public int getDaysAgo() {
        return daysAgo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeInt(daysAgo);
        dest.writeLong(timestamp);
        // writeValue, unlike writeDouble, records a type tag, so a null coordinate is written and
        // read back as null.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
