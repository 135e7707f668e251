// Stand-in for GoogleCloudMessaging of Google Play services (play-services-gcm), which no registry
// here serves: the scope GcmHelper asks InstanceID tokens for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
