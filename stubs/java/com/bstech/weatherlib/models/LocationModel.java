// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A place: the app's key, the weather server's location key, "City, Country" and coordinates. */
public class LocationModel implements Parcelable {
    /** "City, Country". */
    public String name;
    /** 1 = load the weather from the cache when there is one. */
    public int state;
    private String key;
    private String locationKey;
    private double latitude;
    private double longitude;
    /** 0 = the home location, cached as home_*.json. */
    private int type;
    private int order;

    public LocationModel() {
    }

    public LocationModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            LocationModel model = new LocationModel(in.readDouble(), in.readDouble());
            model.key = in.readString();
            model.locationKey = in.readString();
            model.name = in.readString();
            model.type = in.readInt();
            model.state = in.readInt();
            model.order = in.readInt();
            return model;
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(key);
        dest.writeString(locationKey);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getLocationKey() { return locationKey; }
    public void setLocationKey(String locationKey) { this.locationKey = locationKey; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
}
