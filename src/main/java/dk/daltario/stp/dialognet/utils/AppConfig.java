/*
 * Reads the app's fixed configuration once from its resources: server and push addresses, API
 * versions, storage and database names, push ids and feature flags. A single shared instance is
 * built on the first getInstance call, and it pulls every value from the application instance's
 * resources. After that the getters only return the cached values, and nothing changes them. The
 * anonymous user id is a static constant that needs no instance.
 */
package dk.daltario.stp.dialognet.utils;

import android.content.SharedPreferences;
import android.content.res.Resources;

import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;

public class AppConfig {

    private SharedPreferences appConfigPreferences;

    /**
     * Set on the first getInstance call and then returned for the rest of the process.
     */
    private static AppConfig sInstance;

    private String mProductionUrl;                      // Main server url
    private String mDevelopmentUrl;                     // Test server url
    private String mPushServiceUrl;                     // Push service url
    private String mProductionApiVersion;               // Production API version
    private String mDevelopmentApiVersion;              // Development API version
    private String mStorageDirectory;                   // Storage directory
    private String mFileNamePrefix;                     // File naming prefix
    private String mGsmBroadcastAction;                 // Gcm broadcast action notification
    private String mDatabaseName;                       // Database name property
    private int mDatabaseVersionNumber;                 // Database version number
    private String mStatisticClientCode;                // Statistic Client code
    private String mStpApiVersion;                      // STP API version
    private String mSenderId;                           // Push sender id
    private String mPushProjectCode;                    // Project code to get push notification messages
    private boolean mIsVisitorApp;                      // Property: is this app for visitors

    private boolean mIsPortraitOnlyOrientation;         // Property: is this app should be orientated as portrait only

    private String mDefaultMicrositeUrl;                // Default microsite url

    private boolean mEnablePushNotifications;

    // Special userId to indicate that this user is anonymous visitor.
    private final static long mAnonymousUserId = -9;

    public static AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    /**
     * Uses the application's resources rather than a caller's Context, and reads them only once,
     * so values that depend on configuration, such as the locale, stay as they were at first use.
     */
    private AppConfig() {
        Resources res = DialogNetApplication.getInstance().getResources();

        mProductionUrl = res.getString(R.string.production_server_url);
        mDevelopmentUrl = res.getString(R.string.development_server_url);

        mPushServiceUrl = res.getString(R.string.push_service_url);
        mProductionApiVersion = res.getString(R.string.production_api_version);
        mDevelopmentApiVersion = res.getString(R.string.development_api_version);

        mStorageDirectory = res.getString(R.string.storage_directory);
        mFileNamePrefix = res.getString(R.string.filename_prefix);

        mGsmBroadcastAction = res.getString(R.string.gcm_broadcast_action);

        mDatabaseName = res.getString(R.string.database_name);
        // The version number comes from an integer resource, not a string.
        mDatabaseVersionNumber = res.getInteger(R.integer.database_version);

        mStatisticClientCode = res.getString(R.string.statistics_client_code);

        mStpApiVersion = res.getString(R.string.stp_api_version);

        mSenderId = res.getString(R.string.sender_id);

        mPushProjectCode = res.getString(R.string.push_project_code);

        // Both flags come from boolean resources and, like the strings, are fixed at first use.
        mIsVisitorApp = res.getBoolean(R.bool.is_visitor_app);
        mIsPortraitOnlyOrientation = res.getBoolean(R.bool.portrait_only);

        mDefaultMicrositeUrl = res.getString(R.string.default_visitors_microsite_url);

        mEnablePushNotifications = res.getBoolean(R.bool.enable_push_notifications);
    }

    public String getStorageDirectory() {
        return mStorageDirectory;
    }

    public String getFileNamePrefix() {
        return mFileNamePrefix;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public String getGsmBroadcastAction() {
        return mGsmBroadcastAction;
    }

    public int getDatabaseVersionNumber() {
        return mDatabaseVersionNumber;
    }

    public String getStatisticClientCode() {
        return mStatisticClientCode;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public String getPushProjectCode() {
        return mPushProjectCode;
    }

    public boolean isVisitorApp() {
        return mIsVisitorApp;
    }

    public boolean isPortraitOnlyOrientation() {return mIsPortraitOnlyOrientation;}

    /**
     * Static, so callers can read the anonymous id without building the instance or touching
     * resources.
     */
    public static long getAnonymousUserId() {
        return mAnonymousUserId;
    }

    public boolean isPushNotificationsEnabled() {
        return mEnablePushNotifications;
    }

    /**
     * Picks the home document type from the visitor flag: "docHomeVisitors" for the visitor build,
     * "docHome" otherwise.
     */
    public String getHomeDocType() {
        return this.mIsVisitorApp ? "docHomeVisitors" : "docHome";
    }

    /**
     * Read from the default_visitors_microsite_url resource, whichever way the visitor flag is
     * set.
     */
    public String getDefaultMicrositeUrl() { return mDefaultMicrositeUrl;}
}
