package dk.daltario.stp.dialognet.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import dk.daltario.stp.core.network.api.push.StpPushApi;
import dk.daltario.stp.core.network.api.push.request.DeviceConfiguration;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.extensions.concurrency.AsyncJob;

import java.util.concurrent.TimeUnit;

/**
 * Helper class used for register/un-register {@link com.google.android.gms.gcm.GoogleCloudMessaging GCM} from the system.
 */
public final class GcmHelper {

    private static final String TAG = "GcmHelper";
    /**
     * The same id is used for every notification, so each new push replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 12345;
    public static final String NOTIFICATION_ACTION = "dk.daltario.stp.dialognet.gcm.notification";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String REGISTRATION_ID_KEY = "registration_id";
    private static final String APPLICATION_VERSION_KEY = "application_version";

    /**
     * Lazy and unsynchronized, so calls from two threads at the same time could create two
     * instances.
     */
    private static GcmHelper instance;
    private String registrationId;

    private GcmHelper() {
    }

    /**
     * Get singleton instance of GcmHelper.
     *
     * @return Instance of GcmHelper.
     */
    public static GcmHelper getInstance() {
        if (instance == null) {
            instance = new GcmHelper();
        }
        return instance;
    }

    /**
     * Method for register applications on GCM.
     *
     * @param context Context used for getting google play instance and get saved registration id.
     */
    public void registerGCM(Context context) {
        if (checkPlayServices(context)) {
            registrationId = getRegistrationId(context);
            // An empty id means either nothing has been stored or the app version has changed, so
            // a new token is needed.
            if (registrationId.isEmpty()) {
                // In case we don't have a stored registrationid, we register the app at GCM at this point.
                registerInBackground(context);
            } else {
                subscribeDeviceForGCM(context, registrationId);
            }
        } else {
            // TODO Inform the user that we don't have any valid google play instance on the device.
            Log.e(TAG, "No valid Google Play Services found.");
        }
    }

