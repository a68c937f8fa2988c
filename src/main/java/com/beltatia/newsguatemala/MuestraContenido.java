package com.beltatia.newsguatemala;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The article screen: shows the page of the page_url extra.
 */
public class MuestraContenido extends Activity {

    /**
     * Loads the page_url extra as the list row sets it; nothing here checks that the extra is
     * present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("page_url"));
    }
}
