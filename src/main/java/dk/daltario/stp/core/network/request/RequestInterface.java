/*
 * Declares the Retrofit endpoints the app calls and the string keys they use. Every method posts
 * to or gets from the root path of the configured endpoint. The first argument, sent as the
 * request query parameter, tells the server which operation to run; RequestType lists those values
 * and RequestParameters the form, part and query names. Each method returns nothing and delivers
 * the raw JSON response to its Callback, leaving parsing to the caller.
 */
package dk.daltario.stp.core.network.request;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface RequestInterface {
    /**
     * Query key used by getData for its dataType and userWebExtra1 arguments. Inside this
     * interface the bare name TYPE means this constant, requestType, not RequestParameters.TYPE,
     * which is type.
     */
    String TYPE = "requestType";
    /**
     * Query key that carries the operation name on every call; RequestParameters.REQUEST_TYPE
     * holds the same text.
     */
    String REQUEST_TYPE = "request";

    /**
     * Operation names for the request query parameter. CREATE, DELETE, EDIT, SYNCHRONIZE, SET_READ
     * and USERS equal the getType results of the matching request classes.
     */
    interface RequestType {

        String CREATE = "create";
        String DELETE = "delete";
        String EDIT = "edit";
        String VISITOR = "visitor";
        String SYNCHRONIZE = "synchronize";
        String SET_READ = "setread";
        String MEDIA = "media";
        String USERS = "users";
        String LOGIN = "login";
        String HISTORY = "vhistory";
    }

    /**
     * Wire names of the individual values. Several differ from the Java names: the start and end
     * dates travel as fldDate and fldDate1, the owner ID as fldUserWeb and the owner name as
     * fldOwner.
     */
    interface RequestParameters {
        String TOKEN = "token";
        String ROOT = "root";
        String HOME = "home";
        String TYPE = "type";
        String ID = "id";
        String PARENT_ID = "parentId";
        String EXTRA = "fldExtra";
        String REQUEST_TYPE = "request";
        String CONTENT_IDS = "contentIds";
        String NAME = "name";
        String FLD_NAME = "fldName";
        String TITLE = "fldTitle";
        String HIDE = "hide";
        String TEXT = "fldText";
        String START_DATE = "fldDate";
        String END_DATE = "fldDate1";
        String REPEAT_PERIOD = "fldRepeatedness";
        String OWNER_ID = "fldUserWeb";
        String SUBSCRIPTION = "fldSubscription";
        String ICON = "fldIcon";
        String COLOR = "fldColor";
        String CALENDAR_ICON = "fldCalendarIcon";
        String IMPORTANCE = "fldImportance";
        String OWNER_NAME = "fldOwner";
        String DATE_TIME = "dateTime";
        String IMAGE = "fldImage";
        String HIDE_START_DATE = "fldTime";
        String HIDE_END_DATE = "fldTime1";
        String COMMENTS = "fldComments";
        String VIDEO = "fldVideo";
        String VIDEO_PREVIEW_IMAGE = "fldVideoPreview";
        String USER_ID = "userId";
        String PERSON_KEY = "personkey";
        String USERS_IDS = "Ids";
        String USERNAME = "username";
        String PASSWORD = "password";
    }

    /**
     * Form-encoded; the user name is sent under the username field.
     */
    @FormUrlEncoded
    @POST("/")
    void login(@Query(REQUEST_TYPE) String type,
               @Field(RequestParameters.USERNAME) String userName,
               @Field(RequestParameters.PASSWORD) String password, Callback<JsonElement> jsonContainerCallback);

    /**
     * Form-encoded deletion: the node ID goes in the id field and the user's ID in fldUserWeb,
     * matching the two strings DeleteRequest holds.
     */
    @FormUrlEncoded
    @POST("/")
    void removeItem(@Query(REQUEST_TYPE) String type,
                    @Field(RequestParameters.ID) String id,
                    @Field(RequestParameters.OWNER_ID) String ownerID, Callback<JsonElement> callback);

    /**
     * Multipart update in which flags and dates are passed as strings, and the image, video and
     * preview go as file parts. The icon is sent as fldIcon here but as fldCalendarIcon when
     * adding, and the node is addressed by id rather than parentId.
     */
    @Multipart
    @POST("/")
    void editNode(@Query(REQUEST_TYPE) String requestType,
                  @Part(RequestParameters.ID) String id,
                  @Part(RequestParameters.NAME) String name,
                  @Part(RequestParameters.FLD_NAME) String fldName,
                  @Part(RequestParameters.TITLE) String title,
                  @Part(RequestParameters.HIDE) String hide,
                  @Part(RequestParameters.TEXT) String text,
                  @Part(RequestParameters.START_DATE) String startDate,
                  @Part(RequestParameters.END_DATE) String endDate,
                  @Part(RequestParameters.REPEAT_PERIOD) String repeatedness,
                  @Part(RequestParameters.OWNER_ID) String ownerId,
                  @Part(RequestParameters.OWNER_NAME) String ownerName,
                  @Part(RequestParameters.TYPE) String type,
                  @Part(RequestParameters.SUBSCRIPTION) String subscription,
                  @Part(RequestParameters.ICON) String icon,
                  @Part(RequestParameters.COLOR) String color,
                  @Part(RequestParameters.IMPORTANCE) String isImportant,
                  @Part(RequestParameters.IMAGE) TypedFile image,
                  @Part(RequestParameters.HIDE_START_DATE) String startHideDate,
                  @Part(RequestParameters.HIDE_END_DATE) String endHideDate,
                  @Part(RequestParameters.COMMENTS) String isCommentable,
                  @Part(RequestParameters.VIDEO) TypedFile video,
                  @Part(RequestParameters.VIDEO_PREVIEW_IMAGE) TypedFile videoPreview,
                  Callback<JsonElement> callback);

    /**
     * Multipart creation under the node given by parentId, with fldExtra carried alongside the
     * same content fields that editNode sends.
     */
    @Multipart
    @POST("/")
    void addItem(@Query(REQUEST_TYPE) String requestType,
                 @Part(RequestParameters.PARENT_ID) String parentId,
                 @Part(RequestParameters.EXTRA) String extra,
                 @Part(RequestParameters.NAME) String name,
                 @Part(RequestParameters.FLD_NAME) String fldName,
                 @Part(RequestParameters.TITLE) String title,
                 @Part(RequestParameters.HIDE) String hide,
                 @Part(RequestParameters.TEXT) String text,
                 @Part(RequestParameters.START_DATE) String startDate,
                 @Part(RequestParameters.END_DATE) String endDate,
                 @Part(RequestParameters.REPEAT_PERIOD) String repeatedness,
                 @Part(RequestParameters.OWNER_ID) String ownerId,
                 @Part(RequestParameters.OWNER_NAME) String ownerName,
                 @Part(RequestParameters.TYPE) String type,
                 @Part(RequestParameters.SUBSCRIPTION) String subscription,
                 @Part(RequestParameters.CALENDAR_ICON) String calendarIcon,
                 @Part(RequestParameters.COLOR) String color,
                 @Part(RequestParameters.IMPORTANCE) String isImportant,
                 @Part(RequestParameters.IMAGE) TypedFile image,
                 @Part(RequestParameters.HIDE_START_DATE) String startHideDate,
                 @Part(RequestParameters.HIDE_END_DATE) String endHideDate,
                 @Part(RequestParameters.COMMENTS) String isCommentable,
                 @Part(RequestParameters.VIDEO) TypedFile video,
                 @Part(RequestParameters.VIDEO_PREVIEW_IMAGE) TypedFile videoPreview,
                 Callback<JsonElement> callback);

    /**
     * Marks content as read for one user; contentIds is a single string, such as the ID text built
     * by SetReadRequest.
     */
    @Multipart
    @POST("/")
    void markRead(@Query(REQUEST_TYPE) String requestType,
                  @Part(RequestParameters.USER_ID) String userID,
                  @Part(RequestParameters.CONTENT_IDS) String ids,
                  Callback<JsonElement> callback);

    /**
     * All values go in the query string, and Retrofit leaves out query parameters whose value is
     * null, so only the fields a request fills are sent. dataType and userWebExtra1 both use the
     * requestType key, so a call with both set repeats that key.
     */
    @GET("/")
    void getData(@Query(REQUEST_TYPE) String type,
                 @Query(TYPE) String dataType,
                 @Query(RequestParameters.ROOT) String root,
                 @Query(RequestParameters.HOME) String home,
                 @Query(RequestParameters.OWNER_ID) String fldUserWeb,
                 @Query(RequestParameters.DATE_TIME) String dateTime,
                 @Query(TYPE) String userWebExtra1,
                 Callback<JsonElement> callback);

    /**
     * Ids takes a single comma-separated list, the format UsersRequest builds, for example 4, 9.
     */
    @GET("/")
    void getUsersData(@Query(REQUEST_TYPE) String type,
                      @Query(RequestParameters.USERS_IDS) String usersIds,
                      Callback<JsonElement> callback);
}
