/*
 * Carries one attendance place, with an optional nested LocationDetails, between Android
 * components as a Parcelable. Neither class declares a constructor, so their CREATORs build an
 * empty instance with the implicit one and assign the fields in the order writeToParcel wrote
 * them. officeName is the only field that can change after creation.
 */
package com.drateno.chat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place near the user where attendance can be marked: an office, or a place without one that the user names.
 */
public class AttendanceLocation implements Parcelable {

    private int locationId;
    private String officeName;
    /**
     * May be null; writeParcelable and readParcelable carry a null through as null.
     */
    private LocationDetails locationDetails;

    public String getOfficeName() {
        return officeName;
    }

    /**
     * The name the user gives a place without an office; it is registered as the place's name.
     */
    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public LocationDetails getLocationDetails() {
        return locationDetails;
    }

    /**
     * Where the place is, and the time the server offered it ("yyyy-MM-dd HH:mm:ss").
     */
    public static class LocationDetails implements Parcelable {

        private double latitude;
        private double longitude;
        private String address;
        /**
         * Kept as the server's text and not parsed here.
         */
        private String time;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getAddress() {
            return address;
        }

        public String getTime() {
            return time;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeString(address);
            dest.writeString(time);
        }

        /**
         * Reads latitude, longitude, address and time in write order; reordering either side swaps
         * values silently, because latitude and longitude are both doubles.
         */
        public static final Creator<LocationDetails> CREATOR = new Creator<LocationDetails>() {
            @Override
            public LocationDetails createFromParcel(Parcel in) {
                LocationDetails details = new LocationDetails();
                details.latitude = in.readDouble();
                details.longitude = in.readDouble();
                details.address = in.readString();
                details.time = in.readString();
                return details;
            }

            @Override
            public LocationDetails[] newArray(int size) {
                return new LocationDetails[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locationId);
        dest.writeString(officeName);
        // Nested parcel: the details are written inside this one with the same flags and read back
        // with LocationDetails' class loader.
        dest.writeParcelable(locationDetails, flags);
    }

    public static final Creator<AttendanceLocation> CREATOR = new Creator<AttendanceLocation>() {
        @Override
        public AttendanceLocation createFromParcel(Parcel in) {
            AttendanceLocation location = new AttendanceLocation();
            // Read order is locationId, officeName, details, matching writeToParcel.
            location.locationId = in.readInt();
            location.officeName = in.readString();
            // The class loader lets readParcelable find the nested CREATOR.
            location.locationDetails = in.readParcelable(LocationDetails.class.getClassLoader());
            return location;
        }

        @Override
        public AttendanceLocation[] newArray(int size) {
            return new AttendanceLocation[size];
        }
    };
}
