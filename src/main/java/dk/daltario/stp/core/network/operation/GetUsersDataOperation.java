/*
 * Downloads user records for a set of user ids and stores them through the UserEntity DAO. After
 * the base execute reads the Bundle options, a Retrofit getUsersData call is made. Its success
 * callback parses a GeneralUserResponse and accepts it only when handleResponse sees status "1".
 * Then it synchronizes the users and posts a success event. A rejected response posts the server's
 * status and message, while exceptions and transport failures post code "-2". No notification or
 * background task is used; all work runs in the Retrofit callback.
 */
package dk.daltario.stp.core.network.operation;

import android.os.Bundle;

import com.google.gson.JsonElement;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.RequestInterface;
import dk.daltario.stp.core.network.request.UsersRequest;
import dk.daltario.stp.core.utils.user.GeneralUserResponse;
import dk.daltario.stp.core.utils.user.UserEntity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetUsersDataOperation extends Operation
{

    @Override
    public void execute(final BaseRequest request, Bundle args)
    {
        super.execute(request, args);

        // Throws ClassCastException for any other request type, before the call is made.
        final UsersRequest usersRequest = (UsersRequest) request;

        RequestInterface requestInterface = NetworkConfig.getAdapter(usersRequest.getUrl()).create(RequestInterface.class);
        requestInterface.getUsersData(
                usersRequest.getType(),
                usersRequest.getUsersIds(),
                new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement jsonElement, Response response)
                    {
                        try
                        {
                            GeneralUserResponse resp = NetworkConfig.gson.fromJson(jsonElement.toString(), GeneralUserResponse.class);
                            if(handleResponse(resp))
                            {
                                // Passes null as the deleted list, so only the received users are
                                // applied.
                                NetworkConfig.provider.
                                        getStpDatabaseHelper().getStpDao(UserEntity.class).
                                        synchronize(resp.getData(), null);

                                BusProvider.getBus().post(createSuccessEvent(usersRequest));
                            }
                            else
                            {
                                BusProvider.getBus().post(createFailEvent(usersRequest, resp.getDataResponse().getStatus(), resp.getDataResponse().getMessage()));
                            }

                        }
                        catch (Exception e)
                        {
                            // Covers parse errors and DAO failures alike, reported with the same
                            // code and message as a transport failure.
                            BusProvider.getBus().post(createFailEvent(usersRequest, "-2", "Something wrong, at GetUsersDataOperation"));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        BusProvider.getBus().post(createFailEvent(usersRequest, "-2", "Something wrong, at GetUsersDataOperation"));
                    }
                }

        );

    }

    @Override
    protected EventType getEventType() {
        return EventType.USER;
    }

}
