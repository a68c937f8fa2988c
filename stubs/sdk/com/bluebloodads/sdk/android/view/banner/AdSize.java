// Stand-in for the ad SDK's AdSize (the ad service can't be had here): the one size the app uses.
package com.bluebloodads.sdk.android.view.banner;

public enum AdSize {
    BANNER_300x250(300, 250);

    final int ancho, alto;

    AdSize(int ancho, int alto) {
        this.ancho = ancho;
        this.alto = alto;
    }
}
