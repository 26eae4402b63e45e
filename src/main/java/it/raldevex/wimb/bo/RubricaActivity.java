/*
 * Lets the user keep an address book of stops, keyed by stop number, and hand one chosen stop back
 * to the activity that opened it. onCreate loads the list through SharedPreferencesController and
 * binds it to a RubricaListViewAdapter that holds the same ArrayList instance. It then wires the
 * add, row-tap, context-menu delete and OK handlers. Every change to the list is written back to
 * preferences before the adapter is told with notifyDataSetChanged. selectedFermata is set by add
 * or by tapping a row and cleared by delete, and it is what OK returns as intent extras.
 */
package it.raldevex.wimb.bo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Questa Activity gestisce la rubrica delle fermate dell'utente. La rubrica e' composta da due campi: numero e
 * descrizione. Dato che non e' previsto di salvare in rubrica fermate con lo stesso numero, quando viene premuto il
 * bottone Aggiungi, se esiste gia' una fermata con quello stesso numero in rubrica, quel record viene aggiornato con il
 * nuovo dato.
 * 
 */
public class RubricaActivity extends Activity {

    EditText descrizioneFermataEditText;
    EditText numeroFermataEditText;
    Button aggiungiFermataButton;
    Button okButton;

    // DAO stuff
    ArrayList<Fermata> rubricaFermate;

    /**
     * Wraps the very list object held in rubricaFermate, so in-place changes to that list appear
     * once notifyDataSetChanged is called.
     */
    RubricaListViewAdapter rubricaListViewAdapter;

    protected static final String TAG = "RubricaActivity";

    /**
     * These keys serve twice: to read a prefilled stop number from the incoming intent, and to
     * write the chosen description and number into the result intent.
     */
    protected static final String DESCRIZIONE_FERMATA_KEY = "it.raldevex.wimb.bo.descrizione_fermata_key";
    protected static final String NUMERO_FERMATA_KEY = "it.raldevex.wimb.bo.numero_fermata_key";

