package dk.daltario.stp.core.network.api.push;

import android.support.v4.util.Pair;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import dk.daltario.stp.core.network.api.push.request.DeviceConfiguration;
import dk.daltario.stp.core.network.api.push.response.PushRegistrationResponse;
import dk.daltario.stp.core.network.api.push.response.PushUnregisterResponse;
import dk.daltario.stp.core.network.event.BusProvider;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * The Push API class use to we can work on onPush notification
 * Register/unRegister a device to server
 */
public class StpPushApi {

    /**
     * Sent as the Content-Type header on both calls, matching the JSON body the Gson converter
     * writes.
     */
    private static final String HEADER = "application/json; charset=utf-8";

    private RestAdapter stpPushApiRestAdapter;

    private StpPushApi(RestAdapter stpPushApiRestAdapter) {
        this.stpPushApiRestAdapter = stpPushApiRestAdapter;
    }

    /**
     * Register Device to a specified server
     *
     * @param deviceConfiguration
     *            client platform Id and device token information
     */
    public void registerDevice(DeviceConfiguration deviceConfiguration) {
        // A fresh proxy is made on every call; the adapter built once in Builder.build carries all
        // the client settings.
        PushApi pushApi = stpPushApiRestAdapter.create(PushApi.class);
        pushApi.registerDevice(HEADER, deviceConfiguration, new Callback<PushRegistrationResponse>() {
            @Override
            public void success(PushRegistrationResponse pushRegistrationResponse, Response response) {
                // A null body is dropped silently, so subscribers never receive a null
                // registration event.
                if (pushRegistrationResponse != null) {
                    BusProvider.getBus().post(pushRegistrationResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure is only logged and nothing goes on the bus, so listeners waiting for a
                // registration response get no signal at all.
                Log.d("PushApi", "Can't register device");
            }
        });
    }

    /**
     * UnRegister Device to a specified server
     *
     * @param deviceConfiguration
     *            client platform Id and device token information
     */
    public void unRegisterDevice(DeviceConfiguration deviceConfiguration) {
        PushApi pushApi = stpPushApiRestAdapter.create(PushApi.class);
        pushApi.unregisterDevice(HEADER, deviceConfiguration, new Callback<PushUnregisterResponse>() {
            @Override
            public void success(PushUnregisterResponse unRegisterResponse, Response response) {
                // Unlike registration there is no null check here, so a null response is handed
                // straight to the bus.
                BusProvider.getBus().post(unRegisterResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                // As with registration, a failure only reaches the log, never the bus.
                Log.e("PushApi", "Can't un subscribe.");
            }
        });
    }

    /**
     * Both setters must be called before build: build dereferences the timeout pair, and the
     * endpoint is passed to the RestAdapter builder.
     */
    public static class Builder {
        private Gson gson;
        private String urlEndPoint;

        private Pair<Integer, TimeUnit> timeUnitPair;

        {
            //use to map json custom object.
            gson = new GsonBuilder().create();
        }

        public Builder setEndPoint(String urlEndPoint) {
            this.urlEndPoint = urlEndPoint;
            return this;
        }

        /**
         * @param value http timeout
         * @param timeUnit unit of the timeout value
         * @return builder
         */
        public Builder seTimeOut(Integer value, TimeUnit timeUnit) {
            // One value and unit serve as both the read and the connect timeout, for example 30
            // seconds for each.
            this.timeUnitPair = new Pair<Integer, TimeUnit>(value, timeUnit);
            return this;
        }

        /*
        *Create OkHttp Client and apply configuration
         */
        private OkHttpClient createOkHttpClient() {
            OkHttpClient okClient = new OkHttpClient();
            // Throws a NullPointerException if seTimeOut was never called, because timeUnitPair is
            // still null.
            okClient.setReadTimeout(timeUnitPair.first, timeUnitPair.second);
            okClient.setConnectTimeout(timeUnitPair.first, timeUnitPair.second);
            return okClient;
        }

        public StpPushApi build() {
            // Nothing is logged, so device tokens stay out of the log.
            RestAdapter stpPushApiRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(urlEndPoint)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient(createOkHttpClient()))
                    .setConverter(new GsonConverter(gson))
                    .build();

            return new StpPushApi(stpPushApiRestAdapter);
        }

    }

}
