package com.talvotra.fixi_handler.PlacePicker;

/**
 * A place found by name: its point, the area around it and the kind of place.
 */
public class PlaceDetail {
    public String description;
    public String mAddressType;
    public double latitude, longitude;
    public double southWestLat, southWestLong, northEastLat, northEastLong;
}
