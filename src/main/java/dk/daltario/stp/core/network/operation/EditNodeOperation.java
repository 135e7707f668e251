/*
 * Sends an edit-node request and reports the outcome as one bus event. execute casts to
 * EditRequest, builds optional file parts, logs every outgoing field under the EDIT_REQUEST tag,
 * then calls editNode; the callback posts a "-2" fail event on transport errors or hands the JSON
 * to ProcessData, which parses it in the background and posts a success or fail event from
 * onPostExecute. No local data is changed and no meek check applies.
 */
package dk.daltario.stp.core.network.operation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.event.BaseEvent;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.EditRequest;
import dk.daltario.stp.core.network.request.RequestInterface;
import dk.daltario.stp.core.network.response.GeneralBaseResponse;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * To Edit node.
 *
 */
public class EditNodeOperation extends Operation {

    /**
     * Sends the edit request for a node.
     *
     * @param request
     * @param bundle
     */
    @Override
    public void execute(BaseRequest request, Bundle bundle) {
        super.execute(request, bundle);

        // Precondition: request must be an EditRequest, or the cast throws before anything is sent
        // or logged.
        final EditRequest editRequest = ((EditRequest) request);

        // Adapter looked up by the request's URL; the RequestInterface proxy is rebuilt on every
        // call.
        RequestInterface requestInterface = NetworkConfig.getAdapter(editRequest.getUrl()).create(RequestInterface.class);

        // Each file part stays null unless its path is non-null and non-empty, so the edit may
        // carry no files at all.
        TypedFile photo = null;
        TypedFile video = null;
        TypedFile videoPreview = null;

        if (!TextUtils.isEmpty(editRequest.getPhoto())) {
            // Photo and preview are labelled image/png and the video video/mp4 regardless of file
            // content.
            photo = new TypedFile("image/png", new File(editRequest.getPhoto()));
        }

        if (!TextUtils.isEmpty(editRequest.getVideo())) {
            video = new TypedFile("video/mp4", new File(editRequest.getVideo()));
        }

        if (!TextUtils.isEmpty(editRequest.getVideoPreview())) {
            videoPreview = new TypedFile("image/png", new File(editRequest.getVideoPreview()));
        }

        // Logging runs before the call, so the fields are printed even if the request later fails.
        printRequestLog(editRequest, photo, video, videoPreview);

        // Targets the node by getId as a string; flags become "1"/"0", for example isImportance
        // false sends "0", and absent dates are sent as null rather than formatted.
        requestInterface.editNode(editRequest.getType(),
                String.valueOf(editRequest.getId()),
                editRequest.getName(),
                editRequest.getFldName(),
                editRequest.getFldTitle(),
                editRequest.isHide() ? "1" : "0",
                editRequest.getFldText(),
                editRequest.getStartDate() == null ? null : editRequest.getStartDateAsString(),
                editRequest.getEndDate() == null ? null : editRequest.getEndDateAsString(),
                editRequest.getRepeatedness(),
                String.valueOf(editRequest.getUserId()),
                editRequest.getUserName(),
                editRequest.getNodeType(),
                editRequest.getSubscription() ? "1" : "0",
                editRequest.getIcon(),
                editRequest.getColor(),
                editRequest.isImportance() ? "1" : "0",
                photo,
                editRequest.isAllDay() ? "0" : "1",
                editRequest.isAllDay() ? "0" : "1",
                editRequest.isCommentable() ? "1" : "0",
                video,
                videoPreview,
                new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement jsonElement, Response response) {
                        // Each response gets its own ProcessData, since an AsyncTask instance
                        // executes only once.
                        new ProcessData(editRequest, jsonElement, response).execute();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Transport errors skip parsing and post a fail event with status "-2".
                        BusProvider.getBus().post(createFailEvent(editRequest, "-2",
                                "RetrofitError, at EditNodeOperation"));
                    }
                });
    }

    @Override
    protected EventType getEventType() {
        // Tags this operation as EDIT for the shared Operation logic.
        return EventType.EDIT;
    }

    /**
     * Moves JSON parsing off the callback thread and turns the response into a success or fail
     * event.
     */
    private class ProcessData extends AsyncTask<Void, Void, BaseEvent> {

        private EditRequest request;
        private JsonElement jsonElement;
        private Response response;

        public ProcessData() {
        }

        public ProcessData(EditRequest request, JsonElement jsonElement, Response response) {
            this.request = request;
            this.jsonElement = jsonElement;
            this.response = response;
        }

        @Override
        protected BaseEvent doInBackground(Void... voids) {
            BaseEvent baseEvent = null;

            try {

                // Parses into the class named by NetworkConfig.dataModel; a null jsonElement or
                // malformed JSON throws and lands in the catch.
                GeneralBaseResponse generalBaseResponse = NetworkConfig.gson.fromJson(jsonElement.toString(), (Class<GeneralBaseResponse>) NetworkConfig.dataModel);
                // Only when handleResponse accepts the response is a success event built;
                // otherwise the server's status and message are reported.
                if (handleResponse(generalBaseResponse)) {

                    baseEvent = createSuccessEvent(request);
                } else {
                    baseEvent = createFailEvent(request, generalBaseResponse.getDataResponse().getStatus(), generalBaseResponse.getDataResponse().getMessage());
                }

            } catch (Exception e) {
                //parsing failure
                baseEvent = createFailEvent(request, "-2", "Something wrong, at EditNodeOperation");

            }

            // Each branch assigns baseEvent before it is returned.
            return baseEvent;
        }

        @Override
        protected void onPostExecute(BaseEvent result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so subscribers receive the event there.
            BusProvider.getBus().post(result);
        }
    }

    /**
     * Writes one debug line per field between two separator lines; flags print as "1"/"0" and file
     * parts print their toString.
     */
    private void printRequestLog(EditRequest editRequest, TypedFile photo, TypedFile video, TypedFile videoPreview) {
        String LogTag = "EDIT_REQUEST";
        Log.d(LogTag, "________________________________EDIT_REQUEST________________________________");
        Log.d(LogTag, "URL = " + editRequest.getUrl());
        Log.d(LogTag, "request = " + editRequest.getType());
        Log.d(LogTag, "id = " + String.valueOf(editRequest.getId()));
        Log.d(LogTag, "name = " + editRequest.getName());
        Log.d(LogTag, "fldName = " + editRequest.getFldName());
        Log.d(LogTag, "fldTitle = " + editRequest.getFldTitle());
        Log.d(LogTag, "hide = " + (editRequest.isHide() ? "1" : "0"));
        Log.d(LogTag, "fldText = " + editRequest.getFldText());
        // Absent dates print as null through string concatenation.
        Log.d(LogTag, "fldDate = " + (editRequest.getStartDate() == null ? null : editRequest.getStartDateAsString()));
        Log.d(LogTag, "fldDate1 = " + (editRequest.getEndDate() == null ? null : editRequest.getEndDateAsString()));
        Log.d(LogTag, "fldRepeatedness = " + editRequest.getRepeatedness());
        Log.d(LogTag, "fldUserWeb = " + String.valueOf(editRequest.getUserId()));
        Log.d(LogTag, "fldOwner = " + editRequest.getUserName());
        Log.d(LogTag, "type = " + editRequest.getNodeType());
        Log.d(LogTag, "fldSubscription = " + (editRequest.getSubscription() ? "1" : "0"));
        Log.d(LogTag, "fldIcon = " + editRequest.getIcon());
        Log.d(LogTag, "fldColor = " + editRequest.getColor());
        Log.d(LogTag, "fldImportance = " + (editRequest.isImportance() ? "1" : "0"));
        // A missing part prints the literal text null rather than calling toString on null.
        Log.d(LogTag, "fldImage = " + (photo == null ? "null" : photo.toString()));
        Log.d(LogTag, "fldTime = " + (editRequest.isAllDay() ? "1" : "0"));
        Log.d(LogTag, "fldTime1 = " + (editRequest.isAllDay() ? "1" : "0"));
        Log.d(LogTag, "fldComments = " + (editRequest.isCommentable() ? "1" : "0"));
        Log.d(LogTag, "fldVideo = " + (video == null ? "null" : video.toString()));
        Log.d(LogTag, "fldVideoPreview = " + (videoPreview == null ? "null" : videoPreview.toString()));
        Log.d(LogTag, "____________________________________________________________________________");

    }

}
