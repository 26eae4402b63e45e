/*
 * Stand-in for Google Play services, which can't be had here (its maps come only as AndroidX
 * builds and need the Play services app): only the members that MapActivity calls.
 */
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with. */
public class Api {
}
