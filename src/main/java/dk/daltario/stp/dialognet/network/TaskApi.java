/*
 * Sends task, template and user requests to the task planner server through Retrofit and reports
 * each outcome on the event bus instead of returning it. One static RestAdapter backs every public
 * method; it is built once when the class loads, from the shared Gson, an OkHttp client and a
 * header interceptor. Each method creates the TaskApiRequest proxy, maps a Task or Criteria onto
 * its parameters and passes an asynchronous Callback. A reply whose status is "1" is posted as the
 * typed response object. Any other status, or a transport or conversion error, is posted as a
 * FailEvent tagged with the kind of data.
 */
package dk.daltario.stp.dialognet.network;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import dk.daltario.stp.core.network.annotation.AnnotationExclusionStrategy;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.FailEvent;
import dk.daltario.stp.core.network.parser.DateDeserializer;
import dk.daltario.stp.dialognet.data.entity.Template;
import dk.daltario.stp.dialognet.data.process.io.FrequencyDeserializer;
import dk.daltario.stp.dialognet.data.process.io.FrequencySerializer;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.taskplanner.TaskPlannerConfiguration;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.extension.Frequency;
import dk.daltario.stp.taskplanner.data.entity.extension.RecurrentRule;
import dk.daltario.stp.taskplanner.data.process.extension.Criteria;
import dk.daltario.stp.taskplanner.error.TaskPlannerException;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

public class TaskApi {

    private static final String TAG = "TaskApi";

