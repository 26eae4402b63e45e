/*
 * Main screen of a Bologna bus-arrival lookup: the user types a stop number and an optional line,
 * and the button starts GetNextArrivalsAsyncTask with an XML template read from assets, showing
 * the returned text below. The stop description next to the number is recomputed on every edit,
 * first from the saved favourites list (rubrica) and then from the full stop list (elencoFermate).
 * onCreate refreshes that stop list in the background when the installed version code changed or
 * the last sync is over a month old, holding a partial wake lock until the task reports back.
 * RubricaActivity and MapActivity are started for a result and hand back a chosen stop number.
 */
package it.raldevex.wimb.bo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WIMBBolognaActivity extends Activity {
	protected static final String TAG = "WIMBBolognaActivity";
	/**
	 * Request codes let onActivityResult tell which child activity has returned.
	 */
	protected static final int RUBRICA_ACTIVITY_CODE = 1;
	private static final int MAP_ACTIVITY_CODE = 2;

	TextView descrizioneFermataTextView;
	TextView previsioniTextView;
	Button getNextArrivalsButton;
	EditText numeroFermataEditText;
	EditText numeroLineaEditText;
	/**
	 * Template text read from tper_request.xml and handed to every arrivals task.
	 */
	String xmlRequest;
	ArrayList<Fermata> rubrica;
	/**
	 * Stop list keyed by stop number, used for description lookups and required before the map can
	 * be opened.
	 */
	HashMap<String,Fermata> elencoFermate;
	ImageButton apriRubricaImageButton;
	ImageButton apriMappaImageButton;
	ProgressBar progressBar;
	PowerManager.WakeLock wakeLock;
	private AlertDialog helpDialog;
	/**
	 * True when the installed version code differs from the stored one; forces a stop-list refresh
	 * and empties the in-memory list.
	 */
	private boolean mForceRefreshFermate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mForceRefreshFermate = false;
		// Recupero il codice di questa versione dell'app
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			int lastVersionCode = SharedPreferencesController.getLastVersionCode(this);
			// For example, stored code 5 and installed code 6 set the flag and store 6, so the
			// next launch does not force a refresh again.
			if (lastVersionCode != versionCode) {
				mForceRefreshFermate = true;
				SharedPreferencesController.setLastVersionCode(versionCode, this);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Carico i file xml tper_request
		InputStream xmlRequestPlaceHoldersInputStream;
		try {
			// If the asset cannot be read, a toast is shown and onCreate returns, so no listeners
			// are set and no stop list is loaded.
			xmlRequestPlaceHoldersInputStream = getAssets().open("tper_request.xml");
			xmlRequest = Utils.convertInputStreamToStringUTF8(xmlRequestPlaceHoldersInputStream);
			xmlRequestPlaceHoldersInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.errore, Toast.LENGTH_LONG).show();
			return;
		}

		// Ottengo i riferimenti ai widget
		descrizioneFermataTextView = (TextView) findViewById(R.id.main_textViewDescrizioneFermata);
		numeroFermataEditText = (EditText) findViewById(R.id.editTextNumFermata);
		numeroLineaEditText = (EditText) findViewById(R.id.editTextNumLinea);
		progressBar = (ProgressBar) findViewById(R.id.main_progressBar);
		previsioniTextView = (TextView) findViewById(R.id.textViewPrevisioni);
		getNextArrivalsButton = (Button) findViewById(R.id.btnGetNextArrivals);

		// Imposto i listener
		getNextArrivalsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connectivity check comes first, so no task is started while offline.
				if (!Utils.isConnected(WIMBBolognaActivity.this)) {
					Toast.makeText(WIMBBolognaActivity.this, R.string.errore_non_connesso, Toast.LENGTH_LONG).show();
					return;
				}

				// Controllo se ho inserito un numero di fermata...
				String sNumeroFermata = numeroFermataEditText.getText().toString();
				// Only an empty stop number is rejected; the line field may be empty and is passed
				// on as an empty string.
				if ("".equals(sNumeroFermata)) {
					Toast.makeText(WIMBBolognaActivity.this, R.string.numero_fermata_richiesto, Toast.LENGTH_LONG).show();
					numeroFermataEditText.requestFocus();
				} else {

					// Ripulisco la label precedente
					previsioniTextView.setText("");

					String sNumeroLinea = numeroLineaEditText.getText().toString();
					progressBar.setVisibility(View.VISIBLE);

					// The listener receives the result string, hides the progress bar and replaces
					// the prediction text.
					GetNextArrivalsAsyncTask task = new GetNextArrivalsAsyncTask(xmlRequest, new GetNextArrivalsAsyncTaskListener() {
						@Override
						public void processResult(String result) {
							progressBar.setVisibility(View.GONE);
							previsioniTextView.setText(result);
						}
					});
					// The stop number and line number become the task's two parameters.
					CompatibilityUtils.executeAsyncTask(task, sNumeroFermata, sNumeroLinea);
				}
			}
		});

		apriRubricaImageButton = (ImageButton) findViewById(R.id.apriRubrica);
		apriRubricaImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(WIMBBolognaActivity.this, RubricaActivity.class);

				// Passo il numero di fermata attualmente salvato all'activity Rubrica
				String numeroFermata = numeroFermataEditText.getText().toString();
				// The stop number is passed only when the field is not empty.
				if (!Utils.isNullOrEmpty(numeroFermata)) {
					intent.putExtra(RubricaActivity.NUMERO_FERMATA_KEY, numeroFermata);
				}

				startActivityForResult(intent, RUBRICA_ACTIVITY_CODE);
			}
		});

		apriMappaImageButton = (ImageButton) findViewById(R.id.apriMappa);
		apriMappaImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The map needs a loaded stop list; until one exists, only a toast is shown.
				if (elencoFermate == null || elencoFermate.isEmpty()) {
					Toast.makeText(WIMBBolognaActivity.this, R.string.elenco_fermate_non_disponibile, Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(WIMBBolognaActivity.this, MapActivity.class);

					// Passo il numero di fermata attualmente salvato all'activity Mappa
					String numeroFermata = numeroFermataEditText.getText().toString();
					if (!TextUtils.isEmpty(numeroFermata)) {
						i.putExtra(MapActivity.EXTRA_NUMERO_FERMATA, numeroFermata);
					} else {
						i.removeExtra(MapActivity.EXTRA_NUMERO_FERMATA);
					}
					startActivityForResult(i, MAP_ACTIVITY_CODE);
				}

			}
		});

		// Questo watcher serve per mostrare la descrizione della fermata
		// se gia' usata
		numeroFermataEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke, so the description always matches the current field
				// content.
				aggiornaDescrizioneFermata();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Controlliamo se la rubrica fermate vada aggiornata, in base all'ultima data di aggiornamento
		long lastSyncMilliseconds = SharedPreferencesController.getElencoFermateLastSyncTime(WIMBBolognaActivity.this);

		// The threshold is one calendar month before now; a sync made 40 days ago falls before it
		// and triggers a refresh, one made 20 days ago does not.
		Calendar c = Calendar.getInstance();
		Date now = new Date();
		c.setTime(now);
		c.add(Calendar.MONTH, -1);
		Date lastMonth = c.getTime();

		if (new Date(lastSyncMilliseconds).before(lastMonth) || mForceRefreshFermate) {
			// The partial wake lock keeps the CPU running while the task works; the listener
			// releases it whether or not a result arrived.
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
			GetElencoFermateAsyncTask taskFermate = new GetElencoFermateAsyncTask(new GetElencoFermateAsyncTaskListener() {
				@Override
				public void processResult(HashMap<String,Fermata> result) {
					// A null result leaves both the in-memory list and the stored copy as they
					// were.
					if (result != null) {
						elencoFermate = result;
						SharedPreferencesController.saveElencoFermateToSharedPreferences(elencoFermate, WIMBBolognaActivity.this);
						Toast.makeText(WIMBBolognaActivity.this, R.string.aggiornato_elenco_fermate, Toast.LENGTH_SHORT).show();
					}
					wakeLock.release();
				}
			});
			CompatibilityUtils.executeAsyncTask(taskFermate);
		}

		// After a version change the in-memory list starts empty while the stored copy stays in
		// place; until the task delivers, the map button only shows a toast and descriptions come
		// from the rubrica alone.
		if (mForceRefreshFermate) {
			elencoFermate = new HashMap<String, Fermata>(); // clear the list, but not the sharedpreferences file
		}

		// The refresh task reports back asynchronously, so at this point the list is normally
		// still null and is loaded from shared preferences.
		if (elencoFermate == null) {
			elencoFermate = SharedPreferencesController.loadElencoFermateFromSharedPreferences(this);
		}

		rubrica = SharedPreferencesController.loadRubricaFromSharedPreferences(this);

		// Se si tratta della prima esecuzione dell'app mostriamo la Guida
		if (savedInstanceState == null && SharedPreferencesController.isSplashScreenEnabled(this)) {
			showHelpAlert();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SELECT FERMATA ACTIVITY RESULT
		if (requestCode == RUBRICA_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
			// Selezionata una fermata, allora aggiorno la descrizione e
			// il numero di fermata
			String numero = data.getStringExtra(RubricaActivity.NUMERO_FERMATA_KEY);
			// Setting the number fires the TextWatcher; the description from the result is then
			// written over whatever it computed.
			numeroFermataEditText.setText(numero);

			String descrizione = data.getStringExtra(RubricaActivity.DESCRIZIONE_FERMATA_KEY);
			descrizioneFermataTextView.setText(descrizione);
		} else if (requestCode == RUBRICA_ACTIVITY_CODE && resultCode == RESULT_CANCELED) {
			// Non ho selezionato nessuna fermata perchè ho premuto sul tasto
			// back o su "Indietro"
			Toast.makeText(this, R.string.nessuna_fermata_selezionata, Toast.LENGTH_SHORT).show();
		}

		// Aggiorno la descrizione fermata e la rubrica dopo essere tornato da
		// RubricaActvity perché
		// potrei aver modificato i dati
		if (requestCode == RUBRICA_ACTIVITY_CODE) {
			// Because aggiornaDescrizioneFermata runs after the selected description was set, the
			// rubrica or stop-list description takes priority over the one passed back.
			rubrica = SharedPreferencesController.loadRubricaFromSharedPreferences(this);
			aggiornaDescrizioneFermata();
		}

		// The map returns only a number; the TextWatcher fills in the description when the text is
		// set.
		if (requestCode == MAP_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
			// Selezionata una fermata, allora aggiorno il numero di fermata
			String numero = data.getStringExtra(MapActivity.EXTRA_NUMERO_FERMATA);
			numeroFermataEditText.setText(numero);
		}
	}

	/**
	 * Lookup order is rubrica first, then elencoFermate, then the default label from resources
	 * when neither knows the number.
	 */
	private void aggiornaDescrizioneFermata() {
		String numeroFermata = numeroFermataEditText.getText().toString();

		// Controllo nelle fermate preferite
		Fermata fermataFromRubrica = SharedPreferencesController.getFermataFromRubricaSharedPreferences(numeroFermata, this);

		if (fermataFromRubrica != null) {
			descrizioneFermataTextView.setText(fermataFromRubrica.getDescrizione());
		} else if (elencoFermate.containsKey(numeroFermata)) {
			// Altrimenti cerco la descrizione nell'elenco delle fermate
			Fermata fermataFromElenco = elencoFermate.get(numeroFermata);
			if (fermataFromElenco != null) {
				descrizioneFermataTextView.setText(fermataFromElenco.getDescrizione());
			}
		} else {
			String defaultDescrizioneFermata = getString(R.string.mainLabelDesFermata);
			if (!defaultDescrizioneFermata.equals(descrizioneFermataTextView.getText())) {
				descrizioneFermataTextView.setText(defaultDescrizioneFermata);
			}
		}
	}

	public void showHelpAlert() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		final View v = this.getLayoutInflater().inflate(R.layout.help, null);

		alertDialog.setTitle("Guida");
		alertDialog.setView(v);

		// On pressing OK button
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The checkbox is read from the inflated help view when OK is pressed; leaving it
				// unchecked keeps the help enabled for the next fresh start.
				CheckBox nonVisualizzarePiuCheckbox = (CheckBox) v.findViewById(R.id.help_non_visualizzare_piu);
				if (nonVisualizzarePiuCheckbox.isChecked()) {
					SharedPreferencesController.setSplashScreenEnabled(false, WIMBBolognaActivity.this);
				}
			}
		});

		// Showing Alert Message
		helpDialog = alertDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// helpDialog is null when the help was never shown in this activity.
		if (helpDialog != null) {
			helpDialog.dismiss();
		}
	}
}
