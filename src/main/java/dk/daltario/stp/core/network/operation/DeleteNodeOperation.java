/*
 * Sends a delete-node request by type, node id and user id, then reports the outcome as one bus
 * event. A transport failure posts a fail event with status "-2" at once; a response goes to
 * ProcessData, which parses it off the callback thread and posts a success or fail event from
 * onPostExecute. Unlike the create operation, no meek check suppresses the result and no local
 * data is touched.
 */
package dk.daltario.stp.core.network.operation;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.JsonElement;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.event.BaseEvent;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.core.network.request.RequestInterface;
import dk.daltario.stp.core.network.response.GeneralBaseResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * To delete a node.
 *
 */
public class DeleteNodeOperation extends Operation {

    @Override
    public void execute(BaseRequest request, Bundle bundle) {
        super.execute(request, bundle);
        // Precondition: request must be a DeleteRequest, or the cast throws before any call.
        final DeleteRequest deleteRequest = (DeleteRequest) request;

        // Adapter chosen by the request's URL; a new proxy is built on every execute.
        RequestInterface requestInterface = NetworkConfig.getAdapter(deleteRequest.getUrl()).create(RequestInterface.class);

        requestInterface.removeItem(deleteRequest.getType(),
                deleteRequest.getNodeId(),
                deleteRequest.getUserId(),
                new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement o, Response response) {
                        // A new ProcessData per response, as an AsyncTask can execute only once.
                        new ProcessData(deleteRequest, o, response).execute();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // "-2" marks failures with no usable server status, here the transport
                        // error.
                        BusProvider.getBus().post(createFailEvent(deleteRequest, "-2",
                                "Retrofit Error, at DeleteNodeOperation"));
                    }
                });
    }



    @Override
    protected EventType getEventType() {
        // Tags this operation as DELETE for the shared Operation logic.
        return EventType.DELETE;
    }

    //parse the response off the main thread
    private class ProcessData extends AsyncTask<Void, Void, BaseEvent> {

        private DeleteRequest request;
        private JsonElement jsonElement;
        private Response response;

        public ProcessData() {
        }

        public ProcessData(DeleteRequest request, JsonElement jsonElement, Response response) {
            this.request = request;
            this.jsonElement = jsonElement;
            this.response = response;
        }

        @Override
        protected BaseEvent doInBackground(Void... voids) {
            BaseEvent baseEvent = null;

            try {

                // Parses into the configured NetworkConfig.dataModel class; a null body or
                // malformed JSON throws and becomes the "-2" fail event.
                GeneralBaseResponse generalBaseResponse = NetworkConfig.gson.fromJson(jsonElement.toString(), (Class<GeneralBaseResponse>) NetworkConfig.dataModel);
                if (handleResponse(generalBaseResponse)) {

                    baseEvent = createSuccessEvent(request);
                } else {
                    // A rejected delete reports the server's own status and message.
                    baseEvent = createFailEvent(request, generalBaseResponse.getDataResponse().getStatus(), generalBaseResponse.getDataResponse().getMessage());
                }
            } catch (Exception e) {
                //parsing failure
                baseEvent = createFailEvent(request, "-2", "Something wrong, at DeleteNodeOperation");
            }

            return baseEvent;
        }

        @Override
        protected void onPostExecute(BaseEvent result) {
            super.onPostExecute(result);
            // Posted from the main thread, once per response.
            BusProvider.getBus().post(result);
        }

    }

}
