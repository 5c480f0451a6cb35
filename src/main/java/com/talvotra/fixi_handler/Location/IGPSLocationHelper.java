package com.talvotra.fixi_handler.Location;

/**
 * A source of location updates that a screen connects while it wants fixes.
 */
public interface IGPSLocationHelper {
    void connectLocationService();

    void disconnectLocationService();

    void disconnectGoogleApiClient();

    boolean isGoogleAPIClientConnected();
}
