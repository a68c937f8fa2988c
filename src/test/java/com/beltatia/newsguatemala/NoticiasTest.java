/*
 * Robolectric tests that launch NoticiasActivity against Arranque's local HTTPS server on the
 * sample feed and check the list: where ad rows and card types fall, card text and images, the
 * "Leer después" toggle, opening an article, reuse of ad views, and the article-page image lookup
 * with its report. Rows are reached by adapter position, so a row must be laid out to be read. The
 * lists settings are static and outlive each test, so ajustes resets the ones tests change, and
 * the server's report map carries over until a test clears it.
 */
package com.beltatia.newsguatemala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluebloodads.sdk.android.view.banner.BBAdsBanner;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp")
public class NoticiasTest {
    static final String SERVIDOR = "https://www.imgserver.example:" + Servidor.PUERTO + "/";
    static final int ROJO = 0xFFD32F2F, AZUL = 0xFF1976D2;
    /**
     * Static, so the server the first test starts serves every later test of this class.
     */
    static Servidor servidor;
    RecyclerView recycler;

    @Before
    public void ajustes() throws Exception {
        // Started once Robolectric has set up its security providers, which the server's TLS uses
        if (servidor == null) {
            servidor = Arranque.iniciarServidor();
        }
        lists.vista = 1;
        lists.k_app_rounded_borders = "S";
        // arregloImagenYReporte uses up lookups and arregloFueraDeCuota sets the quota to 0, so
        // both go back to the lists defaults: a count of 0 and a quota of 5.
        lists.nCantidadImagenesArregladas = 0;
        lists.nCantidadImagenesArreglar = 5;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and this line
     * then throws a NullPointerException rather than failing an assertion.
     */
    View fila(int p) {
        return recycler.findViewHolderForAdapterPosition(p).itemView;
    }

    TextView texto(int p, int id) {
        return (TextView) fila(p).findViewById(id);
    }

    View contenido(int p) {
        return ((ViewGroup) fila(p).findViewById(R.id.layoutCuadradoPrincipal)).getChildAt(0);
    }

    /** Waits until Picasso has put a bitmap whose centre has the given colour in row p's image. */
    Bitmap imagen(int p, int color) {
        // Picasso sets the bitmap later on the main looper, so this waits for the expected centre
        // colour, not just any bitmap; cargada gives null while the app's own drawable is shown.
        ImageView cellimage = (ImageView) fila(p).findViewById(R.id.cellimage);
        Arranque.esperar(() -> {
            Bitmap b = Arranque.cargada(cellimage);
            return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == color;
        });
        return Arranque.cargada(cellimage);
    }

    /**
     * Reads the adapter's private list by reflection, so setUrlImagen on the returned item changes
     * what the next bind sees; the cast fails at the ad positions 3, 8 and 12.
     */
    NoticiasItem item(int p) throws Exception {
        Field f = NoticiasViewAdapter.class.getDeclaredField("recyclerViewItems");
        f.setAccessible(true);
        return (NoticiasItem) ((List<?>) f.get(recycler.getAdapter())).get(p);
    }

    @Test
    public void listaMezclada() {
        recycler = Arranque.lanzar();
        // MostrarNoticias puts ads at 3, 8 and 12, so 18 rows mean 15 news items, the last at
        // position 17, where its loop ends.
        assertEquals(18, recycler.getAdapter().getItemCount());
        assertTrue(contenido(3) instanceof LinearLayout);
        assertTrue(((ViewGroup) contenido(3)).getChildAt(0) instanceof BBAdsBanner);
        assertTrue(contenido(8) instanceof LinearLayout);
        assertTrue(contenido(12) instanceof BBAdsBanner);
        // Large card at 0 (image across the row), small cards elsewhere
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, fila(0).findViewById(R.id.cellimage).getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, fila(1).findViewById(R.id.cellimage).getLayoutParams().width);
    }

    @Test
    public void vistaYPrecedenciaDePosiciones() {
        // An empty list is enough because these view types depend only on the position and the
        // settings in lists.
        NoticiasViewAdapter adapter = new NoticiasViewAdapter(RuntimeEnvironment.getApplication(), new ArrayList<Object>());
        lists.vista = 2;
        // Types used here: 0 large card, 1 small card, 2 ad container, 6 exchange banner; mode 2
        // makes position 0 small while 3 stays an ad.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(3));
        lists.vista = 3;
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(6, adapter.getItemViewType(12));
        String[] banners = lists.BANNERS_APositions;
        lists.vista = 1;
        // With ads at 0 and 12, the ad position wins over both the large card at 0 and the
        // exchange banner at 12.
        lists.BANNERS_APositions = new String[] {"0", "12"};
        try {
            assertEquals(2, adapter.getItemViewType(0));
            assertEquals(2, adapter.getItemViewType(12));
        } finally {
            // The array is static and ajustes does not reset it, so it is restored here even when
            // an assertion fails.
            lists.BANNERS_APositions = banners;
        }
    }

