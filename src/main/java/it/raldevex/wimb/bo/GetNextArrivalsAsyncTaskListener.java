package it.raldevex.wimb.bo;

/**
 * *<P>Interfaccia del listener chiamato da GetNextArrivalsAsyncTask al termine del task</P>
 **/

public interface GetNextArrivalsAsyncTaskListener
{
	/**
	 * Receives the formatted arrivals or the generic error message, never null.
	 */
	abstract void processResult(String result);
}
