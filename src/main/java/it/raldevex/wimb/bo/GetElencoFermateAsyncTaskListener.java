package it.raldevex.wimb.bo;

import java.util.HashMap;

/**
 * <P>Interfaccia del listener chiamato da GetElencoFermateAsyncTask al termine del task</P>
 **/
public interface GetElencoFermateAsyncTaskListener
{
	/**
	 * Receives the stops keyed by code, or null when the update failed.
	 */
	abstract void processResult(HashMap<String,Fermata> result);
}
