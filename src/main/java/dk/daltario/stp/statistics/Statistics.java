/*
 * Holds one process-wide set of identifying values (customer, location, language, device, user,
 * guest flag) that is stamped onto every statistic event. init replaces these values and persists
 * them to Preferences. next reloads them from Preferences when the static field is empty, as after
 * a process restart. It then copies them, with the record's url, url id and event, into a
 * StatisticElement handed to StatisticsService. Calling init before next is expected; otherwise
 * the values come from whatever Preferences holds.
 */
package dk.daltario.stp.statistics;

import android.content.Context;
import android.content.Intent;

import dk.daltario.stp.statistics.data.model.StatisticElement;
import dk.daltario.stp.statistics.data.model.StatisticRecord;
import dk.daltario.stp.statistics.utils.Preferences;

import java.util.Date;

public final class Statistics {

    /**
     * Single shared instance; null until init runs or next loads it lazily.
     */
    private static Statistics statistics;

    private static final String CUSTOMER_KEY = "customer";
    private static final String LOCATION_KEY = "location";
    private static final String LANGUAGE_KEY = "language";
    private static final String DEVICE_ID_KEY = "device_id";
    private static final String USER_ID_KEY = "user_id";
    private static final String GUEST_KEY = "guest";

    private String customer = "";
    private String location = "";
    private String language = "";
    private String deviceId = "";
    private long userId;
    private boolean guest;

    private Statistics(String customer, String location, String language, String deviceId, long userId, boolean guest) {
        this.customer = customer;
        this.location = location;
        this.language = language;
        this.deviceId = deviceId;
        this.userId = userId;
        this.guest = guest;
    }

    /**
     * Replaces the in-memory values first, because saveCredentials reads them from the static
     * field.
     */
    public static void init(Context context, String customerName, String locationName, String language, String deviceId, long userId, boolean guest) {
        statistics = new Statistics(customerName, locationName, language, deviceId, userId, guest);
        saveCredentials(context);
    }

    private static void loadCredentials(Context context) {

        Preferences sharedPref = Preferences.getInstance(context);

        statistics = new Statistics(
                sharedPref.getString(CUSTOMER_KEY),
                sharedPref.getString(LOCATION_KEY),
                sharedPref.getString(LANGUAGE_KEY),
                sharedPref.getString(DEVICE_ID_KEY),
                sharedPref.getLong(USER_ID_KEY),
                sharedPref.getBoolean(GUEST_KEY)
        );
    }

    private static void saveCredentials(Context context) {

        Preferences sharedPref = Preferences.getInstance(context);

        sharedPref.set(CUSTOMER_KEY, statistics.customer);
        sharedPref.set(LOCATION_KEY, statistics.location);
        sharedPref.set(LANGUAGE_KEY, statistics.language);
        sharedPref.set(DEVICE_ID_KEY, statistics.deviceId);
        sharedPref.set(GUEST_KEY, statistics.guest);
        sharedPref.set(USER_ID_KEY, statistics.userId);
    }

    public static void reset(Context context) {
        // Blanks every value and persists the blanks, so later events carry empty strings, user id
        // 0 and guest false.
        Statistics.init(context, "", "", "", "", 0L, false);
    }

    public static void next(Context context, StatisticRecord record) {

        // Restores the values from Preferences when this process has not called init yet.
        if (statistics == null)
            loadCredentials(context);

        // A null record is dropped without starting the service.
        if (statistics == null || record == null)
            return;

        StatisticElement element = new StatisticElement();

        element.setCustomerName(statistics.customer);
        element.setLanguage(statistics.language);
        element.setLocationName(statistics.location);
        // Time of the call as milliseconds since the epoch, stored as a decimal string.
        element.setTimeStamp(String.valueOf(new Date().getTime()));
        element.setDeviceId(statistics.deviceId);
        element.setGuest(statistics.guest);
        element.setUserId(statistics.userId);

        element.setUrl(record.getUrl());
        element.setUrlId(record.getUrlId());
        element.setEvent(record.getEvent());

        Intent intent = new Intent(context, StatisticsService.class);
        // The element travels as a Parcelable extra under this key, which StatisticsService reads
        // back.
        intent.putExtra("StatisticElement", element);
        context.startService(intent);
    }
}
