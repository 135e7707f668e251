/*
 * Static entry point that wraps each network request in an Intent for DataService and starts that
 * service. Every public method passes the request and a Bundle of extra parameters (an empty
 * Bundle when the caller gives none) through getService. All the work therefore happens later on
 * the service's worker thread, and these methods return at once with no result. init stores the
 * NetworkConfig and calls its init; the request methods never read config.
 */
package dk.daltario.stp.core.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.CreateRequest;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.core.network.request.EditRequest;
import dk.daltario.stp.core.network.request.GetDataRequest;
import dk.daltario.stp.core.network.request.LoginRequest;
import dk.daltario.stp.core.network.request.SetReadRequest;
import dk.daltario.stp.core.network.request.SynchronizeOfflineRequest;
import dk.daltario.stp.core.network.request.UsersRequest;

public class NetworkCore {
    private static NetworkConfig config;

    /**
     * Must be called before getConfig returns anything but null.
     */
    public static void init(NetworkConfig initConfig) {
        config = initConfig;
        config.init();
    }

    public static NetworkConfig getConfig() {
        return config;
    }

    public static void login(Context context, LoginRequest request) {
        Intent intent = getService(context, request, new Bundle());
        context.startService(intent);
    }

    public static void getUsersData(Context context, UsersRequest request) {
        Intent intent = getService(context, request, new Bundle());
        context.startService(intent);
    }

    /**
     * Sends a default request built with the no-argument constructor.
     */
    public static void getData(Context context) {
        getData(context, new GetDataRequest());
    }

    public static void getData(Context context, GetDataRequest request) {
        getData(context, request, new Bundle());
    }

    public static void getData(Context context, GetDataRequest request, Bundle param) {
        Intent intent = getService(context, request, param);
        context.startService(intent);
    }

    public static void create(Context context, CreateRequest request) {
        create(context, request, new Bundle());
    }

    public static void create(Context context, CreateRequest request, Bundle param) {
        Intent intent = getService(context, request, param);
        context.startService(intent);
    }

    public static void edit(Context context, EditRequest request) {
        edit(context, request, new Bundle());
    }

    public static void edit(Context context, EditRequest request, Bundle param) {
        Intent intent = getService(context, request, param);
        context.startService(intent);
    }

    public static void delete(Context context, DeleteRequest request) {
        delete(context, request, new Bundle());
    }

    public static void delete(Context context, DeleteRequest request, Bundle param) {
        Intent intent = getService(context, request, param);
        context.startService(intent);
    }

    public static void sync(Context context, SynchronizeOfflineRequest request) {
        Intent intent = getService(context, request, new Bundle());
        context.startService(intent);
    }

    public static void markRead(Context context, SetReadRequest readRequest) {
        Intent intent = getService(context, readRequest, new Bundle());
        context.startService(intent);
    }

    /**
     * The request goes in as a Serializable extra, since DataService reads it back with
     * getSerializableExtra. The keys "OBJECT" and "PARAMS" must match the ones onHandleIntent
     * reads.
     */
    private static Intent getService(Context context, BaseRequest request, Bundle param) {
        // Explicit intent aimed at DataService, which must be declared in the app manifest for
        // startService to reach it.
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("OBJECT", request);
        intent.putExtra("PARAMS", param);

        return intent;
    }
}
