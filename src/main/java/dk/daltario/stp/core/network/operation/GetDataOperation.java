/*
 * Fetches data for a GetDataRequest from the server, then parses and stores it in a background
 * task and reports the outcome on the event bus. The two-argument execute reads the Bundle options
 * through the base class, shows the progress notification and starts the Retrofit getData call. On
 * success a ProcessData task parses the JSON and synchronizes the project DAO. For type "data" it
 * also records the server time for the user's home location, then queues an offline sync. On any
 * failure a fail event is posted instead, and on both paths the notification is removed and the
 * optional callback is told that loading ended.
 */
package dk.daltario.stp.core.network.operation;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.JsonElement;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.BaseEvent;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.GetDataRequest;
import dk.daltario.stp.core.network.request.RequestInterface;
import dk.daltario.stp.core.network.request.SynchronizeOfflineRequest;
import dk.daltario.stp.core.network.response.GeneralBaseResponse;
import dk.daltario.stp.core.utils.Converter;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetDataOperation extends Operation
{
    /**
     * Set only by the three-argument execute; the two-argument execute leaves it untouched, so an
     * instance that is reused keeps whatever callback was stored last.
     */
    private GetDataOperationCallBack listener;

    public interface GetDataOperationCallBack
    {
        public void onDataLoaded();
    }

    public void execute(final BaseRequest request, final Bundle args, final GetDataOperationCallBack listener)
    {
        // Stored before delegating so that both the Retrofit failure path and
        // ProcessData.onPostExecute can reach it later.
        this.listener = listener;
        this.execute(request, args);
    }

    @Override
    public void execute(final BaseRequest request, Bundle args)
    {
        // Must run first: it fills showNotifications and the title and text from args, which the
        // notification call on the next line reads.
        super.execute(request, args);

        sendOperationNotification(GET_DATA_NOTIFICATION_ID);

        // Any BaseRequest that is not a GetDataRequest throws ClassCastException here, before any
        // network call.
        final GetDataRequest getDataRequest = (GetDataRequest) request;

        RequestInterface requestInterface = NetworkConfig.getAdapter(getDataRequest.getUrl()).create(RequestInterface.class);
        requestInterface.getData(getDataRequest.type,
                getDataRequest.getVisitors(),
                getDataRequest.getRootId(),
                getDataRequest.getId(),
                getDataRequest.getUserID(),
                getDataRequest.getTime(),
                getDataRequest.getVisitorsData(),

                new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement jsonElement, Response response)
                    {
                        // Parsing and the database writes are passed to doInBackground rather than
                        // done in this callback; the task later posts the event and calls the
                        // listener.
                        new ProcessData(getDataRequest, jsonElement, response).execute();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Transport errors use code "-2", the same code used for parse or storage
                        // exceptions in ProcessData.
                        BusProvider.getBus().post(createFailEvent(getDataRequest, "-2", "RetrofitError, at GetDataOperation"));
                        removeOperationNotification(GET_DATA_NOTIFICATION_ID);
                        if (listener != null) {
                            listener.onDataLoaded();
                        }
                    }
                });
    }

    @Override
    protected EventType getEventType() {
        return EventType.DATA;
    }

    /**
     * Runs once per successful response: doInBackground builds the event, and onPostExecute posts
     * it, clears the notification and notifies the listener.
     */
    private class ProcessData extends AsyncTask<Void, Void, BaseEvent> {

        private GetDataRequest request;
        private JsonElement jsonElement;
        private Response response;

        public ProcessData() {
        }

        public ProcessData(GetDataRequest request, JsonElement jsonElement, Response response) {
            this.request = request;
            this.jsonElement = jsonElement;
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseEvent doInBackground(Void... voids) {
            BaseEvent baseEvent;
            try {
                // NetworkConfig.dataModel picks the concrete response class, so the shape of
                // getData() depends on that configuration.
                GeneralBaseResponse resp = NetworkConfig.gson.fromJson(jsonElement.toString(), NetworkConfig.dataModel);
                // Read before the status check; getDateFromHeader returns null when the Date
                // header is absent or cannot be parsed.
                Date serverDate = getDateFromHeader(response.getHeaders());
                if (handleResponse(resp)) {
                    // Applies both the received records and the deleted ones in one synchronize
                    // call on the DAO for the configured project entity.
                    NetworkConfig.provider.getStpDatabaseHelper().getStpDao(NetworkConfig.provider.getStpProjectEntity()).synchronize((java.util.List) resp.getData(), resp.getDataDeleted());
                    baseEvent = createSuccessEvent(request);

                    // Only "data" requests update the per-location timestamp; other request types
                    // skip straight to the offline sync.
                    if (request.type.equals("data")) {
                        UserEntity userEntity = UserManager.getCurrentUser();
                        if (userEntity != null) {
                            // Locations are kept as a string array and turned into a key/value map
                            // so that one entry can be replaced; with no stored locations it
                            // starts from an empty map.
                            Map<String, String> map = new HashMap<String, String>();
                            if (userEntity.getLocations() != null) {
                                map = Converter.convertStringArrayToMap(userEntity.getLocations());
                            }
                            String locationName = UserManager.getCurrentHomeLocation();
                            String key = Converter.getUpdateKeyForLocation(UserManager.getCurrentUserID(), locationName);
                            // The value is the server time in milliseconds since the epoch,
                            // written as a decimal string under the key built from the user id and
                            // home location.
                            map.put(key, String.valueOf(serverDate.getTime()));
                            userEntity.setLocations(Converter.convertMapToStringArray(map));
                            UserManager.updateUser(userEntity);
                        }
                    }
                    // Queued only after a successful download and store, never on the fail
                    // branches.
                    NetworkCore.sync(NetworkConfig.application, new SynchronizeOfflineRequest());
                } else {
                    // Server-side rejection: the event carries the server's own status and
                    // message.
                    baseEvent = createFailEvent(request, resp.getDataResponse().getStatus(), resp.getDataResponse().getMessage());
                }
            } catch (Exception e) {
                // Any exception in parsing, storing or the timestamp update turns the whole result
                // into a "-2" fail event, even if synchronize already ran.
                baseEvent = createFailEvent(request, "-2", "Something wrong, at GetDataOperation");
            }
            return baseEvent;
        }

        @Override
        protected void onPostExecute(BaseEvent baseEvent) {
            super.onPostExecute(baseEvent);

            // AsyncTask runs onPostExecute on the main thread, so the event is posted from there.
            BusProvider.getBus().post(baseEvent);
            removeOperationNotification(GET_DATA_NOTIFICATION_ID);

            if (listener != null) {
                listener.onDataLoaded();
            }

        }

    }

}
