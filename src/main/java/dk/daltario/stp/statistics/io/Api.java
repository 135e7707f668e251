/*
 * Uploads statistic elements to the statistics web service as one JSON POST and reports the
 * outcome through a RequestCallback. The list is wrapped so that Gson writes it under a statistic
 * key. The reply is read from its d field as the ids of elements the server could not store. The
 * request runs synchronously on the caller's thread.
 */
package dk.daltario.stp.statistics.io;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import dk.daltario.stp.statistics.data.model.StatisticElement;
import dk.daltario.stp.statistics.utils.External;

import java.util.List;

public final class Api {

    public static final String STATISTIC_URL = "http://statservice.example/AWService.asmx/SetStatistic";

    private static Gson gson = new GsonBuilder().create();

    public static void pushStatistic(Context context, List<StatisticElement> statistic, RequestCallback callback) {

        BodyWrapper wrapper = new BodyWrapper(statistic);
        String requestBody = gson.toJson(wrapper);

        executeRequest(context, requestBody, callback);
    }

    private static void executeRequest(Context context, String requestBody, RequestCallback requestCallback) {

        HttpHelper httpHelper = new HttpHelper();

        // Without a network connection the request is not attempted, and the callback gets
        // NoInternetConnection.
        if (External.isNetworkAvailable(context)) {

            String response = httpHelper.executePostRequest(STATISTIC_URL, requestBody);

            // A null response is reported as ServerError; with a null callback the outcome is
            // silently dropped.
            if (response == null && requestCallback != null)
                requestCallback.requestFailed(RequestErrorType.ServerError);
            else if (response != null && requestCallback != null) {

                // Decode response
                ResponseWrapper responseWrapper = gson.fromJson(response, ResponseWrapper.class);

                // failedElements is null when the reply has no d field.
                requestCallback.requestSuccess(responseWrapper.failedElements);
            }
        } else {
            if (requestCallback != null) {
                requestCallback.requestFailed(RequestErrorType.NoInternetConnection);
            }
        }
    }

    private static class BodyWrapper {

        public BodyWrapper() {

        }

        public BodyWrapper(List<StatisticElement> statisticElements) {
            this.statisticElements = statisticElements;
        }

        @SerializedName("statistic")
        List<StatisticElement> statisticElements;
    }

    private static class ResponseWrapper {

        /**
         * Gson can use this no-argument constructor when decoding a reply.
         */
        public ResponseWrapper() {

        }

        public ResponseWrapper(List<String> failedElements) {
            this.failedElements = failedElements;
        }

        @SerializedName("d")
        List<String> failedElements;
    }
}
