/*
 * Downloads the public transport stop list as XML and turns it into a map from stop code to
 * Fermata, for a listener to consume. The URL can be overridden through a system property. The
 * work runs in doInBackground, and onPostExecute hands the map to the listener, or null on any
 * error. Parsing keeps one pending record. A start tag arms a flag, the next TEXT event fills the
 * matching field and clears the flag, and a closing "Table" tag stores the record and resets it.
 */
package it.raldevex.wimb.bo;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <p>Task di aggiornamento dell'elenco delle fermate</p>
 */

public class GetElencoFermateAsyncTask extends AsyncTask<Void,Void,HashMap<String,Fermata> >
{
	/** Costanti */
	private static final String 
			TAG = "GetElencoFermateAsyncTask",
			GET_ELENCO_FERMATE_URL = "https://solwsweb.tper.it/web-services/open-data.asmx/OpenDataFermate";

	/** Listener richiamato alla fine del task */
	private GetElencoFermateAsyncTaskListener listener;

	/** Costruttore */
	public GetElencoFermateAsyncTask(GetElencoFermateAsyncTaskListener listener)	
	{
		// The listener is required because onPostExecute calls it without a null check.
		if(listener == null)
		{
			throw new IllegalArgumentException(TAG + " constructor, null listener");
		}
		this.listener = listener;
	}

	@Override
	protected HashMap<String,Fermata> doInBackground(Void... params)
	{
		// This runs on the AsyncTask worker thread, so the network download and parsing stay off
		// the main thread.
		return parseElencoFermateXML();
	}

	/**
	 * <p>Effettua la query a TPER per ottenere la lista aggiornata delle fermate</p>
	 *
	 * @return L'elenco delle fermate o null in caso di errore
	 */
	private HashMap<String,Fermata> parseElencoFermateXML()
	{
		HashMap<String, Fermata> elenco = null;
		
		InputStream in = null;
		
		try
		{
			/* Istanziamo un nuovo Map per la lista delle fermate */
			elenco = new HashMap<String,Fermata>();
			
			/* Abbiamo una factory per ottenere il parser */
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			// With namespace awareness on, getName returns the local name, so tags are matched
			// without any prefix.
			factory.setNamespaceAware(true);

			/* Otteniamo una istanza del parser */
			XmlPullParser xpp = factory.newPullParser();
			
			/* Prendiamo un inputStream dell'URL indicato */
			in = new URL(System.getProperty("it.raldevex.wimb.bo.elenco_fermate_url", GET_ELENCO_FERMATE_URL)).openConnection().getInputStream();

			/* Utilizziamo l'Xml Parser */
			xpp.setInput(in, "UTF-8");
			
			// These fields hold the record being built between two closing "Table" tags. Latitude
			// and longitude stay 0 when the tag is missing.
			String currentNumeroFermata = null;
			String currentDescrizioneFermata = null;
			String currentUbicazioneFermata = null;
			double currentLatitudineFermata = 0;
			double currentLongitudineFermata = 0;

			// Each flag is raised by its start tag and lowered by the first TEXT event that
			// follows. Only that text is assigned to the field.
			boolean 
					isNumeroFermataTag = false,
					isDescrizioneFermataTag = false,
					isLatitudineFermataTag = false,
					isLongitudineFermataTag = false,
					isUbicazioneFermataTag = false;
			
			/* Parsing */
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if(eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT) 
				{			
					if(eventType == XmlPullParser.START_TAG)
					{
						String startTagName = xpp.getName();
						
						if(startTagName.equals("Table"))
						{
						}
						
						if(startTagName.equals("codice"))
							isNumeroFermataTag = true;
						
						if(startTagName.equals("denominazione"))
							isDescrizioneFermataTag = true;
						
						if(startTagName.equals("ubicazione"))
							isUbicazioneFermataTag = true;
						
						if(startTagName.equals("latitudine"))
							isLatitudineFermataTag = true;
						
						if(startTagName.equals("longitudine"))
							isLongitudineFermataTag = true;
					}
					else
					{
						if(eventType == XmlPullParser.END_TAG)
						{
							String endTagName = xpp.getName();
							
							if(endTagName.equals("Table"))
							{
								/* Fine della fermata: la aggiungiamo all'elenco */
								Fermata f = new Fermata(currentNumeroFermata, currentDescrizioneFermata, currentUbicazioneFermata, currentLatitudineFermata, currentLongitudineFermata);
								// The map is keyed by the stop code, so a later record with the
								// same code replaces the earlier one. A record with no "codice"
								// tag is stored under a null key.
								elenco.put(currentNumeroFermata, f);
								
								isNumeroFermataTag = false;
								isDescrizioneFermataTag = false;
								
								// The fields are reset so that a record missing a tag gets null or
								// 0 rather than the previous stop's value.
								currentNumeroFermata = null;
								currentDescrizioneFermata = null;
								currentUbicazioneFermata = null;
								currentLatitudineFermata = 0;
								currentLongitudineFermata = 0;
							}
						}
						else
						{
							if(eventType == XmlPullParser.TEXT) 
							{
								String text = xpp.getText();
								
								if(isNumeroFermataTag)
								{
									currentNumeroFermata = text;
									
									isNumeroFermataTag = false;
								}
								
								if(isDescrizioneFermataTag)
								{
									currentDescrizioneFermata = text;
									
									isDescrizioneFermataTag = false;
								}
								
								if(isUbicazioneFermataTag)
								{
									currentUbicazioneFermata = text;
									
									isUbicazioneFermataTag = false;
								}
								
								if(isLatitudineFermataTag)
								{
									currentLatitudineFermata =  Utils.tryParseDouble(text, 0);
									
									isLatitudineFermataTag = false;
								}
								
								if(isLongitudineFermataTag)
								{
									currentLongitudineFermata =  Utils.tryParseDouble(text, 0);
									
									isLongitudineFermataTag = false;
								}
							}
						}
					}
				}
				eventType = xpp.next();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();		
			// On any exception, the partial map is dropped, so the listener receives either the
			// complete list or null.
			elenco = null;
		}
		finally
		{
			// The stream is closed whether parsing succeeded or failed. A failure while closing is
			// only printed and does not change the returned result.
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			in = null;
		}
		return elenco;
	}

	@Override
	protected void onPostExecute(HashMap<String, Fermata> result)
	{
		super.onPostExecute(result);

		// This is called on the UI thread once doInBackground returns. The result may be null, and
		// the listener must handle that.
		listener.processResult(result);
	}

}
