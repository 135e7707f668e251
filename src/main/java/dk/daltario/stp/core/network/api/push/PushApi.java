/*
 * Retrofit interface for push registration: both calls target the same device path, send a
 * DeviceConfiguration as the body with a caller-supplied Content-Type header, and return nothing,
 * delivering the parsed response to the Callback instead.
 */
package dk.daltario.stp.core.network.api.push;

import dk.daltario.stp.core.network.annotation.DeleteWithBody;
import dk.daltario.stp.core.network.api.push.request.DeviceConfiguration;
import dk.daltario.stp.core.network.api.push.response.PushRegistrationResponse;
import dk.daltario.stp.core.network.api.push.response.PushUnregisterResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Basic Push PushApi service class
 *
 */
public interface PushApi {

    /**
     * POST to the device path registers the device.
     */
    @POST(PushConfiguration.Path.PUSH_DEVICE)
    void registerDevice(@Header(PushConfiguration.RequestHeader.CONTENT_TYPE) String contentType,
                              @Body DeviceConfiguration deviceConfiguration,
                              Callback<PushRegistrationResponse> callback);

    /**
     * Unregistering reuses the same path and body through the custom DELETE-with-body annotation.
     */
    @DeleteWithBody(PushConfiguration.Path.PUSH_DEVICE)
    void unregisterDevice(@Header(PushConfiguration.RequestHeader.CONTENT_TYPE) String contentType,
                                @Body DeviceConfiguration deviceConfiguration,
                                Callback<PushUnregisterResponse> callback);

}
