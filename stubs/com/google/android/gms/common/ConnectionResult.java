// Stand-in for Google Play services (not shipped here): only the member that AdManager reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
