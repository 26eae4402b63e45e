/*
 * Exercises the address book screen, launched for a result from the main screen. It adds, updates
 * and deletes entries, then picks one. Each OK press hands RubricaActivity's result back to the
 * main activity, to check what reaches its fields.
 */
package it.raldevex.wimb.bo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RubricaActivityTest extends AppTest {

    private WIMBBolognaActivity app;
    private ShadowActivity.IntentForResult richiesta;

    private RubricaActivity apriRubrica() {
        app.apriRubricaImageButton.performClick();
        richiesta = shadowOf(app).getNextStartedActivityForResult();
        return Robolectric.buildActivity(RubricaActivity.class, richiesta.intent).setup().get();
    }

    private void premiOk(RubricaActivity rubrica) {
        rubrica.okButton.performClick();
        // Robolectric does not deliver results, so the code and intent that OK sets are passed to
        // the main activity by hand for the captured request.
        shadowOf(app).receiveResult(richiesta.intent, shadowOf(rubrica).getResultCode(), shadowOf(rubrica).getResultIntent());
    }

    @Test
    public void rubricaAggiungeAggiornaEliminaESceglieUnaFermata() {
        app = avviaApp();
        scrivi(app.numeroFermataEditText, "4002");
        RubricaActivity rubrica = apriRubrica();
        ListView lista = (ListView) rubrica.findViewById(R.id.rubrica_listViewFermate);
        // The number typed on the main screen arrives through the launch intent.
        assertEquals("4002", rubrica.numeroFermataEditText.getText().toString());

        rubrica.aggiungiFermataButton.performClick();
        assertEquals(rubrica.getString(R.string.campi_mancanti_per_aggiungere_in_rubrica), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lista.getCount());

        scrivi(rubrica.descrizioneFermataEditText, "Lavoro");
        rubrica.aggiungiFermataButton.performClick();
        // Same number 4002 again, so the entry is updated rather than duplicated. After the next
        // add there are two rows: Ufficio at index 0 and Casa at index 1.
        scrivi(rubrica.descrizioneFermataEditText, "Ufficio");
        rubrica.aggiungiFermataButton.performClick();
        scrivi(rubrica.numeroFermataEditText, "4001");
        scrivi(rubrica.descrizioneFermataEditText, "Casa");
        rubrica.aggiungiFermataButton.performClick();
        idle();
        assertEquals(2, lista.getCount());
        assertEquals("Ufficio", ((Fermata) lista.getItemAtPosition(0)).getDescrizione());

        // Long press on "Casa", then Elimina: the selection goes too, so OK cancels.
        lista.showContextMenuForChild(lista.getChildAt(1));
        // The context menu shows as an alert dialog, and its item 0 deletes the pressed entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(1, lista.getCount());
        premiOk(rubrica);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rubrica).getResultCode());
        assertEquals(app.getString(R.string.nessuna_fermata_selezionata), ShadowToast.getTextOfLatestToast());

        // A fresh launch still lists Ufficio, so the remaining entry outlives the closed activity.
        rubrica = apriRubrica();
        lista = (ListView) rubrica.findViewById(R.id.rubrica_listViewFermate);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        premiOk(rubrica);
        assertEquals("4002", app.numeroFermataEditText.getText().toString());
        assertEquals("Ufficio", app.descrizioneFermataTextView.getText().toString());
    }
}
