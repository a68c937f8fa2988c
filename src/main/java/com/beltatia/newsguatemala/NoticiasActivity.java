package com.beltatia.newsguatemala;

import static com.beltatia.newsguatemala.lists.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bluebloodads.sdk.android.view.banner.AdSize;
import com.bluebloodads.sdk.android.view.banner.BBAdsBanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * The launcher screen: loads the RSS feed at k_app_rss_url and shows it, mixed with the ad rows,
 * through NoticiasViewAdapter.
 */
public class NoticiasActivity extends Activity {

    /**
     * Static, so each onCreate replaces them with objects built from that activity.
     */
    public static NotasGuardadas MisGuardadas;
    public static Bitmap bCargaGrande, bCargaChica;
    private RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MisGuardadas = new NotasGuardadas(this);
        bCargaGrande = BitmapFactory.decodeResource(getResources(), R.drawable.cargando);
        // The small placeholder is the very same bitmap as the large one.
        bCargaChica = bCargaGrande;
        // Set before the list is built, which happens only after the feed arrives.
        nWidthTotal = getResources().getDisplayMetrics().widthPixels;
        nCanvasW = nWidthTotal;

        recycler = new RecyclerView(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recycler);

        // Created on the main thread, so posted tasks run there; RecyclerView may only be touched
        // from that thread.
        final Handler handler = new Handler();
        Runnable tarea = new Runnable() {
            @Override
            public void run() {
                // The feed is fetched on a worker thread; the list is built back on the main thread.
                final List<NoticiasItem> noticias = LeerNoticias(k_app_rss_url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MostrarNoticias(noticias);
                    }
                });
            }
        };
        new Thread(tarea).start();
    }

    /**
     * One NoticiasItem per <item> of the feed; an empty list when it cannot be read.
     */
    public static List<NoticiasItem> LeerNoticias(String cURL) {
        List<NoticiasItem> noticias = new ArrayList<NoticiasItem>();
        try {
            // Jsoup's XML parser keeps the text of <link>; its HTML parser treats link as an empty
            // tag, and the text would be lost.
            Document doc = Jsoup.connect(cURL).parser(Parser.xmlParser()).get();
            for (Element item : doc.select("item")) {
                String cLink = item.select("link").text();
                // The link goes in as both page_url and link; a missing enclosure gives an empty
                // image URL, not null.
                noticias.add(new NoticiasItem(cLink, item.select("title").text(), item.select("pubDate").text(), cLink,
                        item.select("category").text(), item.select("guid").text(), item.select("enclosure").attr("url")));
            }
        } catch (IOException e) {
            // A failed fetch gives an empty list and an empty screen, with no retry.
            Log.d("noticias", "noticias " + e.getMessage());
        }
        return noticias;
    }

    /**
     * Places an ad container at each BANNERS_APositions position, the exchange banner at 12 and
     * the news items everywhere else, until the items run out.
     */
    private void MostrarNoticias(List<NoticiasItem> noticias) {
        List<Object> lista = new ArrayList<Object>();
        int n = 0;
        // Ad rows are only placed between items, so none trails the last item and an empty feed
        // gives an empty list. With 15 items, rows 3, 8 and 12 are ads and the list has 18 rows.
        while (n < noticias.size()) {
            int nPosicion = lista.size();
            // Positions are matched as decimal strings; a banner position wins over 12 because it
            // is tested first.
            if (Arrays.asList(BANNERS_APositions).contains(Integer.toString(nPosicion))) {
                lista.add(new LinearLayout(this));
            } else if (nPosicion == 12) {
                BBAdsBanner BannerExchange = new BBAdsBanner(this, k_app_bbads_app_id);
                BannerExchange.setAdSize(AdSize.BANNER_300x250);
                BannerExchange.loadAd();
                lista.add(BannerExchange);
            } else {
                lista.add(noticias.get(n++));
            }
        }
        recycler.setAdapter(new NoticiasViewAdapter(this, lista));
    }
}
