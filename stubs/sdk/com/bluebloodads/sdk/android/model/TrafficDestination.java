// Stand-in for the ad SDK's TrafficDestination (the ad service can't be had here): the one value the app uses.
package com.bluebloodads.sdk.android.model;

public enum TrafficDestination {
    DIRECT_MONETIZATION
}
