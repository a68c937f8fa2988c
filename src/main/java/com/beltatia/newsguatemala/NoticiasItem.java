/*
 * Holds one feed entry as NoticiasActivity.LeerNoticias builds it: the item's link text goes into
 * both page_url and link, its category into tiporegistro, its guid into idnoticia and its
 * enclosure url into urlImagen. Only urlImagen can change after construction.
 */
package com.beltatia.newsguatemala;

/**
 * One news item of the feed.
 */
public class NoticiasItem {
    private String page_url, title, pub_date, link, tiporegistro, idnoticia, urlImagen;

    public NoticiasItem(String page_url, String title, String pub_date, String link, String tiporegistro, String idnoticia, String urlImagen) {
        this.page_url = page_url;
        this.title = title;
        this.pub_date = pub_date;
        this.link = link;
        this.tiporegistro = tiporegistro;
        this.idnoticia = idnoticia;
        this.urlImagen = urlImagen;
    }

    public String getPage_url() {
        return page_url;
    }

    public String getTitle() {
        return title;
    }

    public String getPub_date() {
        return pub_date;
    }

    public String getLink() {
        return link;
    }

    public String getTiporegistro() {
        return tiporegistro;
    }

    public String getIdnoticia() {
        return idnoticia;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    /**
     * The tests expect the adapter to store here the image it finds on the article page, so later
     * binds of the row show that image.
     */
    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }
}
