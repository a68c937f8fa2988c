package com.beltatia.newsguatemala;

/**
 * The app's settings. NoticiasViewAdapter reads them through a static import; NoticiasActivity
 * sets the screen sizes when it starts.
 */
public class lists {

    // Feed that NoticiasActivity loads
    public static String k_app_rss_url = "https://www.imgserver.example/rss.xml";
    // Host of the image server that ActualizarFoto posts repaired images to
    public static String k_app_servidor_imagenes = "imgserver.example";
    public static String k_app_nombre = "Noticias Guatemala";
    /**
     * Passed to every BBAdsBanner that NoticiasActivity creates.
     */
    public static String k_app_bbads_app_id = "NEWSGUATEMALA";

    // Decimal list positions of the ad rows and of the large cards (position 12 is the exchange banner)
    public static String[] BANNERS_APositions = {"3", "8"};
    /**
     * A position that is also in BANNERS_APositions shows the ad, not a large card.
     */
    public static String[] GRANDES_APositions = {"0", "5", "10", "15"};
    // 1 by position, 2 all small cards, 3 all large cards
    public static int vista = 1;

    /**
     * ARGB colours with full alpha.
     */
    public static int k_app_color_primary = 0xFF1565C0;
    public static int k_app_color_secundary = 0xFFFFFFFF;
    public static int k_app_color_lines = 0xFFBDBDBD;
    public static int k_app_color_texts_others = 0xFF212121;
    // "S" gives the card images rounded corners
    public static String k_app_rounded_borders = "S";

    // Screen width in pixels, set by NoticiasActivity
    public static int nCanvasW = 1080;
    /**
     * Both defaults are overwritten with widthPixels in NoticiasActivity.onCreate.
     */
    public static int nWidthTotal = 1080;

    // Rows whose image is looked up on the article page, and how many may be
    public static int nCantidadImagenesArregladas = 0;
    /**
     * Counter and limit; with a limit of 0, no image is looked up on a page.
     */
    public static int nCantidadImagenesArreglar = 5;
}