    /**
     * Method used to remove application from GCM.
     *
     * @param context Context used for getting instance and removing saved registration.
     */
    public void unregisterGCM(final Context context) {
        AsyncJob.AsyncJobBuilder<String> unregisterJob = new AsyncJob.AsyncJobBuilder<String>();
        unregisterJob.doInBackground(new AsyncJob.AsyncAction<String>() {
            @Override
            public String doAsync() {
                try {
                    registrationId = getRegistrationId(context);
                    unsubscribeDeviceFromGCM(context, registrationId);
                    // The stored id is read and unsubscribed before the token is deleted, because
                    // the push server needs that id.
                    InstanceID.getInstance(context).deleteToken(registrationId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                } catch (Exception exception) {
                    Log.e(TAG, "Can't register device on google cloud:", exception);
                }
                return "";
            }
        }).doWhenFinished(new AsyncJob.AsyncResultAction<String>() {
            @Override
            public void onResult(String result) {
                // Preferences are cleared even when unsubscribing or deleting the token failed.
                clearRegistrationId(context);
            }
        }).create().start();
    }

    /**
     * Method used for register application on GCM.
     * <p/>
     * After the registration, the method will also register the device on the API, so push service can be used.
     *
     * @param context Context used to get GCM instance and save the registration id to preferences.
     */
    private void registerInBackground(final Context context) {
        AsyncJob.AsyncJobBuilder<String> registerJob = new AsyncJob.AsyncJobBuilder<String>();
        registerJob.doInBackground(new AsyncJob.AsyncAction<String>() {
            @Override
            public String doAsync() {
                try {
                    // Get Gcm instance for this application.
                    InstanceID instanceId = InstanceID.getInstance(context);
                    // Register device and get the registration id for GCM messages for this application.
                    registrationId = instanceId.getToken(AppConfig.getInstance().getSenderId(),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE);

                } catch (Exception exception) {
                    Log.e(TAG, "Can't register device on google cloud:", exception);
                }
                // If getToken throws, this returns the previous field value, which may be null or
                // a stale id, and that value is still stored and subscribed.
                return registrationId;
            }
        }).doWhenFinished(new AsyncJob.AsyncResultAction<String>() {
            @Override
            public void onResult(String result) {
                storeRegistrationId(context, result);

                // Register the device for receiving push services with the API.
                subscribeDeviceForGCM(context, result);
            }
        }).create().start();
    }

    /**
     * Method for check if we have a valid version of google play services.
     * If the problem can be resolved by the user, we display the google play services error dialog.
     *
     * @param context Context used to get instance of google play services.
     * @return True if google play services are available and supported by the device, otherwise false.
     */
    private boolean checkPlayServices(Context context) {
        boolean isValidService = true;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (resultCode == ConnectionResult.SERVICE_MISSING ||
                    resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                    resultCode == ConnectionResult.SERVICE_DISABLED) {
                isValidService = false;
                // The context must be an Activity, otherwise this cast throws ClassCastException.
                Dialog errorDialog = googleAPI.getErrorDialog((Activity) context, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                if (errorDialog != null) {
                    errorDialog.show();
                }
            } else {
                isValidService = false;
                Log.e(TAG, "Device not supported.");
            }
        }
        return isValidService;
    }

    /**
     * Get registrationId which is stored in preferences.
     *
     * @param context Context used to get saved registration id.
     * @return The current register id for the application or an empty string if no id was found for the application.
     */
    private String getRegistrationId(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String regId = preferences.getString(REGISTRATION_ID_KEY, "");
        // The empty branch reassigns "" again, which changes nothing.
        if (regId.isEmpty()) {
            regId = "";
        } else {
            // Check if the application version have changed, since the registration
            // id was registered at Google Cloud.
            int registeredVersion = preferences.getInt(APPLICATION_VERSION_KEY, 0);
            int currentVersion = getApplicationVersion(context);
            if (registeredVersion != currentVersion) {
                regId = "";
            }
        }
        return regId;
    }

    /**
     * Stored registration id and application version into shared preferences.
     *
     * @param context        Context used for saving the registration id.
     * @param registrationId GCM registration id which needs to be saved into preferences.
     */
    private void storeRegistrationId(Context context, String registrationId) {
        final SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The version is stored together with the id so that getRegistrationId can detect an app
        // upgrade.
        int appVersion = getApplicationVersion(context);

        editor.putString(REGISTRATION_ID_KEY, registrationId);
        editor.putInt(APPLICATION_VERSION_KEY, appVersion);
        editor.commit();
    }

    /**
     * Delete registration id from applications preferences.
     *
     * @param context Context used to get access to preferences.
     */
    private void clearRegistrationId(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // This removes every key in the GcmHelper preferences file, not only the registration id.
        editor.clear();
        editor.commit();
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getApplicationVersion(Context context) {
        // The version stays 0 if the package lookup fails, and 0 is also the default read for a
        // missing stored version.
        int appVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return appVersion;
    }

    /**
     * Subscribes the client device for GCM.
     *
     * @param context        Context used to find physical device information's to send the correct configuration to the server.
     * @param registrationId Registration id from google.
     */
    private void subscribeDeviceForGCM(Context context, String registrationId) {

        StpPushApi.Builder builder = new StpPushApi.Builder();
        builder.setEndPoint(AppSettings.getInstance().getPushServiceUrl());
        // 200 seconds is the timeout for calls to the push service.
        builder.seTimeOut(200, TimeUnit.SECONDS);
        StpPushApi pushApi = builder.build();

        pushApi.registerDevice(createDeviceConfiguration(context, registrationId));
    }

    /**
     * Remove client device from GCM.
     *
     * @param context        Context used to find physical device information's to send the correct configuration to the server.
     * @param registrationId Registration id from google.
     */
    private void unsubscribeDeviceFromGCM(Context context, String registrationId) {

        StpPushApi.Builder builder = new StpPushApi.Builder();
        builder.setEndPoint(AppSettings.getInstance().getPushServiceUrl());
        builder.seTimeOut(200, TimeUnit.SECONDS);
        StpPushApi pushApi = builder.build();

        pushApi.unRegisterDevice(createDeviceConfiguration(context, registrationId));
    }

    /**
     * Create device configuration which is used to register device at push server API.
     *
     * @param context        Context used for getting device information's.
     * @param registrationId {@link String} GCM registration id which is valid for this application.
     * @return Instance of {@link DeviceConfiguration} which can be used to request GCM registration.
     */
    private DeviceConfiguration createDeviceConfiguration(Context context, String registrationId) {

        DeviceConfiguration configuration = new DeviceConfiguration();
        configuration.setToken(registrationId);
        configuration.setProjectCode(AppConfig.getInstance().getPushProjectCode());
        // Throws NullPointerException when no user is logged in.
        configuration.setPersonKey(UserManager.getCurrentUser().getId());
        // Produces something like "Samsung SM-G930F", which is manufacturer and model separated by
        // one space.
        configuration.setDevice(Build.MANUFACTURER + " " + Build.MODEL);

        return configuration;
    }
}
