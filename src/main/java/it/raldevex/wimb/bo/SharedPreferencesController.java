package it.raldevex.wimb.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Classe di utilita' per le operazioni sulle SharedPreferences.
 * 
 */
public class SharedPreferencesController {

    private static final String RUBRICA_JSON_KEY = "it.raldevex.wimb.bo.rubrica_json_key";
    private static final String SPLASH_SCREEN_ENABLED_KEY = "it.raldevex.wimb.bo.splash_screen_enabled_key";
    private static final String LAST_VERSION_CODE_KEY = "it.raldevex.wimb.bo.last_version_code";

    private static final String ELENCO_FERMATE_JSON_KEY = "it.raldevex.wimb.bo.elenco_fermate_json_key";
    private static final String ELENCO_FERMATE_SYNC_TIME_KEY = "it.raldevex.wimb.bo.elenco_fermate_sync_time_key";

    /** Questa e' la costante che indica che non si e' trovato un valore sulle shared preferences. */
    private static final int INT_VALUE_NOT_FOUND = -1;

    /**
     * Metodo chiamnato per recuperare la lista di fermate dalle SharedPreferences del dispositivo. Se non trova
     * nessuna fermata, ritorna una lista vuota.
     */
    public static ArrayList<Fermata> loadRubricaFromSharedPreferences(Context ctx) {
        ArrayList<Fermata> rubricaFermate;
        String rubricaAsJson = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString(
                RUBRICA_JSON_KEY, "");

        // A missing key falls back to "". That case returns a new empty list, so callers never get
        // null for a never-saved address book.
        if ("".equals(rubricaAsJson)) {
            rubricaFermate = new ArrayList<Fermata>();
        }
        else {

            Gson gson = new Gson();
            Type listOfFermateType = new TypeToken<List<Fermata>>() {
            }.getType();
            // The TypeToken keeps the generic element type, so Gson builds Fermata objects instead
            // of generic maps.
            rubricaFermate = gson.fromJson(rubricaAsJson, listOfFermateType);
        }

        return rubricaFermate;
    }

    /**
     * Date il numero fermata, se la trova in rubrica restituisce l'oggetto Fermata, altrimenti torna null.
     */
    public static Fermata getFermataFromRubricaSharedPreferences(String numeroFermata, Context ctx) {
        ArrayList<Fermata> fermate = loadRubricaFromSharedPreferences(ctx);
        Iterator<Fermata> iterator = fermate.iterator();
        while (iterator.hasNext()) {
            Fermata fermata = iterator.next();
            if (fermata.getNumero().equals(numeroFermata)) {
                return fermata;
            }
        }
        return null;
    }

    /**
     * 
     * Metodo chiamato per salvare alcune fermate salvate dall'utente alle SharedPreferences del dispositivo.
     */
    public static void saveRubricaToSharedPreferences(ArrayList<Fermata> rubricaFermate, Context ctx) {
        saveToSharedPreferencesAsJson(RUBRICA_JSON_KEY, rubricaFermate, ctx);
    }

    /**
     * 
     * Metodo chiamato per salvare l'elenco delle fermate alle SharedPreferences del dispositivo.
     */
    public static void saveElencoFermateToSharedPreferences(HashMap<String, Fermata> elencoFermate, Context ctx) {
        // The JSON and the sync time are written with two separate commits. The timestamp is in
        // milliseconds since the epoch, taken after the map is saved.
        saveToSharedPreferencesAsJson(ELENCO_FERMATE_JSON_KEY, elencoFermate, ctx);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(ELENCO_FERMATE_SYNC_TIME_KEY, new Date().getTime());
        editor.commit();
    }

    /**
     * Metodo chiamnato per recuperare l'elenco delle fermate dalle SharedPreferences del dispositivo. Se non trova
     * l'elenco fermate, ritorna una mappa vuota.
     */
    public static HashMap<String, Fermata> loadElencoFermateFromSharedPreferences(Context ctx) {
        HashMap<String, Fermata> fermate;
        String elencoFermateAsJson = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString(
                ELENCO_FERMATE_JSON_KEY, "");

        if ("".equals(elencoFermateAsJson)) {
            fermate = new HashMap<String, Fermata>();
        }
        else {

            Gson gson = new Gson();
            Type mapOfFermateType = new TypeToken<HashMap<String, Fermata>>() {
            }.getType();
            fermate = gson.fromJson(elencoFermateAsJson, mapOfFermateType);
        }

        return fermate;
    }

    /**
     * Cerca l'orario in millisecondi di timestamp di quando e' stato salvato l'ultima volta l'elenco fermate
     * 
     * @default 0
     */
    public static long getElencoFermateLastSyncTime(Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // Returns 0 when no list has ever been saved. Any age computed from it therefore looks
        // very old.
        return sharedPreferences.getLong(ELENCO_FERMATE_SYNC_TIME_KEY, 0);
    }

    /**
     * Serialises any object with Gson under the given key. commit() writes synchronously, and its
     * boolean result is ignored. The application context is used so that no Activity is tied to
     * the preferences.
     */
    private static void saveToSharedPreferencesAsJson(String prefKey, Object obj, Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        String objAsJson = gson.toJson(obj);
        editor.putString(prefKey, objAsJson);

        editor.commit();
    }

    /**
     * Determina se la splash screen dell'applicazione deve essere o meno mostrata all'utente, leggendo questo dato
     * dalle SharedPreferences.
     * 
     * @return true se la splash screen deve essere mostrata; false altrimenti.
     */
    public static boolean isSplashScreenEnabled(Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // Defaults to true, so the splash screen is shown until it is explicitly turned off.
        return sharedPreferences.getBoolean(SPLASH_SCREEN_ENABLED_KEY, true);
    }

    /**
     * Imposta il valore sulle shared preference che stabiliscono se la splash screen dell'applicazione deve essere o
     * meno mostrata all'utente.
     * 
     * @param show
     *            true se la splash screen deve essere mostrata.
     */
    public static void setSplashScreenEnabled(boolean show, Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SPLASH_SCREEN_ENABLED_KEY, show);
        editor.commit();
    }

    /**
     * Restituisce l'ultima versione dell'app eseguita dall'utente.
     */
    public static int getLastVersionCode(Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // Returns INT_VALUE_NOT_FOUND (-1) when no version code has been stored yet.
        return sharedPreferences.getInt(LAST_VERSION_CODE_KEY, INT_VALUE_NOT_FOUND);
    }

    /**
     * Imposta la versione dell'app eseguita correntemente.
     */
    public static void setLastVersionCode(int versionCode, Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_VERSION_CODE_KEY, versionCode);
        editor.commit();
    }

}
