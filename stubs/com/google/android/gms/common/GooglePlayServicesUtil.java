// Stand-in for Google Play services (not shipped here): the stand-in ad SDK beside it is always
// there, so the services always answer available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
