/*
 * Holds process-wide static settings for the networking layer and builds the Retrofit RestAdapter
 * used to call the server. The constructor stores the Application and casts it to StpDataProvider,
 * so it must run before isNetworkAvailable or any reader of provider. The request map, locale,
 * time pattern and response model classes are plain static fields that the host app sets.
 * getAdapter's interceptor reads urlMap on every request, so setRequestMap must be called before
 * any request is sent.
 */
package dk.daltario.stp.core.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import dk.daltario.stp.core.data.StpDataProvider;
import dk.daltario.stp.core.network.annotation.AnnotationExclusionStrategy;
import dk.daltario.stp.core.network.parser.DateDeserializer;
import dk.daltario.stp.core.network.response.GeneralBaseResponse;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class NetworkConfig {
    /**
     * Used for date formatting until setLocale replaces it.
     */
    private static final Locale DEFAULT_LOCALE = new Locale("da", "DK");
    /**
     * The pattern has no zone part, so SimpleDateFormat applies the device's default time zone
     * when parsing or formatting.
     */
    private static final String DEFAULT_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * There is no setter, so getHeaderTimePattern always returns this value.
     */
    private static final String DEFAULT_HEADER_TIME = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
    public static Application application;
    public static StpDataProvider provider;
    /**
     * Shared Gson instance: Date fields are read through DateDeserializer and fields are filtered
     * by AnnotationExclusionStrategy. getAdapter plugs this same instance into its converter.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .setExclusionStrategies(new AnnotationExclusionStrategy())
            .create();
    private static Map<String, String> urlMap;
    private static RestAdapter restAdapter;
    private static String timePattern = DEFAULT_TIME_PATTERN;
    private static String headerTimePattern = DEFAULT_HEADER_TIME;
    public static Class<? extends GeneralBaseResponse> userModel;
    public static Class<? extends GeneralBaseResponse> dataModel;

    private static Locale locale = DEFAULT_LOCALE;
    private static boolean isVisitorApp = false;

    public NetworkConfig(Application application) {
        NetworkConfig.application = application;
        // Throws ClassCastException if the Application does not implement StpDataProvider.
        provider = (StpDataProvider) application;
    }

    public static void setUserModel(Class<? extends GeneralBaseResponse> model) {
        userModel = model;
    }

    public static void setDataModel(Class<? extends GeneralBaseResponse> model) {
        dataModel = model;
    }

    public static void setRequestMap(Map<String, String> requestMap) {
        NetworkConfig.urlMap = requestMap;
    }

    public static Map<String, String> getRequestMap() {
        return urlMap;
    }

    public static void setLocale(Locale l) {
        locale = l;
    }

    public static Locale getLocale() {
        return locale;
    }

    public static void setTimePattern(String pattern) {
        timePattern = pattern;
    }

    public static String getTimePattern() {
        return timePattern;
    }

    public static String getHeaderTimePattern() {
        return headerTimePattern;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or when it exists but is not yet
        // connected. application must already be set by the constructor.
        return activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Empty hook that NetworkCore.init calls after storing this config.
     */
    public void init() {}

    /**
     * Each adapter gets its own client, with read, connect and write timeouts all set to 160
     * seconds.
     */
    private static OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(160, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(160, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(160, TimeUnit.SECONDS);

        return okHttpClient;
    }

    public static RestAdapter getAdapter(String baseUrl) {
        // Builds a new adapter on every call and overwrites the cached restAdapter field; the
        // caller gets the new instance.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(getOkHttpClient()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The same constant is both the header name and the urlMap key for its
                        // value, so urlMap must be set before any request runs or this throws
                        // NullPointerException.
                        request.addHeader(NetworkUtils.STP_API_VERSION, urlMap.get(NetworkUtils.STP_API_VERSION));
                    }
                })
                .setConverter(new GsonConverter(gson))
                .build();

        return restAdapter;
    }

    public static boolean isVisitorApp() {
        return isVisitorApp;
    }

    public static void setIsVisitorApp(boolean visitorApp) {
        isVisitorApp = visitorApp;
    }
}