    @Test
    public void contenidoDeTarjeta() {
        recycler = Arranque.lanzar();
        assertEquals("Lluvias intensas en la capital", texto(0, R.id.title).getText().toString());
        assertEquals("Hace 3 horas", texto(0, R.id.pub_date).getText().toString());
        assertEquals(SERVIDOR + "articulo1.html", texto(0, R.id.page_url).getText().toString());
        assertEquals("1001", texto(0, R.id.idnoticia).getText().toString());
        assertEquals("noticia", texto(0, R.id.tiporegistro).getText().toString());
        assertEquals(lists.k_app_color_texts_others, texto(0, R.id.title).getCurrentTextColor());
        String link = texto(1, R.id.link).getText().toString();
        // The text is cut to 200 characters with three dots at the end, so 197 come from the link.
        assertEquals(200, link.length());
        assertTrue(link.endsWith("transporte-urban..."));
    }

    @Test
    public void imagenDeTarjeta() {
        // Drops rojo.png from Picasso's memory cache, so this launch loads the image anew.
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(SERVIDOR + "rojo.png");
        recycler = Arranque.lanzar();
        Bitmap grande = imagen(0, ROJO);
        assertEquals(360, grande.getWidth());
        assertEquals(203, grande.getHeight());
        // Alpha 0 in the corner, because "S" rounds the corners; esquinasRectasSinRedondeados sees
        // opaque red there with "N".
        assertEquals(0, grande.getPixel(0, 0) >>> 24);
        Bitmap chica = imagen(1, ROJO);
        assertEquals(128, chica.getWidth());
        assertEquals(108, chica.getHeight());
        ImageView drag = (ImageView) fila(2).findViewById(R.id.cellimage);
        assertEquals(R.drawable.drag2, shadowOf(drag.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, texto(2, R.id.title).getVisibility());
        assertEquals(View.GONE, texto(2, R.id.guardar).getVisibility());
        assertEquals(View.GONE, fila(2).findViewById(R.id.guardaimagen).getVisibility());
        // The drag row's holder bound again to a news row shows its title and save controls
        View arrastre = fila(2);
        // The holder is reused, so binding a news row must set these views VISIBLE again, or the
        // GONE from the drag row would stay.
        recycler.getAdapter().bindViewHolder(recycler.getChildViewHolder(arrastre), 1);
        assertEquals(View.VISIBLE, arrastre.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, arrastre.findViewById(R.id.guardar).getVisibility());
        assertEquals(View.VISIBLE, arrastre.findViewById(R.id.guardaimagen).getVisibility());
    }

    @Test
    public void esquinasRectasSinRedondeados() {
        lists.k_app_rounded_borders = "N";
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(SERVIDOR + "rojo.png");
        recycler = Arranque.lanzar();
        assertEquals(ROJO, imagen(0, ROJO).getPixel(0, 0));
    }

    @Test
    public void leerDespues() {
        recycler = Arranque.lanzar();
        String pagina = SERVIDOR + "articulo1.html";
        ImageView guardaimagen = (ImageView) fila(0).findViewById(R.id.guardaimagen);
        assertEquals(R.drawable.noguardadaboton, shadowOf(guardaimagen.getDrawable()).getCreatedFromResId());
        texto(0, R.id.guardar).performClick();
        assertEquals("Guardada", texto(0, R.id.guardar).getText().toString());
        assertEquals(R.drawable.guardadabotongrande, shadowOf(guardaimagen.getDrawable()).getCreatedFromResId());
        assertEquals("Nota guardada para leer después...", ShadowToast.getTextOfLatestToast());
        // A new NotasGuardadas opens the same preferences file the app saved to, so it sees the
        // key.
        assertTrue(new NotasGuardadas(RuntimeEnvironment.getApplication()).EstaGuardada(pagina));
        texto(0, R.id.guardar).performClick();
        assertEquals("Leer después", texto(0, R.id.guardar).getText().toString());
        assertEquals(false, new NotasGuardadas(RuntimeEnvironment.getApplication()).EstaGuardada(pagina));
    }

    @Test
    public void abrirArticulo() {
        recycler = Arranque.lanzar();
        fila(0).performClick();
        Intent ir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MuestraContenido.class.getName(), ir.getComponent().getClassName());
        assertEquals(SERVIDOR + "articulo1.html", ir.getStringExtra("page_url"));
        assertEquals("1001", ir.getStringExtra("idnoticia"));
        MuestraContenido muestra = Robolectric.buildActivity(MuestraContenido.class, ir).setup().get();
        WebView web = (WebView) ((ViewGroup) muestra.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SERVIDOR + "articulo1.html", shadowOf(web).getLastLoadedUrl());
        fila(2).performClick();
        // getNextStartedActivity removes the intent it returns, so null means the click on the
        // drag row started nothing new.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anunciosCreadosUnaVez() {
        recycler = Arranque.lanzar();
        LinearLayout contenedor = (LinearLayout) contenido(3);
        View anuncio = contenedor.getChildAt(0);
        BBAdsBanner intercambio = (BBAdsBanner) contenido(12);
        // Bound again in new holders: the same ad moves along, and so does the exchange banner
        RecyclerView.ViewHolder otro = recycler.getAdapter().createViewHolder(recycler, 2);
        recycler.getAdapter().bindViewHolder(otro, 3);
        assertSame(otro.itemView.findViewById(R.id.layoutCuadradoPrincipal), contenedor.getParent());
        assertEquals(1, contenedor.getChildCount());
        assertSame(anuncio, contenedor.getChildAt(0));
        otro = recycler.getAdapter().createViewHolder(recycler, 6);
        recycler.getAdapter().bindViewHolder(otro, 12);
        assertSame(otro.itemView.findViewById(R.id.layoutCuadradoPrincipal), intercambio.getParent());
    }

