/*
 * Drives the map screen as the main screen launches it for a result. The map button starts it with
 * the typed stop number, and the test builds MapActivity from the captured intent. It then taps
 * marker rows in the map fragment's view and hands the result back to the main screen, to check
 * the stop that gets filled in.
 */
package it.raldevex.wimb.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MapActivityTest extends AppTest {

    private WIMBBolognaActivity app;
    /**
     * Kept from the launch so that receiveResult can later deliver the map's result for the same
     * request.
     */
    private ShadowActivity.IntentForResult richiesta;

    private MapActivity apriMappa(String numeroFermata) {
        app = avviaApp();
        scrivi(app.numeroFermataEditText, numeroFermata);
        app.apriMappaImageButton.performClick();
        richiesta = shadowOf(app).getNextStartedActivityForResult();
        // Robolectric records the start but does not launch the activity, so the map is built by
        // hand from the captured intent.
        MapActivity mappa = Robolectric.buildActivity(MapActivity.class, richiesta.intent).setup().get();
        idle();
        return mappa;
    }

    /** The stand-in map's view: the zoom bar, then one row a marker. */
    private static LinearLayout vistaMappa(MapActivity mappa) {
        return (LinearLayout) mappa.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private static ArrayList<View> trova(View vista, String testo) {
        ArrayList<View> trovate = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string. A row holds the
        // title, a line break and the snippet, so its title alone finds it.
        vista.findViewsWithText(trovate, testo, View.FIND_VIEWS_WITH_TEXT);
        return trovate;
    }

    /** How many marker rows the stand-in map shows, below its zoom bar. */
    private static int marker(LinearLayout vista) {
        // Child 0 is the zoom bar and child 1 the layout of marker rows, in the order GoogleMap's
        // constructor adds them.
        return ((LinearLayout) vista.getChildAt(1)).getChildCount();
    }

    private static Menu menu(MapActivity mappa) {
        return ((Toolbar) mappa.findViewById(R.id.toolbar)).getMenu();
    }

    private static MenuItem seleziona(MapActivity mappa) {
        return menu(mappa).findItem(R.id.action_seleziona_fermata);
    }

    @Test
    public void sullaMappaSiSceglieUnaFermataVicina() {
        MapActivity mappa = apriMappa("4001");
        LinearLayout vista = vistaMappa(mappa);
        assertEquals("stops in view at zoom 15", 5, marker(vista));
        // The station is a stored stop, but it lies outside the region seen around 4001 at this
        // zoom, so it gets no row.
        assertTrue(trova(vista, "STAZIONE CENTRALE").isEmpty());
        assertFalse(seleziona(mappa).isVisible());

        // A second marker tapped while the first one's info window is open: the second is chosen.
        trova(vista, "DUE TORRI (4003)").get(0).performClick();
        // Opening RIZZOLI closes DUE TORRI's info window, which fires the close listener. The
        // title check shows that this close does not undo the newer choice.
        trova(vista, "RIZZOLI (4002)").get(0).performClick();
        idle();
        assertEquals("RIZZOLI (4002)", mappa.getTitle().toString());
        assertTrue(seleziona(mappa).isVisible());

        menu(mappa).performIdentifierAction(R.id.action_seleziona_fermata, 0);
        assertTrue(mappa.isFinishing());
        // The map's result code and intent go to the main activity's onActivityResult for the
        // recorded request.
        shadowOf(app).receiveResult(richiesta.intent, shadowOf(mappa).getResultCode(), shadowOf(mappa).getResultIntent());
        assertEquals("4002", app.numeroFermataEditText.getText().toString());
        assertEquals("RIZZOLI", app.descrizioneFermataTextView.getText().toString());
    }

    @Test
    public void mappaSenzaElencoCentraturaChiusuraInfoWindowEZoomIndietro() throws Exception {
        // With the list URL answering 404, the start stores no stop list. The map button then only
        // shows the toast and starts nothing.
        System.setProperty(ELENCO_FERMATE_URL, urlAssente());
        app = avviaApp();
        app.apriMappaImageButton.performClick();
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.elenco_fermate_non_disponibile), ShadowToast.getTextOfLatestToast());

        puntaAlSostitutoTper();
        MapActivity mappa = apriMappa("4010");
        LinearLayout vista = vistaMappa(mappa);
        assertEquals("centred on the station, away from the centre", 1, marker(vista));
        trova(vista, "STAZIONE CENTRALE (4010)").get(0).performClick();
        idle();
        assertTrue(seleziona(mappa).isVisible());
        // A tap on the background closes the open info window, which clears the selection and
        // resets the title.
        vista.performClick();
        idle();
        assertEquals(mappa.getString(R.string.app_name), mappa.getTitle().toString());
        assertFalse(seleziona(mappa).isVisible());

        ((TextView) trova(vista, "\u2212").get(0)).performClick();
        assertEquals(0, marker(vista));
        assertEquals(mappa.getString(R.string.marker_nascosti_zoom_insufficiente), ShadowToast.getTextOfLatestToast());
    }
}
