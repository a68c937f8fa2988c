// Stand-in for the ad SDK's banner view (the ad service can't be had here): loadAd shows a plain
// box of the ad's size, or of the adaptive width at the same proportions, in place of an ad.
package com.bluebloodads.sdk.android.view.banner;

import android.content.Context;
import android.view.View;

import com.bluebloodads.sdk.android.model.TrafficDestination;

public class BBAdsBanner extends View {
    private AdSize adSize = AdSize.BANNER_300x250;
    private int anchoAdaptativo = 0;

    public BBAdsBanner(Context context, String appId) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setTryAdaptative(boolean adaptativo, int ancho) {
        anchoAdaptativo = adaptativo ? ancho : 0;
    }

    public void setTrafficDestination(TrafficDestination destino) {
    }

    public void loadAd() {
        int ancho = anchoAdaptativo > 0 ? anchoAdaptativo : adSize.ancho;
        setMinimumWidth(ancho);
        setMinimumHeight(ancho * adSize.alto / adSize.ancho);
        setBackgroundColor(0xFFFFD54F);
    }
}
