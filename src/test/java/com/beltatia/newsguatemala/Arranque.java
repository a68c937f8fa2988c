package com.beltatia.newsguatemala;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import servidor.Servidor;

/**
 * The app's start in its host: `mvn -q test -Dtest=Arranque` runs the backend stand-in on the
 * sample feed of stubs/www, launches NoticiasActivity under Robolectric and prints what each row
 * shows. The tests start the app through the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp")
public class Arranque {

    /**
     * Points the static URLs at the local server's port before any activity starts, so the feed
     * never comes from port 443.
     */
    static Servidor iniciarServidor() throws Exception {
        lists.k_app_rss_url = "https://www.imgserver.example:" + Servidor.PUERTO + "/rss.xml";
        lists.k_app_servidor_imagenes = "imgserver.example:" + Servidor.PUERTO;
        return new Servidor(new File("stubs/www"));
    }

    /** Launches NoticiasActivity and waits until its list shows the feed. */
    static RecyclerView lanzar() {
        // setup runs create, start and resume, but the feed is still loading on its worker thread,
        // so the list is empty here.
        NoticiasActivity actividad = Robolectric.buildActivity(NoticiasActivity.class).setup().get();
        // setContentView put the RecyclerView as the only child of the content frame.
        RecyclerView recycler = (RecyclerView) ((ViewGroup) actividad.findViewById(android.R.id.content)).getChildAt(0);
        esperar(() -> recycler.getChildCount() > 0);
        return recycler;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void esperar(BooleanSupplier condicion) {
        // 20000 ms from now.
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("tiempo agotado");
            }
            // Runs tasks posted to the main looper, such as the feed handler's post; the sleep
            // gives worker threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The bitmap that Picasso put in a card's image, or null while it shows the app's own drawable. */
    static Bitmap cargada(ImageView imagen) {
        Drawable d = imagen.getDrawable();
        // Matched by simple name because Picasso's drawable class isn't public; the cast holds
        // because it is a BitmapDrawable.
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable") ? ((BitmapDrawable) d).getBitmap() : null;
    }

    static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void arrancar() throws Exception {
        ShadowLog.stream = System.out;
        Servidor servidor = iniciarServidor();
        RecyclerView recycler = lanzar();
        // A fixed 5 s wait so that images can load before the rows are printed.
        long fin = System.currentTimeMillis() + 5000;
        esperar(() -> System.currentTimeMillis() > fin);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recycler.getChildViewHolder(recycler.getChildAt(i));
            String fila = "fila " + holder.getAdapterPosition() + ": ";
            if (holder instanceof NoticiasViewAdapter.NoticiasItemViewHolder) {
                View v = holder.itemView;
                Bitmap b = cargada((ImageView) v.findViewById(R.id.cellimage));
                // View type 0 is a large card.
                System.out.println(fila + (holder.getItemViewType() == 0 ? "grande" : "chica") + " | " + texto(v, R.id.title)
                        + " | " + texto(v, R.id.pub_date) + " | " + texto(v, R.id.link) + " | imagen "
                        + (b == null ? "propia" : b.getWidth() + "x" + b.getHeight()) + " | " + texto(v, R.id.guardar));
            } else {
                // A holder that is neither a news row nor an ad is the exchange banner.
                System.out.println(fila + (holder instanceof NoticiasViewAdapter.BannerItemViewHolder ? "anuncio" : "banner de intercambio"));
            }
        }
        // Frees port 8443 for the next server.
        servidor.parar();
    }
}
