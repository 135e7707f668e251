// Stand-in for InstanceID of Google Play services (play-services-iid), which no registry here serves.
// No Google server is asked: the token is made from the arguments, so the app can go on to post it
// to its own push server.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {

    private static final InstanceID INSTANCE = new InstanceID();

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return scope + ":" + authorizedEntity;
    }

    /**
     * Does nothing here; no token is revoked.
     */
    public void deleteToken(String authorizedEntity, String scope) throws IOException {
    }
}
