/*
 * Checks the main screen against the local server set up by AppTest. It covers the help dialog and
 * its opt-out, when the stop list is downloaded and kept, where a stop's description comes from,
 * and how next arrivals and their errors show. Each test restarts the activity with avviaApp, and
 * stored preferences carry over between starts within a test.
 */
package it.raldevex.wimb.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

public class WIMBBolognaActivityTest extends AppTest {

    @Test
    public void laGuidaSiMostraFinoACheNonSiSpuntaNonVisualizzarePiu() {
        avviaApp();
        AlertDialog guida = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guida.isShowing());
        // Closing with the box unchecked keeps the guide on for the next start.
        guida.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // reset() forgets earlier dialogs, so the null below means the third start opened none.
        ShadowAlertDialog.reset();
        avviaApp();
        guida = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guida.isShowing());
        ((CheckBox) guida.findViewById(R.id.help_non_visualizzare_piu)).setChecked(true);
        guida.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ShadowAlertDialog.reset();
        avviaApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void allaPrimaPartenzaLElencoFermateVieneScaricatoESalvato() {
        long prima = System.currentTimeMillis();
        WIMBBolognaActivity app = avviaApp();

        assertEquals(app.getString(R.string.aggiornato_elenco_fermate), ShadowToast.getTextOfLatestToast());
        assertEquals(12, SharedPreferencesController.loadElencoFermateFromSharedPreferences(app).size());
        // The sync time is set at download, so it cannot precede the clock read before the start.
        assertTrue(SharedPreferencesController.getElencoFermateLastSyncTime(app) >= prima);
        scrivi(app.numeroFermataEditText, "4010");
        assertEquals("STAZIONE CENTRALE", app.descrizioneFermataTextView.getText().toString());
    }

    @Test
    public void lElencoSiRiscaricaSoloSeVecchioDiUnMeseOSeCambiaLaVersione() {
        WIMBBolognaActivity app = avviaApp();

        // Toasts count downloads, since each successful one shows the updated-list message.
        int toast = ShadowToast.shownToastCount();
        avviaApp();
        assertEquals("synced just now: no download", toast, ShadowToast.shownToastCount());

        // A stored version code that is not the app's current one forces a new download even
        // though the list is fresh.
        SharedPreferencesController.setLastVersionCode(0, app);
        avviaApp();
        assertEquals("new version: downloaded again", toast + 1, ShadowToast.shownToastCount());

        // Over a month old, and the download fails: the stored list stays and is used.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .remove("it.raldevex.wimb.bo.elenco_fermate_sync_time_key").commit();
        System.setProperty(ELENCO_FERMATE_URL, urlAssente());
        app = avviaApp();
        // The count is unchanged: the failed download adds no toast and keeps the list stored
        // before.
        assertEquals(toast + 1, ShadowToast.shownToastCount());
        assertEquals(12, SharedPreferencesController.loadElencoFermateFromSharedPreferences(app).size());
        scrivi(app.numeroFermataEditText, "4010");
        assertEquals("STAZIONE CENTRALE", app.descrizioneFermataTextView.getText().toString());
    }

    @Test
    public void laDescrizioneVieneDallaRubricaPoiDallElencoAltrimentiEQuellaPredefinita() {
        WIMBBolognaActivity app = avviaApp();
        SharedPreferencesController.saveRubricaToSharedPreferences(
                new ArrayList<Fermata>(Arrays.asList(new Fermata("4001", "Sotto casa", "", 0, 0))), app);

        scrivi(app.numeroFermataEditText, "4001");
        assertEquals("Sotto casa", app.descrizioneFermataTextView.getText().toString());
        scrivi(app.numeroFermataEditText, "4002");
        assertEquals("RIZZOLI", app.descrizioneFermataTextView.getText().toString());
        scrivi(app.numeroFermataEditText, "123");
        // 123 is in neither source, so the label falls back to its default text.
        assertEquals(app.getString(R.string.mainLabelDesFermata), app.descrizioneFermataTextView.getText().toString());
    }

    @Test
    public void iProssimiArriviSiVedonoUnoPerRiga() {
        WIMBBolognaActivity app = avviaApp();
        scrivi(app.numeroFermataEditText, "4001");
        scrivi(app.numeroLineaEditText, "27");
        app.getNextArrivalsButton.performClick();
        idle();

        // Each arrival is on its own line, as the line number, a space and an HH:MM time.
        String[] arrivi = app.previsioniTextView.getText().toString().split("\n");
        assertEquals(4, arrivi.length);
        for (String arrivo : arrivi) {
            assertTrue(arrivo, arrivo.matches("27 \\d\\d:\\d\\d"));
        }
        assertEquals(View.GONE, app.progressBar.getVisibility());
    }

    @Test
    public void prossimiArriviSenzaFermataFermataNonGestitaEChiamataFallita() throws Exception {
        WIMBBolognaActivity app = avviaApp();
        app.getNextArrivalsButton.performClick();
        idle();
        assertEquals(app.getString(R.string.numero_fermata_richiesto), ShadowToast.getTextOfLatestToast());
        // Without a stop number no request starts, so the progress bar never shows.
        assertNotEquals(View.VISIBLE, app.progressBar.getVisibility());

        scrivi(app.numeroFermataEditText, "9999");
        app.getNextArrivalsButton.performClick();
        idle();
        assertEquals("FERMATA 9999 NON GESTITA", app.previsioniTextView.getText().toString());

        System.setProperty(HELLOBUS_URL, urlAssente());
        app.getNextArrivalsButton.performClick();
        idle();
        assertEquals("Errore di accesso ai servizi TPER HelloBus", app.previsioniTextView.getText().toString());

        // A server that takes the request and never answers: on the real executor, within 30 s,
        // the wait ends and the error shows.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // With a loopback backlog of 1, the OS accepts the connection but nothing reads or answers
        // it, so only the client's timeout ends the call.
        try (ServerSocket muto = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(HELLOBUS_URL, "http://127.0.0.1:" + muto.getLocalPort() + "/");
            app.getNextArrivalsButton.performClick();
            // Polls at most 300 times at 100 ms until the bar is no longer visible.
            aspetta(30, () -> app.progressBar.getVisibility() != View.VISIBLE);
            assertEquals("Errore di accesso ai servizi TPER HelloBus", app.previsioniTextView.getText().toString());
        }
    }
}
