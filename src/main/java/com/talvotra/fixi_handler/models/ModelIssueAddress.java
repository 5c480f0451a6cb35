/*
 * Holds the text parts of a chosen address and its latitude and longitude, and writes them to a
 * Parcel and reads them back. The CREATOR fills a blank instance directly from the parcel instead
 * of using a parcel constructor, reading seven strings and then two doubles. That order must
 * mirror writeToParcel exactly. Any string may be null, and a coordinate that was never set stays
 * 0.0.
 */
package com.talvotra.fixi_handler.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address and position chosen for a new issue, kept across a configuration change.
 */
public class ModelIssueAddress implements Parcelable {

    /**
     * Reads the fields in writeToParcel's order. Reordering either side alone would mix up the
     * address parts without raising any error.
     */
    public static final Creator<ModelIssueAddress> CREATOR = new Creator<ModelIssueAddress>() {
        public ModelIssueAddress createFromParcel(Parcel in) {
            // The default constructor leaves every field empty, and the private fields are set
            // directly, since this code sits inside the class.
            ModelIssueAddress a = new ModelIssueAddress();
            a.longAddress = in.readString();
            a.shortAddress = in.readString();
            a.pinCode = in.readString();
            a.city = in.readString();
            a.state = in.readString();
            a.country = in.readString();
            a.countryCode = in.readString();
            // Doubles come last on both sides, after the seven strings.
            a.lat = in.readDouble();
            a.lon = in.readDouble();
            return a;
        }

        public ModelIssueAddress[] newArray(int size) {
            return new ModelIssueAddress[size];
        }
    };
    /**
     * All seven strings may be null; Parcel writes and reads a null string as null.
     */
    private String longAddress, shortAddress, pinCode, city, state, country, countryCode;
    /**
     * Both coordinates default to 0.0 until set.
     */
    private double lat, lon;

    public String getLongAddress() {
        return longAddress;
    }

    public void setLongAddress(String longAddress) {
        this.longAddress = longAddress;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings are written first, in the same order the CREATOR reads them, then the two
        // coordinates.
        dest.writeString(longAddress);
        dest.writeString(shortAddress);
        dest.writeString(pinCode);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(countryCode);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }
}