    @Test
    public void arregloImagenYReporte() throws Exception {
        servidor.imagenes.clear();
        recycler = Arranque.lanzar();
        // Row 5 gets azul.png from its article page; the adapter stores it in the item and posts
        // the article and image URLs, which the server keeps as url -> img.
        imagen(5, AZUL);
        assertEquals(SERVIDOR + "azul.png", item(5).getUrlImagen());
        Arranque.esperar(() -> servidor.imagenes.containsKey(SERVIDOR + "articulo.html"));
        assertEquals(SERVIDOR + "azul.png", servidor.imagenes.get(SERVIDOR + "articulo.html"));
        // A holder bound to another row before the page lookup ends keeps that row's image
        servidor.imagenes.clear();
        // Each lookup counts against the quota of 5; zeroing the count lets row 5 be looked up
        // again.
        lists.nCantidadImagenesArregladas = 0;
        item(5).setUrlImagen("vaciohttp");
        RecyclerView.ViewHolder otro = recycler.getAdapter().createViewHolder(recycler, 0);
        // Binding 5 starts a lookup; the immediate rebind to row 0 must win, so when the lookup
        // ends the holder keeps row 0's red image, not row 5's blue one.
        recycler.getAdapter().bindViewHolder(otro, 5);
        recycler.getAdapter().bindViewHolder(otro, 0);
        Arranque.esperar(() -> servidor.imagenes.containsKey(SERVIDOR + "articulo.html"));
        long fin = System.currentTimeMillis() + 1000;
        Arranque.esperar(() -> System.currentTimeMillis() > fin);
        Bitmap b = Arranque.cargada((ImageView) otro.itemView.findViewById(R.id.cellimage));
        assertEquals(ROJO, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    @Test
    public void arregloSinPaginaODirecto() throws Exception {
        recycler = Arranque.lanzar();
        // The article page is missing: the stored URL is shown
        imagen(6, ROJO);
        assertEquals(SERVIDOR + "rojo.png?diario", item(6).getUrlImagen());
        // "diario" with "111" loads directly, though its page names another image
        imagen(7, ROJO);
        assertEquals(SERVIDOR + "rojo.png?diario111", item(7).getUrlImagen());
    }

    @Test
    public void arregloFueraDeCuota() throws Exception {
        // A quota of 0 allows no page lookup, so row 4 keeps the URL the feed gave.
        lists.nCantidadImagenesArreglar = 0;
        recycler = Arranque.lanzar();
        imagen(4, ROJO);
        assertEquals(SERVIDOR + "rojo.png?diario", item(4).getUrlImagen());
    }
}
