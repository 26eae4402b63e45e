package it.raldevex.wimb.bo;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * <p>Task di prelievo dei prossimi arrivi a una fermata (Chiamate sincrone a TPER)</p>
 */
public class GetNextArrivalsAsyncTask extends AsyncTask<String, Integer, String>
{
	/** Costanti di classe */
	private static final String
		TAG = "GetNextArrivalsAsyncTask",
		ERROR_MESSAGE = "Errore di accesso ai servizi TPER HelloBus",
		TPER_POST_URL = "https://hellobuswsweb.tper.it/web-services/hello-bus.asmx",
		TAG_HELLO_BUS_RESULT_OPEN = "<QueryHellobusResult>",
		TAG_HELLO_BUS_RESULT_CLOSE = "</QueryHellobusResult>";

	/** Listener */
	GetNextArrivalsAsyncTaskListener listener;

	/** Stringa vuota di richiesta riempita con la funzione String.format() */
	String tperRequest;

	/**
	 * <p>Costruttore con parametri</p>
	 * @param listener Listener chiamato al termine del task
	 * @param tperRequest Stringa di richiesta a TPER
	 * @throws IllegalArgumentException No listener o query nulla
	 */
	public GetNextArrivalsAsyncTask(String tperRequest, GetNextArrivalsAsyncTaskListener listener)
	{
		// Both arguments are checked up front so the task never formats a null template or calls a
		// null listener.
		if (listener == null)
			throw new IllegalArgumentException(TAG + " constructor, null listener");
		if(tperRequest == null)
			throw new IllegalArgumentException(TAG + " constructor, null tperRequest");

		this.listener = listener;
		// A String.format template; getNextArrivals fills it with the stop number first, then the
		// line number.
		this.tperRequest = tperRequest;
	}

	/**
	 * The result is never null: a missing stop number or any failure yields ERROR_MESSAGE.
	 */
	@Override
	protected String doInBackground(String... args)
	{
		/* Inizializziamo a "errore di accesso TPER" il risultato */
		String result = ERROR_MESSAGE;
		
		/* Validazione argomento */
		if (args == null || args.length == 0 || Utils.isNullOrEmpty(args[0]))
		{
			/* Nessun argomento valido: resta il messaggio di errore */
		}
		else
		{
			/* Prendiamo il parametro */
			String sNumeroFermata = args[0];

			// An empty string, not null, fills the line slot of the template when no line is
			// given.
			String sNumeroLinea = "";

			/* Argomento linea opzionale */
			if(args.length == 2 && !Utils.isNullOrEmpty(args[1]))
			{
				// The line is read only when exactly two arguments are passed; with more, it is
				// ignored.
				sNumeroLinea = args[1];
			}

			/* Prelievo */
			result = getNextArrivals(sNumeroFermata, sNumeroLinea);
		}

		/* Ritorna il risultato */
		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		listener.processResult(result);
	}
	
	/**
	 * <p>Interroga il servizio e smista la richiesta</p>
	 * 
	 * @param fermata Numero fermata
	 * @param linea (Opzionale) numero della linea su cui cercare gli arrivi
	 * @return Stringa formattata con i risultati da passare all'activity per la visualizzazione
	 */
	private String getNextArrivals(String fermata, String linea)
	{
		String s;
		
		try 
		{	
			String 
					xmlSoapRequest = getSoapRequest(fermata, linea),
					response = getResponseByXML(System.getProperty("it.raldevex.wimb.bo.hellobus_url", TPER_POST_URL), xmlSoapRequest);
			
			// Inizio del contenuto dopo il tag di apertura ("<QueryHellobusResult>")
			int start = response.indexOf(TAG_HELLO_BUS_RESULT_OPEN);
			start += TAG_HELLO_BUS_RESULT_OPEN.length();
			// Posizione del tag di chiusura ("</QueryHellobusResult>")
			int end = response.indexOf(TAG_HELLO_BUS_RESULT_CLOSE);

			if(start != -1 && end!= -1)
			{
				// Sottostringa relativa ai prossimi arrivi
				s = response.substring(start, end);

				/* Filtri per TPER HelloBus */
				String[] filters = {"TperHellobus: ", "HellobusHelp: ", "NULL", "DI *"};

				// Filters are applied literally and in order, so "DI *" matches an asterisk rather
				// than acting as a pattern. With the replacement below, "TperHellobus: 27 15:40,
				// 14 15:45" becomes "27 15:40\n14 15:45".
				for(String f : filters)
					s = s.replace(f, "");
				
				/* Formattiamo la stringa a capo per riga */
				s = s.replace(", ", "\n");
				
				/* Verifica errore */
				String nonGestita = "NON GESTITA";
				int nonGestitaStart = s.indexOf(nonGestita);
				
				if(nonGestitaStart >= 0)
				{
					// When the service answers NON GESTITA, the text after that phrase is dropped;
					// "X NON GESTITA Y" becomes "X NON GESTITA".
					s = s.substring(0, nonGestitaStart + nonGestita.length());
				}
			}
			else
			{
				/* Errore di accesso TPER */
				s = ERROR_MESSAGE;
			}
		} 
		catch (Exception e) 
		{
			// Any exception, a non-200 status included, ends as ERROR_MESSAGE, so the listener
			// always gets text it can display.
			e.printStackTrace();
			/* Errore di accesso TPER */
			s = ERROR_MESSAGE;
		}
		return s;
	}
	
