package com.talvotra.fixi_handler.Location;

/**
 * Receives each location fix, with its address, on the main thread.
 */
public interface LocationCallBacks {
    void locationDetails(String longAddress, String shortAddress, String pinCode, String city, String state, String country,
            double latitude, double longitude, float accuracy, String countryCode);
}
