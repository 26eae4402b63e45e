package it.raldevex.wimb.bo;

import android.os.AsyncTask;

/**
 * Metodi di supporto per la compatibilita' tra le versioni di Android.
 */
public class CompatibilityUtils {

    /**
     * Avvia il task sul pool di thread, cosi' che il download dell'elenco fermate e la richiesta dei prossimi arrivi
     * non si aspettino a vicenda.
     */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
