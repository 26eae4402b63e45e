package it.raldevex.wimb.bo;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * Map for picking a stop. Markers appear only at zoom MARKERS_MIN_ZOOM or closer, and the chosen
 * stop code goes back to the caller under EXTRA_NUMERO_FERMATA.
 */
public class MapActivity 
	extends AppCompatActivity
	implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener 
{
	/** Costanti di classe */
	public static final String
			EXTRA_NUMERO_FERMATA = "it.raldevex.wimb.bo.MapActivity.EXTRA_NUMERO_FERMATA";

	private static final String
			TAG = "MapActivity";

	/**
	 * Markers are shown at zoom 15 or above and removed below it.
	 */
	private static final float
			MARKERS_MIN_ZOOM = 15;

	private GoogleApiClient mGoogleApiClient;
	
	private GoogleMap mMap;

	private Location mLastLocation;

	/** Elenco fermate */
	private HashMap<String,Fermata> mElencoFermate;
	
	/** In questa mappa vengono inseriti i marker delle fermate di volta in volta visibili */
	private HashMap<String,Marker> mFermateVisibili;

	/**
	 * -1 means no idle event has happened yet, so the first idle never counts as leaving a zoom
	 * where markers were shown.
	 */
	private float lastZoom = -1;

	/** Fermata selezionata */
	private Fermata mFermataSelezionata;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map);

		/* Configura la toolbar */
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		/* Ottiene il fragment di mappa e inizializza la mappa */
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		// aggiungiMarker needs this map, and onMapReady may call it for the stop passed in the
		// intent.
		mFermateVisibili = new HashMap<String, Marker>();

		if(mGoogleApiClient == null)
		{
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}
	}

	/** Callback mappa pronta */
	@Override
	public void onMapReady(GoogleMap googleMap) 
	{
		mMap = googleMap;
		mMap.setOnCameraIdleListener(this);
		mMap.setMyLocationEnabled(true);

		LatLng targetLatLng = null;

		/* Carica l'elenco delle fermate */
		mElencoFermate = SharedPreferencesController.loadElencoFermateFromSharedPreferences(this);

		/* Prende l'intent con le informazioni aggiuntive */
		Intent intent = getIntent();
		
		// If the extra names a stop that is not in the stored list, the default position is used.
		if(intent != null && intent.hasExtra(EXTRA_NUMERO_FERMATA))
		{
			/* Prende il numero della fermata */
			String numeroFermata = intent.getStringExtra(EXTRA_NUMERO_FERMATA);
			
			/* Cerca la fermata nell'elenco in memoria */
			Fermata fermata = mElencoFermate.get(numeroFermata);
			
			if(fermata != null)
			{
				/* Muove la camera sulla fermata e visualizza il marker (se creato) */
				targetLatLng = new LatLng(fermata.getLatitudine(), fermata.getLongitudine());
				
				Marker marker = aggiungiMarker(fermata, targetLatLng);
				
				if(marker != null)
				{
					marker.showInfoWindow();
				}
			}
		}
		
		if(targetLatLng == null)
		{
			/* Default position */
			targetLatLng = new LatLng(44.4941449, 11.3426613);
		}
		
		/* Move camera */
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(targetLatLng));
		// The zoom is set exactly to the threshold so markers show after the first idle;
		// areMarkersVisible accepts equal values.
		googleMap.moveCamera(CameraUpdateFactory.zoomTo(MARKERS_MIN_ZOOM));

		/* Click su marker */
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() 
		{
			@Override
			public boolean onMarkerClick(Marker marker) 
			{
				/* Prendi il numero della fermata dal tag */
				String numeroFermata = (String) marker.getTag();

				/* Prendi il titolo della fermata dal marker */
				String title = marker.getTitle();
				
				/* Cerca la fermata nell'elenco in memoria */
				mFermataSelezionata = mElencoFermate.get(numeroFermata);
				
				// Title and menu change only for a tagged marker whose code is in the stop list.
				if(title != null && numeroFermata != null && mFermataSelezionata != null)
				{
					/* Imposta il titolo della mappa */
					setTitle(title);

					/* Abilita l'opzione di selezione nella Toolbar */
					invalidateOptionsMenu();
				}
				/* false: mantiene il comportamento predefinito del click sul marker */
				return false;
			}
		});

		/* Chiusura info window */
		mMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener()
		{
			@Override
			public void onInfoWindowClose(Marker marker)
			{
				/* Si chiude la info window di un altro marker: la fermata appena scelta resta */
				if(mFermataSelezionata != null && mFermataSelezionata != mElencoFermate.get(marker.getTag()))
					return;

				/* Imposta il titolo di default */
				setTitle(R.string.app_name);

				/* Resetta la fermata selezionata */
				mFermataSelezionata = null;

				/* Disabilita l'opzione di selezione nella Toolbar */
				invalidateOptionsMenu();
			}
		});
	}

	/** Rendiamo attiva la Toolbar */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_map, menu);
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Runs after each invalidateOptionsMenu, so the select item is visible only while a stop
		// is selected.
		refreshMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	private void refreshMenu(Menu menu) 
	{
		if(menu == null)
			return;

		MenuItem selezionaFermataItem = menu.findItem(R.id.action_seleziona_fermata);

		if(selezionaFermataItem != null)
		{
			if(mFermataSelezionata != null)
			{
				selezionaFermataItem.setVisible(true);
			}
			else
			{
				selezionaFermataItem.setVisible(false);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;

		if (item.getItemId() == R.id.action_seleziona_fermata) 
		{
			if(mFermataSelezionata == null)
			{
				Toast.makeText(this, R.string.errore_nessuna_fermata_selezionata, Toast.LENGTH_SHORT).show();
				return handled;
			}
			else
			{
				setResultAndExit(mFermataSelezionata.getNumero());
			}
		}

		if(!handled)
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	private void setResultAndExit(String numeroFermata) 
	{
		Intent resultIntent = new Intent();
		// The caller reads the chosen stop code under the same extra key that opens this map.
		resultIntent.putExtra(EXTRA_NUMERO_FERMATA, numeroFermata);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/** Idle della camera */
	@Override
	public void onCameraIdle()
	{
		float currentZoom = mMap.getCameraPosition().zoom;

		// Markers are cleared only when zooming out from a level where they were shown, so the
		// toast appears once per zoom-out, not on every pan at low zoom.
		if(currentZoom < MARKERS_MIN_ZOOM && areMarkersVisible(lastZoom))
		{
			/* Pulisce i marker */
			clearMarkers();

			Toast.makeText(this, R.string.marker_nascosti_zoom_insufficiente, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Markers are never removed here. aggiungiMarker skips stops already shown, so panning
			// only adds markers.
			if(areMarkersVisible(currentZoom))
			{
				/* Ottiene l'area della mappa visibile */
				LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

				/* Itera sull'elenco delle fermate */
				for(Fermata f : mElencoFermate.values())
				{
					/* Controllo per ogni fermata del DB locale se ricade nell'area attuale */
					LatLng currentFermataPosition = new LatLng(f.getLatitudine(), f.getLongitudine());

					if(latLngBounds.contains(currentFermataPosition))
					{
						aggiungiMarker(f, currentFermataPosition);
					}
				}
			}
		}

		// Stored after handling so the next idle compares against this zoom.
		lastZoom = currentZoom;
	}

	/**
	 * Aggiunge alla mappa il marker di una fermata e lo aggiunge all'elenco dei marker visibili
	 * @param f La fermata da marcare
	 * @param currentFermataPosition La posizione attuale della fermata
	 * @return Il marker creato se è stato effettivamente creato, o null se già era presente sulla mappa
	 */
	@Nullable
	private Marker aggiungiMarker(Fermata f, LatLng currentFermataPosition)
	{
		Marker marker = null;

		// Keyed by stop code, so a stop gets at most one marker until clearMarkers runs.
		if(!mFermateVisibili.containsKey(f.getNumero()))
		{
			String title = f.getDescrizione() + " (" + f.getNumero() + ")";

			marker = mMap.addMarker(new MarkerOptions().position(currentFermataPosition).snippet(f.getUbicazione()).title(title));
			// The tag holds the stop code that the click listener uses to look the stop up.
			marker.setTag(f.getNumero());
			mFermateVisibili.put(f.getNumero(), marker);
		}

		return marker;
	}

	private void clearMarkers()
	{
		// Both are cleared together so mFermateVisibili never lists markers that are no longer on
		// the map.
		mMap.clear();
		mFermateVisibili.clear();
	}


	private boolean areMarkersVisible(float zoom)
	{
		// Equal zoom counts as visible; equality goes through Utils.areFloatsEquals rather than
		// ==.
		return zoom > MARKERS_MIN_ZOOM || Utils.areFloatsEquals(zoom, MARKERS_MIN_ZOOM);
	}

	@Override
	protected void onStart()
	{
		// Connected in onStart and disconnected in onStop, so the client is connected only while
		// the activity is visible.
		mGoogleApiClient.connect();

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		mGoogleApiClient.disconnect();

		super.onStop();
	}

	@Override
	public void onConnected(@Nullable Bundle bundle)
	{
		// getLastLocation returns null when no location is known; nothing is done in that case.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		if (mLastLocation != null) 
		{
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude();
		}
	}

	@Override
	public void onConnectionSuspended(int i)
	{

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
	{

	}
}
