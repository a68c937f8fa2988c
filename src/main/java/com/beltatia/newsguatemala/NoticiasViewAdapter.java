/*
 * Feeds a RecyclerView with a mixed list of news rows and ad banners, choosing a layout for each
 * position and filling it. getItemViewType maps a position to a type using the position tables
 * BANNERS_APositions and GRANDES_APositions, the shared view mode vista and a fixed
 * exchange-banner slot at position 12. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts both the holder and the list element to the types that layout expects.
 * News images load through Picasso and are rounded by RoundedCornersTransform according to the
 * static redondeados flag, which every bind refreshes. For some image addresses, and within a
 * shared budget counter, ArregloImagen fetches the article page with Jsoup on a worker thread,
 * takes an image URL from its meta tags, shows it and reports it to a server through
 * ActualizarFoto.
 */
package com.beltatia.newsguatemala;

import static com.beltatia.newsguatemala.lists.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bluebloodads.sdk.android.model.TrafficDestination;
import com.bluebloodads.sdk.android.view.banner.AdSize;
import com.bluebloodads.sdk.android.view.banner.BBAdsBanner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each element of recyclerViewItems must match the type chosen for its position: a NoticiasItem
 * for news rows, a LinearLayout for banner rows and a BBAdsBanner at position 12. Binding casts
 * without checking. The two banner paths catch and log a mismatch and leave the row empty.
 */
class NoticiasViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder: 0 selects the large news layout, 1 the small one and 2 a banner row.
     */
    private static final int NOTICIA_ITEM_GR_VIEW_TYPE = 0;
    private static final int NOTICIA_ITEM_CH_VIEW_TYPE = 1;
    private static final int BANNER_AD_VIEW_TYPE = 2;
    private final Context context;
    private final List<Object> recyclerViewItems;
    private OnItemClicked onClick2;

    private static final int VACIO_VIEW_TYPE = 4;
    /**
     * Type for the exchange banner row, which getItemViewType returns only for position 12.
     */
    private static final int BBADS_BANNER_AD_VIEW_TYPE = 6;
    /**
     * Static so the static RoundedCornersTransform can read it. "S" turns on 30-pixel corners and
     * any other value gives square ones. onBindViewHolder overwrites it from k_app_rounded_borders
     * on every bind, so a changed setting reaches the transforms started after the next bind.
     */
    private static String redondeados = "N";


    /**
     * Picasso transformation that clips a loaded bitmap to a rounded rectangle. The radius comes
     * from redondeados, not from tipo.
     */
    public static class RoundedCornersTransform implements Transformation {
        String tipo;
        private RoundedCornersTransform(String tipo)
        {
            this.tipo = tipo;
        }

        /**
         * Draws a white rounded-rectangle path on a transparent ARGB_8888 bitmap the size of the
         * input, then paints the input over it with SRC_IN. Only pixels inside the path keep the
         * image, and the corners outside stay transparent. The input bitmap is not modified. radii
         * holds one x,y pair per corner for Path.addRoundRect.
         */
        private static Bitmap createRoundedRectBitmap(Bitmap bitmap, float topLeft, float topRight,
                                                      float bottomRight, float bottomLeft) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            Path path = new Path();
            float[] radii = new float[8];
            radii[0] = topLeft;
            radii[1] = bottomLeft;
            radii[2] = topRight;
            radii[3] = radii[2];
            radii[4] = bottomRight;
            radii[5] = radii[4];
            radii[6] = bottomLeft;
            radii[7] = radii[6];
            paint.setAntiAlias(true);
            // Starts fully transparent, so every pixel the path doesn't cover stays see-through in
            // the result.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            path.addRoundRect(rectF, radii, Path.Direction.CW);
            canvas.drawPath(path, paint);
            // SRC_IN keeps the bitmap's pixels only where the path has already painted opaque
            // white.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Bitmap.createBitmap returns the source itself when it is immutable and the whole
            // area is requested, so the source is recycled only when a real copy was made. Picasso
            // expects a transformation that returns a new bitmap to recycle its input.
            Bitmap copiedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
            if (copiedBitmap != source) {
                source.recycle();
            }
            float nBorde = 0;
            // Same radius for both sizes when rounded borders are on
            if (redondeados.equals("S")) {
                nBorde = 30f;
            }

            // With redondeados "S" each corner gets radius 30, so a 1080 by 610 image loses a
            // 30-pixel quarter circle at each corner. With radius 0 the result is a plain
            // rectangular copy.
            Bitmap bitmap = createRoundedRectBitmap(copiedBitmap, nBorde, nBorde, nBorde, nBorde);
            // The rounded result is a separate bitmap, so the intermediate copy can be freed.
            copiedBitmap.recycle();
            return bitmap;
        }

        /**
         * Picasso adds this key to its cache key. It is the same for every instance, whatever tipo
         * or redondeados holds.
         */
        @Override public String key() {
            return "rounded_corners";
        }
    }

    /**
     * Holder for the exchange banner row at position 12; its container receives the BBAdsBanner
     * kept in the list. Theme colours are applied once, when the holder is created.
     */
    public class BannerExchangeItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout bannerExchange, separador2;
        private RelativeLayout contenedorrss;

        BannerExchangeItemViewHolder(View view) {
            super(view);
            bannerExchange = view.findViewById(R.id.layoutCuadradoPrincipal);
            separador2 = view.findViewById(R.id.separador2);
            contenedorrss = view.findViewById(R.id.contenedorrss);
            separador2.setBackgroundColor(k_app_color_lines);
            contenedorrss.setBackgroundColor(k_app_color_secundary);

        }
    }

    /**
     * Holder for banner rows. The LinearLayout stored in the list at that position is placed
     * inside its layoutCuadradoPrincipal container.
     */
    public class BannerItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout banner, separador2;
        private RelativeLayout contenedorrss;

        BannerItemViewHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.layoutCuadradoPrincipal);
            separador2 = view.findViewById(R.id.separador2);
            contenedorrss = view.findViewById(R.id.contenedorrss);
            separador2.setBackgroundColor(k_app_color_lines);
            contenedorrss.setBackgroundColor(k_app_color_secundary);
        }
    }

    /**
     * Shared by the large and small news layouts, so both layouts must define every id looked up
     * here. A missing id yields null, and the colour calls below would then throw while the holder
     * is being created.
     */
    public class NoticiasItemViewHolder extends RecyclerView.ViewHolder {
        private TextView page_url, title, pub_date;
        private TextView link;
        private ImageView cellimage, guardarimagen;
        private TextView guardar;
        private TextView tiporegistro, idnoticia;
        private String urlImagen;
        private RelativeLayout contenedorrss;
        private LinearLayout separador2;

        NoticiasItemViewHolder(View view) {
            super(view);
            page_url = view.findViewById(R.id.page_url);
            title = view.findViewById(R.id.title);
            pub_date = view.findViewById(R.id.pub_date);
            link = view.findViewById(R.id.link);
            cellimage = view.findViewById(R.id.cellimage);
            tiporegistro = view.findViewById(R.id.tiporegistro);
            idnoticia = view.findViewById(R.id.idnoticia);
            guardar = view.findViewById(R.id.guardar);
            guardarimagen =  view.findViewById(R.id.guardaimagen);
            separador2 = view.findViewById(R.id.separador2);
            contenedorrss = view.findViewById(R.id.contenedorrss);

            // Text and line colours come from the theme values and are set once per holder, not on
            // each bind.
            title.setTextColor(k_app_color_texts_others);
            pub_date.setTextColor(k_app_color_texts_others);

            guardar.setTextColor(k_app_color_texts_others);
            separador2.setBackgroundColor(k_app_color_lines);
            contenedorrss.setBackgroundColor(k_app_color_secundary);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Counts every element, ads included, because positions index the list directly.
     */
    @Override
    public int getItemCount() {
        return recyclerViewItems.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy. After changing that list, the caller has
     * to use the adapter's notify methods so the RecyclerView sees the change.
     */
    public NoticiasViewAdapter(Context context, List<Object>  recyclerViewItems ) {
        this.context = context;
        this.recyclerViewItems = recyclerViewItems;
    }

    /**
     * Decides the row type in two passes. First, a position listed as a string in
     * BANNERS_APositions is a banner; otherwise one listed in GRANDES_APositions is large;
     * otherwise position 12 is the exchange banner; otherwise the row is small. Then, for
     * non-banner rows, vista 2 forces small, vista 3 forces large, and position 12 is set back to
     * the exchange banner. Example: position 5 listed in GRANDES_APositions with vista 2 gives
     * small, and position 12 listed in BANNERS_APositions stays a banner.
     */
    @Override
    public int getItemViewType(int position) {

        // The tables hold positions as decimal strings, so the position is converted before the
        // lookup.
        boolean AD_BANNER_POSITION_A = Arrays.asList(BANNERS_APositions).contains(Integer.toString(position));
        boolean AD_GRANDE_POSITION_A = Arrays.asList(GRANDES_APositions).contains(Integer.toString(position));
        boolean AD_BANNER_BBADS_POSITION_A = false;
        if (position == 12) {
            AD_BANNER_BBADS_POSITION_A = true;
        }
        int viewType;

        if (AD_BANNER_POSITION_A) {
            viewType = BANNER_AD_VIEW_TYPE;
        } else {
            if (AD_GRANDE_POSITION_A) {
                viewType = NOTICIA_ITEM_GR_VIEW_TYPE;
            } else {
                if (AD_BANNER_BBADS_POSITION_A) {
                    viewType = BBADS_BANNER_AD_VIEW_TYPE;
                } else {
                    viewType = NOTICIA_ITEM_CH_VIEW_TYPE;
                }
            }
        }
        // Banner rows are never changed by the view mode or by the position 12 rule.
        if (viewType == BANNER_AD_VIEW_TYPE) {
        }
        else
        {
            if (vista == 2) {
                viewType = NOTICIA_ITEM_CH_VIEW_TYPE;
            }
            if (vista == 3) {
                viewType = NOTICIA_ITEM_GR_VIEW_TYPE;
            }
            // Applied after the view mode, so the exchange banner slot survives vista 2 and 3.
            if (position == 12)
            {
                viewType = BBADS_BANNER_AD_VIEW_TYPE;
            }
        }

        return viewType;
    }

    /**
     * Inflates the layout for the type. An unknown type falls through to the small news layout
     * because default shares that branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {

            case NOTICIA_ITEM_GR_VIEW_TYPE:
                View menuItemLayoutView0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_list_row_grande, parent, false);
                holder = new NoticiasItemViewHolder(menuItemLayoutView0);
                break;
            case NOTICIA_ITEM_CH_VIEW_TYPE:
            default:
                View menuItemLayoutView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_list_row_chico, parent, false);
                holder = new NoticiasItemViewHolder(menuItemLayoutView1);
                break;
            case VACIO_VIEW_TYPE:
                View menuItemLayoutView3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_list_row_grande, parent, false);
                holder = new NoticiasItemViewHolder(menuItemLayoutView3);
                break;
            case BANNER_AD_VIEW_TYPE:
                View bannerLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item_row, parent, false);
                holder = new BannerItemViewHolder(bannerLayoutView);
                break;
            case BBADS_BANNER_AD_VIEW_TYPE:
                View bannerLayoutViewEXCHHANGE = LayoutInflater.from(parent.getContext()).inflate(R.layout.bannerexchange_item_row, parent, false);
                holder = new BannerExchangeItemViewHolder(bannerLayoutViewEXCHHANGE);
                break;
        }
        return holder;
    }

    public interface OnItemClicked {
        void onItemClick(int position);
    }

    public void setOnClick(OnItemClicked onClick) {
        onClick2 = onClick;
    }

    /**
     * Fills a holder for one position. The exchange banner, the news rows and the plain banners
     * each take their own path, and each path casts the holder and the list element to the types
     * its layout needs.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Refreshed here so the transforms started by this bind see the current rounded-border
        // setting.
        redondeados = k_app_rounded_borders;
        boolean bMostrarExchangeBanner = false;
        // Recomputed from the position. It matches the type the holder was created for, because
        // RecyclerView only hands over a holder of the type getItemViewType gives for that
        // position.
        int viewType = getItemViewType(position);
        if (viewType == BANNER_AD_VIEW_TYPE) {
        }
        else
        {
            // getItemViewType returns the exchange type only at 12 and never overrides a banner,
            // so this flag is set exactly when viewType is BBADS_BANNER_AD_VIEW_TYPE.
            if (position == 12)
            {
                bMostrarExchangeBanner = true;
            }
        }
        if (bMostrarExchangeBanner)
        {
            try
            {
                BannerExchangeItemViewHolder bannerExchangeHolder = (BannerExchangeItemViewHolder) holder;
                BBAdsBanner BannerExchange = (BBAdsBanner)  recyclerViewItems.get(position);
                // Empties the container, then detaches the banner from whichever container held it
                // before. A view can have only one parent, and addView throws if the banner is
                // still attached elsewhere.
                if (bannerExchangeHolder.bannerExchange.getChildCount() > 0)
                {
                    bannerExchangeHolder.bannerExchange.removeAllViews();
                }
                if(BannerExchange.getParent()!=null)
                    ((ViewGroup)BannerExchange.getParent()).removeView(BannerExchange);

                bannerExchangeHolder.bannerExchange.addView(BannerExchange);
                // Adds 50 pixels of space above and below the banner.
                bannerExchangeHolder.bannerExchange.setPadding(0,50,0,50);
            } catch (Exception e) {
                // A wrong element type or a missing view is logged, and the row stays without a
                // banner.
                Log.d("reciclador", "reciclador " + e.getMessage().toString());
            }
        } else {

            switch (viewType) {
                case NOTICIA_ITEM_GR_VIEW_TYPE:
                case NOTICIA_ITEM_CH_VIEW_TYPE:
                    Log.d("imagen", "imagen posicion " + position);
                    // fill data
                    final NoticiasItemViewHolder itemHolder = (NoticiasItemViewHolder) holder;
                    final NoticiasItem item = (NoticiasItem) recyclerViewItems.get(position);
                    // The image view is tagged with the item it shows, so a page lookup that ends
                    // after the holder was bound to another row leaves its image alone.
                    itemHolder.cellimage.setTag(item);
                    itemHolder.page_url.setText(item.getPage_url());
                    itemHolder.title.setText(item.getTitle());
                    // Removes k_app_nombre followed by ". " from the date text wherever it occurs,
                    // leaving only the rest of the line.
                    itemHolder.pub_date.setText(item.getPub_date().replace(k_app_nombre + ". ", ""));
                    itemHolder.link.setText(item.getLink());
                    itemHolder.tiporegistro.setText(item.getTiporegistro());
                    itemHolder.idnoticia.setText(item.getIdnoticia());
                    // Long links are cut to 197 characters plus "...", so at most 200 are shown; a
                    // 250-character link shows its first 197. Only the displayed text changes,
                    // because the click handler uses page_url.
                    if (item.getLink().length() > 200) {
                        itemHolder.link.setText(item.getLink().substring(0, 197) + "...");
                    }
                    String cIMAGEN = item.getUrlImagen();
                    Log.d("imagen", "imagen " + cIMAGEN);
                    // An image URL that contains "drag.png" marks a placeholder row. It gets the
                    // local drag2 drawable, and its title and save controls are hidden instead of
                    // loading anything remotely. Other rows show them again, since a recycled view
                    // may have held a placeholder row.
                    if (!cIMAGEN.contains("drag.png")) {
                        itemHolder.title.setVisibility(View.VISIBLE);
                        itemHolder.guardar.setVisibility(View.VISIBLE);
                        itemHolder.guardarimagen.setVisibility(View.VISIBLE);


                        int nNewCanvasW = 500;
                        int nNewCanvasH = 500;
                        try {
                            // SI ES EL GRANDE
                            if (viewType == NOTICIA_ITEM_GR_VIEW_TYPE) {
                                // Large rows take the full canvas width and 0.565 of it as height.
                                // For example, nCanvasW 1080 gives 1080 by 610 (1080 × 0.565 =
                                // 610.2, truncated).
                                nNewCanvasW = nCanvasW;
                                nNewCanvasH = (int) (nNewCanvasW * .565);
                                // The image loads directly unless the URL contains "vaciohttp", or
                                // contains "diario" without "111"; those two cases go to the page
                                // lookup instead. A URL holding both "diario" and "111" loads as
                                // is.
                                boolean esV = cIMAGEN.contains("vaciohttp");
                                if (!esV && ((cIMAGEN.contains("diario") == false) || (cIMAGEN.contains("111"))))
                                {
                                    Picasso.with(context)
                                            .load(cIMAGEN)
                                            .resize(nNewCanvasW, nNewCanvasH)
                                            .transform(new RoundedCornersTransform("GR"))
                                            .placeholder(new BitmapDrawable(this.context.getResources(), NoticiasActivity.bCargaGrande))
                                            .centerCrop().into(itemHolder.cellimage);
                                } else {
                                    try {
                                        Log.d("ARREGLANDO", cIMAGEN + " TITULO " + item.getTitle());
                                        // nCantidadImagenesArregladas counts lookups started
                                        // across all binds and is not reset here. Once
                                        // nCantidadImagenesArreglar lookups have started, the
                                        // remaining rows of this kind load their stored URL
                                        // directly, with the small placeholder and no rounding.
                                        if (nCantidadImagenesArregladas < nCantidadImagenesArreglar) {
                                            nCantidadImagenesArregladas++;
                                            // The Handler belongs to the thread running this bind,
                                            // the main thread, so the new thread only posts
                                            // ArregloImagen back to it. ArregloImagen starts its
                                            // own thread for the network fetch.
                                            final Handler handler = new Handler();
                                            // Copied into locals that never change, so the
                                            // anonymous Runnable can capture them.
                                            int finalNNewCanvasW = nNewCanvasW;
                                            int finalNNewCanvasH = nNewCanvasH;
                                            Runnable task = new Runnable() {
                                                @Override
                                                public void run() {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // itemHolder may have been rebound to another row by
                                                            // the time this runs. ArregloImagen then leaves that
                                                            // view's image alone.
                                                            ArregloImagen(item.getPage_url(), itemHolder.cellimage, finalNNewCanvasW, finalNNewCanvasH, NoticiasActivity.bCargaGrande, item, cIMAGEN);

                                                        }
                                                    });

                                                }
                                            };
                                            new Thread(task).start();
                                        } else {
                                            Picasso.with(context)
                                                    .load(cIMAGEN)
                                                    .resize(nNewCanvasW, nNewCanvasH)
                                                    .placeholder(new BitmapDrawable(this.context.getResources(), NoticiasActivity.bCargaChica))
                                                    .centerCrop().into(itemHolder.cellimage);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // SI SI ES EL CHICO
                            if (viewType == NOTICIA_ITEM_CH_VIEW_TYPE) {
                                // Small rows use the canvas width divided by 2.8 and a height of
                                // 0.85 of that. For example, nCanvasW 1080 gives 385 by 327 (385.7
                                // and 327.25, both truncated).
                                nNewCanvasW = (int) (nCanvasW / 2.8);
                                nNewCanvasH = (int) (nNewCanvasW * .85);
                                // Same direct-load rule as for large rows.
                                boolean esV = cIMAGEN.contains("vaciohttp");
                                if (!esV && ((cIMAGEN.contains("diario") == false) || (cIMAGEN.contains("111"))))
                                {
                                    Picasso.with(context)
                                            .load(cIMAGEN)
                                            .resize(nNewCanvasW, nNewCanvasH)
                                            .transform(new RoundedCornersTransform("CH"))
                                            .placeholder(new BitmapDrawable(this.context.getResources(), NoticiasActivity.bCargaChica))
                                            .centerCrop().into(itemHolder.cellimage);
                                } else {
                                    // Shares the lookup budget with large rows. Past that budget,
                                    // the stored URL is loaded without rounding.
                                    if (nCantidadImagenesArregladas < nCantidadImagenesArreglar) {
                                        nCantidadImagenesArregladas++;
                                        // Same hand-off as for large rows: the new thread only
                                        // posts ArregloImagen to the main thread.
                                        final Handler handler = new Handler();
                                        int finalNNewCanvasW = nNewCanvasW;
                                        int finalNNewCanvasH = nNewCanvasH;
                                        Runnable task = new Runnable() {
                                            @Override
                                            public void run() {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        ArregloImagen(item.getPage_url(), itemHolder.cellimage, finalNNewCanvasW, finalNNewCanvasH, NoticiasActivity.bCargaChica, item, cIMAGEN);

                                                    }
                                                });

                                            }
                                        };
                                        new Thread(task).start();
                                    } else {
                                        Picasso.with(context)
                                                .load(cIMAGEN)
                                                .resize(nNewCanvasW, nNewCanvasH)
                                                .placeholder(new BitmapDrawable(this.context.getResources(), NoticiasActivity.bCargaChica))
                                                .centerCrop().into(itemHolder.cellimage);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A request that can't be made (an empty image address) clears the
                            // previous row's image and shows the loading image.
                            Log.d("imagen", "imagen " + e.getMessage());
                            // Cancelling keeps a request still pending from this holder's previous
                            // row from replacing the loading image.
                            Picasso.with(context).cancelRequest(itemHolder.cellimage);
                            itemHolder.cellimage.setImageResource(R.drawable.cargando);
                        }

                    } else {
                        itemHolder.cellimage.setImageResource(R.drawable.drag2);
                        itemHolder.title.setVisibility(View.GONE);
                        itemHolder.guardar.setVisibility(View.GONE);
                        itemHolder.guardarimagen.setVisibility(View.GONE);
                    }

                    // Saved state is looked up by page_url in NoticiasActivity.MisGuardadas. Large
                    // rows use the bigger saved icon, and both states are tinted with the primary
                    // colour.
                    NotasGuardadas mis = NoticiasActivity.MisGuardadas;
                    boolean EstaGuardada = mis.EstaGuardada(item.getPage_url());
                    if (EstaGuardada) {
                        itemHolder.guardar.setText("Guardada");
                        if (viewType == NOTICIA_ITEM_GR_VIEW_TYPE) {
                            itemHolder.guardarimagen.setImageResource(R.drawable.guardadabotongrande);
                        } else {
                            itemHolder.guardarimagen.setImageResource(R.drawable.guardadaboton);
                        }
                        itemHolder.guardarimagen.setColorFilter(k_app_color_primary, PorterDuff.Mode.SRC_ATOP);
                        itemHolder.guardar.setTextColor(k_app_color_texts_others);
                    }
                    else
                    {
                        itemHolder.guardar.setText("Leer después");
                        itemHolder.guardarimagen.setImageResource(R.drawable.noguardadaboton);
                        itemHolder.guardarimagen.setColorFilter(k_app_color_primary, PorterDuff.Mode.SRC_ATOP);
                        itemHolder.guardar.setTextColor(k_app_color_texts_others);
                    }

                    // The listener checks the saved state again at click time, so each click
                    // toggles it whatever it was at bind time. It captures this bind's item and
                    // viewType, and a later bind of the holder replaces it.
                    itemHolder.guardar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NotasGuardadas mis = NoticiasActivity.MisGuardadas;
                            boolean EstaGuardada = mis.EstaGuardada(item.getPage_url());
                            if (EstaGuardada)
                            {
                                // Unsaving takes the " (↓)" marker off the displayed link text;
                                // saving, below, appends it.
                                itemHolder.link.setText(itemHolder.link.getText().toString().replace(" (↓)", ""));
                                itemHolder.guardar.setText("Leer después");
                                itemHolder.guardarimagen.setImageResource(R.drawable.noguardadaboton);
                                NoticiasActivity.MisGuardadas.DesGuardarNota(item.getPage_url());
                                itemHolder.guardarimagen.setColorFilter(k_app_color_primary, PorterDuff.Mode.SRC_ATOP);
                                itemHolder.guardar.setTextColor(k_app_color_texts_others);
                                Toast.makeText(context, "Nota eliminada de \"Leer después\"...",Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                itemHolder.link.setText(itemHolder.link.getText().toString() + " (↓)");
                                itemHolder.guardar.setText("Guardada");
                                if (viewType == NOTICIA_ITEM_GR_VIEW_TYPE) {
                                    itemHolder.guardarimagen.setImageResource(R.drawable.guardadabotongrande);
                                } else {
                                    itemHolder.guardarimagen.setImageResource(R.drawable.guardadaboton);
                                }
                                itemHolder.guardarimagen.setColorFilter(k_app_color_primary, PorterDuff.Mode.SRC_ATOP);
                                itemHolder.guardar.setTextColor(k_app_color_texts_others);
                                NoticiasActivity.MisGuardadas.GuardarNota(item.getPage_url());
                                Toast.makeText(context, "Nota guardada para leer después..." ,Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // Reads page_url and idnoticia back from the row's text views, and rows whose
                    // page_url is "Drag" open nothing. Failures while starting MuestraContenido
                    // are printed and ignored.
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                Intent ir = new Intent(NoticiasViewAdapter.this.context, MuestraContenido.class);
                                String cPag = itemHolder.page_url.getText().toString();
                                String idnoticia = itemHolder.idnoticia.getText().toString();
                                if (!cPag.equals("Drag")) {
                                    ir.putExtra("page_url", cPag);
                                    ir.putExtra("idnoticia", idnoticia);
                                    ir.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    NoticiasViewAdapter.this.context.startActivity(ir);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                // The exchange banner never reaches this switch, so this is in practice the plain
                // banner path. The element at the position must be a LinearLayout.
                case BANNER_AD_VIEW_TYPE:
                default:
                    try {
                        BannerItemViewHolder bannerHolder = (BannerItemViewHolder) holder;
                        LinearLayout ll = (LinearLayout) recyclerViewItems.get(position);
                        // Only an empty container is filled. A holder whose container already has
                        // a child keeps that child, and this position's layout is not added.
                        if (bannerHolder.banner.getChildCount() <= 0) {
                            // Detached first because a view can have only one parent.
                            if(ll.getParent()!=null)
                                ((ViewGroup)ll.getParent()).removeView(ll);
                            // The ad is created once per LinearLayout: the layout stays in the
                            // list with the ad inside, so later binds reuse it without loading
                            // again. Its minimum height is 0.88 of the canvas width, so 1080 gives
                            // 950 (950.4, truncated), and the 300×250 ad may adapt to nWidthTotal
                            // minus 16.
                            if (ll.getChildCount() <= 0)
                            {
                                ll.setMinimumHeight((int) (nCanvasW * 0.88));
                                BBAdsBanner adSpot = new BBAdsBanner(context, k_app_bbads_app_id);
                                adSpot.setAdSize(AdSize.BANNER_300x250);
                                adSpot.setTryAdaptative(true, nWidthTotal-16);
                                adSpot.setTrafficDestination(TrafficDestination.DIRECT_MONETIZATION);
                                adSpot.loadAd();
                                ll.addView(adSpot);
                            }

                            bannerHolder.banner.addView(ll);
                            bannerHolder.banner.setPadding(0,50,0,50);
                        }
                    } catch (Exception e) {
                        Log.d("reciclador", "reciclador " + e.getMessage().toString());
                    }
                    break;
            }
        }


    }


    /**
     * Fetches and parses a page with Jsoup, blocking until done; on an IOException it prints the
     * trace and returns null. Android rejects network calls on the main thread, so ArregloImagen
     * calls it from a worker thread.
     */
    public Document DameDocXHtml(String cURL) {
        Document doc = null;
        try {

            doc = Jsoup.connect(cURL).get();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * This shows a loading image, then searches the article page's meta tags for an image URL and
     * uses it instead of the stored URL. The image view is only loaded while its tag is still
     * noticiasItem, that is while it shows this row.
     */
    public void ArregloImagen(String cUrl, ImageView mImageView, int nW, int nH, Bitmap carga, NoticiasItem noticiasItem,  String urlImagen) {

        // Shows the local loading drawable first, sized like the final image, with carga as
        // placeholder.
        if (mImageView.getTag() == noticiasItem)
        Picasso.with(context).load(R.drawable.cargando).resize(nW, nH)
                .placeholder(new BitmapDrawable(this.context.getResources(), carga))
                .centerCrop().into(mImageView);
        Log.d("PONGO A CARGAR", noticiasItem.getTitle());
        try {
            final Handler mainHandler;
            // One-element array so the worker Runnable can hand the fetched document to the
            // Runnable it posts to the main thread.
            final Document[] doc = {null};
            // Created on the thread that calls ArregloImagen, the main thread. The meta scan and
            // the Picasso calls therefore run there, and only the fetch runs on the worker.
            mainHandler = new Handler();
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    doc[0] = DameDocXHtml(cUrl);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            try {

                                // Scans every meta tag. A tag qualifies when its property or name
                                // contains "image" and its content contains one of the listed
                                // extensions. Every match is reported, shown and stored, so the
                                // last match wins: with two qualifying tags both ending in .jpg,
                                // the server gets two reports and the view and item end with the
                                // second.
                                Elements imgsmeta = doc[0].select("meta");
                                String curl = "";
                                for (Element imgmeta : imgsmeta) {
                                    try {
                                        curl = imgmeta.attr("content");
                                        String cprop = imgmeta.attr("property");
                                        String cname = imgmeta.attr("name");
                                        // The extension test is case-sensitive on the listed
                                        // spellings, so ".Jpg" or ".webp" does not qualify.
                                        if ((cprop.contains("image") || cname.contains("image")) && ((curl.contains(".jpg")) || (curl.contains(".jpeg")) || (curl.contains(".png")) || (curl.contains(".JPEG")) || (curl.contains(".PNG")) || (curl.contains(".JPG"))) ) {
                                            final String cURL = curl;
                                            final Handler handler = new Handler();
                                            Runnable r = new Runnable() {
                                                public void run() {
                                                    // ActualizarFoto does blocking HTTP, so each report
                                                    // runs on its own thread.
                                                    ActualizarFoto(cUrl, cURL, k_app_servidor_imagenes);
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                        }
                                                    });
                                                }
                                            };
                                            new Thread(r).start();
                                            if (mImageView.getTag() == noticiasItem)
                                            Picasso.with(context).load(curl).resize(nW, nH)
                                                    .placeholder(new BitmapDrawable(context.getResources(), carga))
                                                    .centerCrop().into(mImageView);
                                            // Later binds of this row use the found URL as cIMAGEN
                                            // and apply the direct-load rule to it.
                                            noticiasItem.setUrlImagen(curl);
                                            Log.d("arreglo", "arreglo " + curl);
                                        }
                                    } catch (Exception e) {
                                        Log.d("salida ", "salida rel " + e.getMessage().toString());
                                    }
                                }
                            } catch (Exception e) {
                                // Reached, for example, when the fetch returned null and select
                                // throws. The stored URL is then loaded, but only while the view
                                // still shows this item.
                                Log.d("salida ", "salida rel " + e.getMessage().toString());
                                if (mImageView.getTag() == noticiasItem)
                                Picasso.with(context).load(urlImagen).resize(nW, nH)
                                        .placeholder(new BitmapDrawable(context.getResources(), carga))
                                        .centerCrop().into(mImageView);
                            }

                        }
                    });
                }
            };
            new Thread(myRunnable).start();
        } catch (Exception e) {
            Log.d("salida leido 23", "salida leido" + e.getMessage());
            // If the worker thread can't even be started, a fixed default image address is
            // reported for the page instead.
            ActualizarFoto(cUrl, "http://www.mediahost.example/fondos/diario8.jpg#111", k_app_servidor_imagenes);
        }

    }

    /**
     * Reports an article page and its image URL to a server script on host cPagina, as a
     * URL-encoded form POST with fields t, url and img. The first response line is read and
     * discarded, and every failure is only logged, so callers learn nothing of the outcome. The
     * call blocks on the network.
     */
    public void ActualizarFoto(String cURLActualiza, String cIMAGEN, String cPagina) {
        try {
            InputStream is = null;
            HttpPost httppost = new HttpPost("https://www." + cPagina + "/rssputimg_naas.php");
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Only the connection timeout (7 s) is set.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("t", "YOUR_API_TOKEN") );
                nameValuePairs.add(new BasicNameValuePair("url", cURLActualiza));
                nameValuePairs.add(new BasicNameValuePair("img", cIMAGEN));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(httppost);
                is = response.getEntity().getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                // The reply's first line is read and ignored; closing the reader also closes the
                // content stream.
                reader.readLine();
                reader.close();
            } catch (ClientProtocolException e) {
                Log.d("Guarde Log ", "Guarde Log NO " + e.getMessage().toString());
            } catch (IOException e) {
                Log.d("Guarde Log ", "Guarde Log NO " + e.getMessage().toString());
            } catch (Exception e) {
                Log.d("Guarde Log ", "Guarde Log NO " + e.getMessage().toString());
            }
        } catch (Exception e) {
            Log.d("Guarde Log ", "Guarde Log NO " + e.getMessage().toString());
        }
    }


}
