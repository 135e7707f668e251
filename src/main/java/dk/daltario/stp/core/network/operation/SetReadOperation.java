/*
 * Sends a mark-read request for a list of node ids on behalf of a user. After the base execute
 * reads the Bundle options, the Retrofit markRead call is made. Both callbacks are empty, so no
 * event is posted, no local data changes and the result is not checked. The SET_READ event type is
 * never used on this path, because no event is built here.
 */
package dk.daltario.stp.core.network.operation;

import android.os.Bundle;

import com.google.gson.JsonElement;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.RequestInterface;
import dk.daltario.stp.core.network.request.SetReadRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetReadOperation extends Operation
{
    @Override
    public void execute(final BaseRequest request, Bundle args)
    {
        super.execute(request, args);

        final SetReadRequest setReadRequest = (SetReadRequest) request;

        RequestInterface requestInterface = NetworkConfig.getAdapter(setReadRequest.getUrl()).create(RequestInterface.class);
        requestInterface.markRead(
                setReadRequest.getType(),
                setReadRequest.getUserId(),
                setReadRequest.getNodeIds(),
                new Callback<JsonElement>() {

                    // Responses and errors are both discarded; callers get no success or fail
                    // event for this request.
                    @Override
                    public void success(JsonElement jsonElement, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                }

        );

    }

    @Override
    protected EventType getEventType() {
        return EventType.SET_READ;
    }

}