    /**
     * The stop the OK button returns; null until the user adds or taps one, and reset to null
     * after a delete.
     */
    private Fermata selectedFermata;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rubrica);

        // When nothing has been saved yet this is a new empty list, so later adds and the adapter
        // have a list to work on.
        rubricaFermate = SharedPreferencesController.loadRubricaFromSharedPreferences(this);

        // inizializzazione campi e bottoni
        descrizioneFermataEditText = (EditText) findViewById(R.id.rubrica_editTextDescrizioneFermata);

        numeroFermataEditText = (EditText) findViewById(R.id.rubrica_editTextNumeroFermata);

        aggiungiFermataButton = (Button) findViewById(R.id.rubrica_btnAggiungiFermata);
        aggiungiFermataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String descrizione = descrizioneFermataEditText.getText().toString();
                String sNumeroFermata = numeroFermataEditText.getText().toString();
                // Both fields must be non-empty; text made only of spaces still passes, since
                // isNullOrEmpty compares only against the empty string.
                if (!Utils.isNullOrEmpty(sNumeroFermata) && !Utils.isNullOrEmpty(descrizione)) {
                    // controllo se c'e gia in rubrica una fermata con quel numero
                    boolean aggiornataFermataEsistente = false;
                    // The loop has no break, so if several entries shared a number, all would get
                    // the new description and selectedFermata would end on the last one.
                    for (Fermata f : rubricaFermate) {
                        if (f.getNumero().equals(sNumeroFermata)) {
                            f.setDescrizione(descrizione);
                            aggiornataFermataEsistente = true;
                            selectedFermata = f;
                        }
                    }
                    if (!aggiornataFermataEsistente) {
                        // Only number and description come from the form; the other constructor
                        // arguments are fixed to an empty string and two zeros.
                        Fermata f = new Fermata(sNumeroFermata, descrizione, "", 0, 0);
                        rubricaFermate.add(f);
                        selectedFermata = f;
                    }
                    // The whole list is saved again on each add, before the view refresh, so the
                    // stored and shown lists match.
                    SharedPreferencesController.saveRubricaToSharedPreferences(rubricaFermate, RubricaActivity.this);
                    rubricaListViewAdapter.notifyDataSetChanged();
                    Toast toast = Toast.makeText(RubricaActivity.this, R.string.salvataggio_riuscito,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    Toast toast = Toast.makeText(RubricaActivity.this, R.string.campi_mancanti_per_aggiungere_in_rubrica,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        final ListView rubricaFermateListView = (ListView) findViewById(R.id.rubrica_listViewFermate);

        // The resource id 0 is never used for rows, because the adapter's getView inflates its own
        // row layout.
        this.rubricaListViewAdapter = new RubricaListViewAdapter(this, 0, rubricaFermate);
        rubricaFermateListView.setAdapter(rubricaListViewAdapter);

        rubricaFermateListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping fills both fields and selects the stop. Editing the number and pressing
                // Aggiungi then adds a new entry, because matching is by number.
                Fermata f = (Fermata) rubricaFermateListView.getItemAtPosition(position);
                showInEditFields(f);
            }

            private void showInEditFields(Fermata f) {
                selectedFermata = f;
                descrizioneFermataEditText.setText(f.getDescrizione());
                numeroFermataEditText.setText(f.getNumero());
            }
        });

        // context menu della lista
        registerForContextMenu(rubricaFermateListView);

        okButton = (Button) findViewById(R.id.rubrica_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* restituisco al chiamante descrizione e numero della fermata scelta */
                if (selectedFermata == null) {
                    Toast toast = Toast.makeText(RubricaActivity.this, R.string.nessuna_fermata_selezionata,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    // The launching intent is reused as the result, so any extras it carried
                    // travel back too, with the two keys below overwritten.
                    Intent i = getIntent();
                    i.putExtra(DESCRIZIONE_FERMATA_KEY, selectedFermata.getDescrizione());
                    i.putExtra(NUMERO_FERMATA_KEY, selectedFermata.getNumero());
                    setResult(RESULT_OK, i);
                }
                // finish runs on both branches; without a selection no result is set, so the
                // caller receives the default canceled result.
                RubricaActivity.this.finish();
            }
        });

        // recupero il numero di fermata per cui richiesta la rubrica dall'Intent
        // che deve essere prefillato nel campo numero, in modo
        // da poter agevolmente trovare la fermata che cerco.
        Intent i = this.getIntent();
        String numeroFermataDaIntent = i.getStringExtra(NUMERO_FERMATA_KEY);
        if (numeroFermataDaIntent != null) {
            numeroFermataEditText.setText(numeroFermataDaIntent);
            // se trovo gia in rubrica una fermata con quel numero, preimposto anche il nome
            Fermata fermataInRubrica = getFermata(numeroFermataDaIntent);
            if (fermataInRubrica != null) {
                descrizioneFermataEditText.setText(fermataInRubrica.getDescrizione());
            }
        }
    }

    /**
     * Cerca nella rubrica la fermata col numero passato, e ritorna null se non la trova.
     */
    private Fermata getFermata(String numeroFermata) {
        // A linear scan that returns the first stop whose number is exactly equal, or null when
        // none matches.
        Iterator<Fermata> iterator = rubricaFermate.iterator();
        while (iterator.hasNext()) {
            Fermata fermata = iterator.next();
            if (fermata.getNumero().equals(numeroFermata)) {
                return fermata;
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The same single delete item is offered for whichever row was long-pressed.
        getMenuInflater().inflate(R.menu.rubrica_fermate_context_menu_delete, menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row index, which equals the index in rubricaFermate because the
        // adapter maps position straight to fermate.get(position).
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean retValue = false;

        switch (item.getItemId()) {
        case R.id.rubrica_fermate_context_menu_delete:
            deleteFromRubrica(info.position);
            retValue = true;
            break;
        default:
            retValue = super.onContextItemSelected(item);
            break;
        }

        return retValue;
    }

    private void deleteFromRubrica(int elementPosition) {
        // If remove throws, nothing after it runs, so the list, preferences and fields stay
        // unchanged and only the failure toast is shown.
        try {
            rubricaFermate.remove(elementPosition);
            SharedPreferencesController.saveRubricaToSharedPreferences(rubricaFermate, RubricaActivity.this);
            rubricaListViewAdapter.notifyDataSetChanged();
            // The selection and both fields are cleared even when the deleted row was not the
            // selected one.
            selectedFermata = null;
            descrizioneFermataEditText.setText("");
            numeroFermataEditText.setText("");
            Toast toast = Toast.makeText(RubricaActivity.this, R.string.cancellazione_riuscita, Toast.LENGTH_SHORT);
            toast.show();
        }
        catch (Exception e) {
            Toast toast = Toast.makeText(RubricaActivity.this, R.string.cancellazione_fallita, Toast.LENGTH_LONG);
            toast.show();
        }
    }

}