	/**
	 * <p>Metodo Helper, riempe la stringa di query predefinita</p>
	 * 
	 * @param replaces Parametri da inserire nella stringa
	 * @return La stringa di richiesta per TPER
	 * @throws Exception 
	 */
	private String getSoapRequest(Object... replaces) throws Exception
	{
		// A template with more placeholders than the two values, or a conversion that does not
		// accept a String such as %d, throws here and ends as ERROR_MESSAGE. Extra values are
		// ignored.
		/* Inserisci i parametri nella Stringa */
		return String.format(tperRequest, replaces);
	}
	
	/**
	 * <p>Esegue una richiesta al servizio TPER</p>
	 * 
	 * @param URL Web Service URL 
	 * @param myXML Richiesta
	 * @return Web Service response
	 * @throws Exception
	 */
	public String getResponseByXML(String URL, String myXML) throws Exception 
	{
		AndroidHttpClient httpclient = null;
		
		try 
		{
			StringEntity se = new StringEntity(myXML, "UTF-8");
	        
			httpclient = AndroidHttpClient.newInstance("");
	        HttpParams httpParameters = httpclient.getParams();
	        // Set the timeout in milliseconds until a connection is established.
	        // The default value is zero, that means the timeout is not used.
	        int timeoutConnection = 10000;			// 10 secondi
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        
	        // Set the default socket timeout in milliseconds which is the timeout for waiting for data.
	        int timeoutSocket = 10000;				// 10 secondi
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        
	        HttpPost httppost = new HttpPost(URL);
	        httppost.setHeader("Content-Type", "text/xml; charset=utf-8");  
	        // The SOAPAction header selects the QueryHellobus operation; the Content-Type charset
	        // matches the UTF-8 encoding of the entity.
	        httppost.addHeader("SOAPAction", "https://hellobuswsweb.tper.it/web-services/hellobus.asmx/QueryHellobus");
	                
	        // Set the string entity as the content of the httppost
	        // request
	        httppost.setEntity(se);
	        
	        // Execute the HTTP Post request
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity responseEntity = null;
	        
	        int statusCode = response.getStatusLine().getStatusCode();

	        if(statusCode == HttpStatus.SC_OK)
	        {
	        	responseEntity = response.getEntity();

		        InputStream is = responseEntity.getContent();	                        
		        String sResponse = Utils.convertInputStreamToStringUTF8(is);
		        
		        // Closed before returning on success. Every failure path closes it in the catch,
		        // so each call releases its client.
		        httpclient.close();
		        return sResponse; 
	        }
	        else
	        {
	        	// A non-200 status becomes an exception so the caller reports the generic error.
	        	throw new Exception("HttpStatus != SC_OK, found: " + statusCode);
	        }
	        
	    } 
	    catch (Exception e) 
	    {
	    	if(httpclient != null)
	    	{
	    		httpclient.close();
	    	}
	        // The original exception is rethrown after cleanup.
	        throw e;
	    }
	}
}
