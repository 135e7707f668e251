/*
 * Sends a create-node request and turns the server's answer into one bus event. execute casts to
 * CreateRequest, attaches optional file parts and calls addItem; the callback either posts a fail
 * event or hands the JSON to ProcessData, which parses it in the background, marks the matching
 * local entity processed and posts the result from onPostExecute. When isMeekRequest is set,
 * neither callback posts or parses anything.
 */
package dk.daltario.stp.core.network.operation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.event.BaseEvent;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.CreateRequest;
import dk.daltario.stp.core.network.request.RequestInterface;
import dk.daltario.stp.core.network.response.GeneralBaseResponse;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * To create a node. Handle the casting [request-response]
 *
 */
public class CreateNodeOperation extends Operation {

    @Override
    public void execute(BaseRequest baseRequest, Bundle bundle) {
        super.execute(baseRequest, bundle);

        // Precondition: the request must be a CreateRequest, otherwise the cast throws
        // ClassCastException before any network call.
        final CreateRequest createRequest = ((CreateRequest) baseRequest);

        // The adapter is looked up by the request's own URL, and a fresh RequestInterface proxy is
        // created on each execute.
        RequestInterface requestInterface = NetworkConfig.getAdapter(createRequest.getUrl()).create(RequestInterface.class);
        
        // Each file part stays null unless its path is non-empty; TextUtils.isEmpty treats both
        // null and empty strings as empty.
        TypedFile photo = null;
        TypedFile video = null;
        TypedFile videoPreview = null;

        if (!TextUtils.isEmpty(createRequest.getPhoto())) {
            // Photo and preview are labelled image/png whatever the file holds; the File is not
            // checked for existence here.
            photo = new TypedFile("image/png", new File(createRequest.getPhoto()));
        }

        if (!TextUtils.isEmpty(createRequest.getVideo())) {
            video = new TypedFile("video/mp4", new File(createRequest.getVideo()));
        }

        if (!TextUtils.isEmpty(createRequest.getVideoPreview())) {
            videoPreview = new TypedFile("image/png", new File(createRequest.getVideoPreview()));
        }
        
        // Booleans go as "1"/"0" strings, for example isHide true gives "1"; absent dates go as
        // null instead of being formatted; both all-day slots receive "0" when isAllDay is true
        // and "1" otherwise.
        requestInterface.addItem(createRequest.getType(),
                String.valueOf(createRequest.getParentId()),
                createRequest.getFldExtra() == null ? null: createRequest.getFldExtra(),
                createRequest.getName(),
                createRequest.getFldName(),
                createRequest.getFldTitle(),
                createRequest.isHide() ? "1" : "0",
                createRequest.getFldText(),
                createRequest.getStartDate() == null ? null : createRequest.getStartDateAsString(),
                createRequest.getEndDate() == null ? null : createRequest.getEndDateAsString(),
                createRequest.getRepeatedness(),
                String.valueOf(createRequest.getUserId()),
                createRequest.getUserName(),
                createRequest.getNodeType(),
                createRequest.getSubscription() ? "1" : "0",
                createRequest.getIcon(),
                createRequest.getColor(),
                createRequest.isImportance() ? "1" : "0",
                photo,
                createRequest.isAllDay() ? "0" : "1",
                createRequest.isAllDay() ? "0" : "1",
                createRequest.isCommentable() ? "1" : "0",
                video,
                videoPreview,
                new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement o, Response response) {
                        // A meek request ignores the server's answer, so no parsing, database
                        // update or event happens.
                        if (!isMeekRequest) {
                            new ProcessData(createRequest, o, response).execute();
                        }


                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Transport failures become a fail event with status "-2", the same code
                        // used for parse failures below, unless the request is meek.
                        if (!isMeekRequest) {

                            BusProvider.getBus().post(createFailEvent(createRequest, "-2",
                                    "Retrofit Error, at CreateNodeOperation"));
                        }


                    }
                });
    }

    @Override
    protected EventType getEventType() {
        // Identifies this operation as CREATE to the shared Operation logic.
        return EventType.CREATE;
    }

    /**
     * Background step that turns the raw JSON into a success or fail event; a new one is made per
     * response because an AsyncTask runs only once.
     */
    private class ProcessData extends AsyncTask<Void, Void, BaseEvent> {

        private CreateRequest request;
        private JsonElement jsonElement;
        private Response response;

        public ProcessData() {
        }

        public ProcessData(CreateRequest request, JsonElement jsonElement, Response response) {
            this.request = request;
            this.jsonElement = jsonElement;
            this.response = response;
        }

        @Override
        protected BaseEvent doInBackground(Void... voids) {
            BaseEvent baseEvent = null;

            try {

                // Parses into whatever response class NetworkConfig.dataModel names, read as a
                // GeneralBaseResponse; a null jsonElement throws here and ends in the catch.
                GeneralBaseResponse generalBaseResponse = NetworkConfig.gson.fromJson(jsonElement.toString(), (Class<GeneralBaseResponse>) NetworkConfig.dataModel);
                // handleResponse decides success; otherwise the server's own status and message
                // become the fail event.
                if (handleResponse(generalBaseResponse)) {
                    baseEvent = createSuccessEvent(request);

                    //mark the local entity as processed
                    StpBaseEntity stpBaseEntity = NetworkConfig.provider.getStpDatabaseHelper().getStpDao(NetworkConfig.provider.getStpProjectEntity())
                            .findEntity("fldExtra", request.getFldExtra());

                    // If no entity matches, there is nothing to mark and the accepted server
                    // create is still reported as a success.
                    if (stpBaseEntity != null) {
                        // The local row was found by matching fldExtra to the request's value, and
                        // its state changes only after the server accepted the create.
                        stpBaseEntity.setState("processed");

                        NetworkConfig.provider.getStpDatabaseHelper().getStpDao(NetworkConfig.provider.getStpProjectEntity()).updateEntity(stpBaseEntity);
                    }
                } else {
                    baseEvent = createFailEvent(request, generalBaseResponse.getDataResponse().getStatus(), generalBaseResponse.getDataResponse().getMessage());
                }
            } catch (Exception e) {
                //parsing or database failure
                baseEvent = createFailEvent(request, "-2", "Something wrong, at CreateNodeOperation");
            }

            // A database exception after the success event was built replaces it with the "-2"
            // fail event.
            return baseEvent;
        }

        @Override
        protected void onPostExecute(BaseEvent result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so bus subscribers receive the event there.
            BusProvider.getBus().post(result);
        }
    }
}
