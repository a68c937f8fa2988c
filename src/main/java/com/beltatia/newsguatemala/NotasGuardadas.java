package com.beltatia.newsguatemala;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The notes saved with "Leer después", by page URL. They are kept in SharedPreferences, so they
 * survive a restart of the app.
 */
public class NotasGuardadas {
    private final SharedPreferences notas;

    public NotasGuardadas(Context context) {
        notas = context.getSharedPreferences("NotasGuardadas", Context.MODE_PRIVATE);
    }

    /**
     * The page URL is the key, so a URL never saved, or unsaved again, reads as false.
     */
    public boolean EstaGuardada(String cPagina) {
        return notas.getBoolean(cPagina, false);
    }

    public void GuardarNota(String cPagina) {
        notas.edit().putBoolean(cPagina, true).apply();
    }

    /**
     * Removes the key instead of storing false, so the file holds only saved notes.
     */
    public void DesGuardarNota(String cPagina) {
        notas.edit().remove(cPagina).apply();
    }
}