    /**
     * Must stay above restAdapter: static fields initialise in source order, and the adapter's
     * GsonConverter reads this field, so moving it lower would hand the converter a null Gson.
     * Date and Frequency use the adapters registered here, and fields matched by
     * AnnotationExclusionStrategy are skipped. The field is public, so other code can reuse the
     * same configuration.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .registerTypeAdapter(Frequency.class, new FrequencySerializer())
            .registerTypeAdapter(Frequency.class, new FrequencyDeserializer())
            .setExclusionStrategies(new AnnotationExclusionStrategy())
            .create();

    /**
     * Built once at class load, so the endpoint stays fixed for the life of the process. If the
     * configuration cannot supply a URL, the placeholder string from getTaskPlanerApiUrl becomes
     * the endpoint. Request logging is turned off.
     */
    private static RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(getTaskPlanerApiUrl())
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .setClient(new OkClient(getOkHttpClient()))
            .setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("stp_api_version", AppSettings.getInstance().getApiVersion());
                }
            })
            .setConverter(new GsonConverter(gson))
            .build();

    /**
     * Returns the configured URL, or a fixed non-URL string when TaskPlannerConfiguration throws.
     * The exception is logged at debug level instead of propagating, so the static initialiser
     * that calls this still completes.
     */
    private static String getTaskPlanerApiUrl() {
        String taskPlannerApiUrl = "Cant_get_task_planner_api_URL";
        try {
            taskPlannerApiUrl = TaskPlannerConfiguration.getInstance().getTaskPlannerApiUrl();
        } catch (TaskPlannerException e) {
            Log.d(TAG, "Can't get task planner api URL" + e);
        }
        return taskPlannerApiUrl;
    }

    /**
     * The read, connect and write timeouts are each 100 seconds, so a stalled request can wait
     * that long in a phase before the callback's failure runs.
     */
    private static OkHttpClient getOkHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(100, TimeUnit.SECONDS);
        client.setConnectTimeout(100, TimeUnit.SECONDS);
        client.setWriteTimeout(100, TimeUnit.SECONDS);
        return client;
    }

    /**
     * Creates or updates a task with a multipart POST. Dates are sent as Unix seconds, e.g. an end
     * date of 1,700,000,000,500 ms becomes 1,700,000,000. The task's start date, end date and
     * status are dereferenced directly, so they must be non-null.
     */
    public static void createEditTask(Task task, String locationId) {
        TaskApiRequest taskApiRequest = restAdapter.create(TaskApiRequest.class);
        // Template is sent only when the template id is positive. The attachment yields one of
        // three states: with a MIME type, the file is uploaded as media and clear_media is false.
        // With an empty MIME type, no file is sent and clear_media is true. With no attachment,
        // media is null and clear_media is false. Retrofit leaves null parts out of the body.
        taskApiRequest.createOrUpdateTaskIfExist(
                locationId, //location_id
                task.getTaskId(), //id
                task.getTaskName(), //name
                task.getTaskDescription(), //fldText
                task.getTaskEmployeeId(), //employee_ids
                task.getTaskResidentId(), //resident_ids
                task.getTaskStartDate().getTime() / 1000, //start_date
                task.getTaskEndDate().getTime() / 1000, //end_date
                task.getTaskStatus().getValue(), //status
                task.getRecurrentRule(), //recurring
                task.getTemplateId() > 0 ? new Template(task.getTemplateId(), task.getHideTemplateIcon()) : null, //template
                task.getAttachment() != null && !TextUtils.isEmpty(task.getAttachment().getMimeType()) ? new TypedFile(task.getAttachment().getMimeType(), new File(task.getAttachment().getPath())) : null,  //media
                task.getAttachment() != null && TextUtils.isEmpty(task.getAttachment().getMimeType()),
                new Callback<GeneralTaskApiResponse>() {
                    @Override
                    public void success(GeneralTaskApiResponse generalTaskApiResponse, Response response) {
                        // Only the exact string "1" counts as success. The response object itself
                        // is posted, so subscribers to GeneralTaskApiResponse receive it. Any
                        // other status yields the same FailEvent as a transport error.
                        if(generalTaskApiResponse.getDataResponse().getStatus().equals("1")){
                            BusProvider.getBus().post(generalTaskApiResponse);
                        } else {
                            BusProvider.getBus().post(new FailEvent("Task", ""));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Covers network errors, non-2xx replies and conversion failures alike.
                        // The error detail is dropped and the event message is empty.
                        BusProvider.getBus().post(new FailEvent("Task", ""));
                    }
                });
    }

    /**
     * Same request as createEditTask, but through the overload that also puts the end date in the
     * URL, e.g. /taskplaner/POST/1700000000. The end date is still sent as the end_date part as
     * well.
     */
    public static void excludeTask(Task task, String locationId) {
        TaskApiRequest taskApiRequest = restAdapter.create(TaskApiRequest.class);
        taskApiRequest.createOrUpdateTaskIfExist(
                String.valueOf(task.getTaskEndDate().getTime() / 1000), //end_date
                locationId, //location_id
                task.getTaskId(), //id
                task.getTaskName(), //name
                task.getTaskDescription(), //fldText
                task.getTaskEmployeeId(), //employee_ids
                task.getTaskResidentId(), //resident_ids
                task.getTaskStartDate().getTime() / 1000, //start_date
                task.getTaskEndDate().getTime() / 1000, //end_date
                task.getTaskStatus().getValue(), //status
                task.getRecurrentRule(), //recurring
                task.getTemplateId() > 0 ? new Template(task.getTemplateId(), task.getHideTemplateIcon()) : null, //template
                task.getAttachment() != null && !TextUtils.isEmpty(task.getAttachment().getMimeType()) ? new TypedFile(task.getAttachment().getMimeType(), new File(task.getAttachment().getPath())) : null,  //media
                task.getAttachment() != null && TextUtils.isEmpty(task.getAttachment().getMimeType()),
                new Callback<GeneralTaskApiResponse>() {
                    @Override
                    public void success(GeneralTaskApiResponse generalTaskApiResponse, Response response) {
                        if(generalTaskApiResponse.getDataResponse().getStatus().equals("1")){
                            // Shares its event types and the "Task" tag with createEditTask,
                            // deleteTask, deleteTaskOccurrence and fetchTasks, so a subscriber
                            // cannot tell from the event alone which call produced it.
                            BusProvider.getBus().post(generalTaskApiResponse);
                        } else {
                            BusProvider.getBus().post(new FailEvent("Task", ""));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        BusProvider.getBus().post(new FailEvent("Task", ""));
                    }
                });
    }

    /**
     * Removes the whole task, e.g. DELETE /taskplaner/DELETE?id=42 for task id 42.
     */
    public static void deleteTask(Task task) {
        TaskApiRequest taskApiRequest = restAdapter.create(TaskApiRequest.class);
        taskApiRequest.deleteTask(
                String.valueOf(task.getTaskId()),
                new Callback<GeneralTaskApiResponse>() {
                    @Override
                    public void success(GeneralTaskApiResponse generalTaskApiResponse, Response response) {
                        if (generalTaskApiResponse.getDataResponse().getStatus().equals("1")) {
                            BusProvider.getBus().post(generalTaskApiResponse);
                        } else {
                            BusProvider.getBus().post(new FailEvent("Task", ""));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        BusProvider.getBus().post(new FailEvent("Task", ""));
                    }
                });
    }

    /**
     * Removes a single occurrence. The task's end date, in Unix seconds, travels as the end_date
     * query parameter next to the id, e.g. ?id=42&end_date=1700000000.
     */
    public static void deleteTaskOccurrence(Task task) {
        TaskApiRequest taskApiRequest = restAdapter.create(TaskApiRequest.class);
        taskApiRequest.deleteTaskOccurrence(
                String.valueOf(task.getTaskId()),
                String.valueOf(task.getTaskEndDate().getTime() / 1000),
                new Callback<GeneralTaskApiResponse>() {
                    @Override
                    public void success(GeneralTaskApiResponse generalTaskApiResponse, Response response) {
                        if (generalTaskApiResponse.getDataResponse().getStatus().equals("1")) {
                            BusProvider.getBus().post(generalTaskApiResponse);
                        } else {
                            BusProvider.getBus().post(new FailEvent("Task", ""));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        BusProvider.getBus().post(new FailEvent("Task", ""));
                    }
                });
    }

    /**
     * Unlike fetchUsers, criteria must be non-null here because it is dereferenced directly. Each
     * entry of its map becomes one query parameter on /taskplaner/GET/{location_id}.
     */
    public static void fetchTasks(String currentLocationId, Criteria criteria) {
        TaskApiRequest taskApiRequest = restAdapter.create(TaskApiRequest.class);
        taskApiRequest.fetchTasks(
                currentLocationId,
                criteria.getCriteriaParametersAsMapString(),
                new Callback<GeneralTaskApiResponse>() {
                    @Override
                    public void success(GeneralTaskApiResponse taskEntityGeneralTaskApiResponse, Response response) {
                        if (taskEntityGeneralTaskApiResponse.getDataResponse().getStatus().equals("1")) {
                            BusProvider.getBus().post(taskEntityGeneralTaskApiResponse);
                        } else {
                            BusProvider.getBus().post(new FailEvent("Task", ""));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        BusProvider.getBus().post(new FailEvent("Task", ""));
                    }
                });
    }

    /**
     * Takes no location or filter. Failures carry the "TaskTemplate" tag, so they can be told
     * apart from task failures.
     */
    public static void fetchTemplates() {
        TaskApiRequest taskApiRequest = restAdapter.create(TaskApiRequest.class);
        taskApiRequest.fetchTemplates(new Callback<GeneralTaskTemplateResponse>() {
            @Override
            public void success(GeneralTaskTemplateResponse generalTaskTemplateResponse, Response response) {
                if (generalTaskTemplateResponse.getDataResponse().getStatus().equals("1")) {
                    BusProvider.getBus().post(generalTaskTemplateResponse);
                } else {
                    BusProvider.getBus().post(new FailEvent("TaskTemplate", ""));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getBus().post(new FailEvent("TaskTemplate", ""));
            }
        });
    }

    public static void fetchUsers(String currentLocationId, Criteria criteria) {
        // Starts from an empty map, so a null criteria sends no query parameters instead of
        // failing.
        Map<String, String> queryMap = new HashMap<>();
        if (criteria != null) {
            queryMap = criteria.getCriteriaParametersAsMapString();
        }
        TaskApiRequest taskApiRequest = restAdapter.create(TaskApiRequest.class);
        taskApiRequest.fetchUsers(
                currentLocationId,
                queryMap,
                new Callback<GeneralTaskUserApiResponse>() {
                    @Override
                    public void success(GeneralTaskUserApiResponse taskUserApiResponse, Response response) {
                        // On success, posts GeneralTaskUserApiResponse. Both failure routes use
                        // the "TaskUser" tag.
                        if (taskUserApiResponse.getDataResponse().getStatus().equals("1")) {
                            BusProvider.getBus().post(taskUserApiResponse);
                        } else {
                            BusProvider.getBus().post(new FailEvent("TaskUser", ""));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        BusProvider.getBus().post(new FailEvent("TaskUser", ""));
                    }
                });
    }

    /**
     * Retrofit service description: each method is asynchronous, returns void and delivers its
     * result to the trailing Callback. In multipart bodies, String parts are sent as text and
     * TypedFile parts as the file. Other values such as lists, longs, booleans, RecurrentRule and
     * Template are written by the adapter's Gson converter.
     */
    private interface TaskApiRequest {

        @Multipart
        @POST("/taskplaner/POST")
        void createOrUpdateTaskIfExist(
                @Part(RequestParameters.LOCATION_ID) String locationId,
                @Part(RequestParameters.ID) long id,
                @Part("name") String name,
                @Part("fldText") String description,
                @Part("employee_ids") List<Long> employeeIds,
                @Part("resident_ids") List<Long> residentIds,
                @Part("start_date") long start_date,
                @Part("end_date") long end_date,
                @Part("status") long status,
                @Part("recurring") RecurrentRule recurring,
                @Part(RequestParameters.TEMPLATE) Template template,
                @Part("media") TypedFile media,
                @Part(RequestParameters.CLEAR_MEDIA) boolean clearMedia,
                Callback<GeneralTaskApiResponse> callback);

        @Multipart
        @POST("/taskplaner/POST/{" + RequestParameters.END_DATE + "}")
        void createOrUpdateTaskIfExist(
                @Path(RequestParameters.END_DATE) String endDatePath,
                @Part(RequestParameters.LOCATION_ID) String locationId,
                @Part(RequestParameters.ID) long id,
                @Part("name") String name,
                @Part("fldText") String description,
                @Part("employee_ids") List<Long> employeeIds,
                @Part("resident_ids") List<Long> residentIds,
                @Part("start_date") long start_date,
                @Part("end_date") long end_date,
                @Part("status") long status,
                @Part("recurring") RecurrentRule recurring,
                @Part(RequestParameters.TEMPLATE) Template template,
                @Part("media") TypedFile media,
                @Part(RequestParameters.CLEAR_MEDIA) boolean clearMedia,
                Callback<GeneralTaskApiResponse> callback);

        @GET("/taskplaner/GetTemplate")
        void fetchTemplates(
                Callback<GeneralTaskTemplateResponse> callback);

        /**
         * The location goes in the path rather than in a query parameter. Criteria entries arrive
         * through the map.
         */
        @GET("/taskplaner/GET/{" + RequestParameters.LOCATION_ID + "}")
        void fetchTasks(
                @Path(RequestParameters.LOCATION_ID) String locationId,
                @QueryMap Map<String, String> all, Callback<GeneralTaskApiResponse> callback);

        @GET("/users/GET/{" + RequestParameters.LOCATION_ID + "}")
        void fetchUsers(
                @Path(RequestParameters.LOCATION_ID) String locationId,
                @QueryMap Map<String, String> all, Callback<GeneralTaskUserApiResponse> callback);

        /**
         * Both delete calls share this URL. Only the presence of the end_date query parameter
         * distinguishes deleting an occurrence from deleting the whole task.
         */
        @DELETE("/taskplaner/DELETE")
        void deleteTask(
                @Query(RequestParameters.ID) String taskId,
                Callback<GeneralTaskApiResponse> callback);

        @DELETE("/taskplaner/DELETE")
        void deleteTaskOccurrence(
                @Query(RequestParameters.ID) String taskId,
                @Query(RequestParameters.END_DATE) String occurrenceDate,
                Callback<GeneralTaskApiResponse> callback);

        /**
         * Sends the ids as one String under the ids query parameter, on the same URL as the other
         * deletes.
         */
        @DELETE("/taskplaner/DELETE")
        void deleteTasks(
                @Query(RequestParameters.IDS) String taskId,
                Callback<GeneralTaskApiResponse> callback);
    }

    public interface RequestParameters {
        String LOCATION_ID = "location_id";
        String ID = "id";
        String END_DATE = "end_date";
        String TEMPLATE = "template";
        String IDS = "ids";
        String CLEAR_MEDIA = "clear_media";
    }
}
