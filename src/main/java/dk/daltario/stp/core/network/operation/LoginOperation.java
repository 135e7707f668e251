/*
 * Logs a user in by name and password and makes the returned user the current one. After the base
 * execute reads the Bundle options, the Retrofit login call runs. On a response with status "1" it
 * sets the current user id from the first record and looks up the stored user with that id. It
 * copies that user's locations, favorites and subscriptions onto the new record and saves it with
 * synchronize, then posts a success event. A rejected response posts the server's status and
 * message; exceptions and transport failures post code "0".
 */
package dk.daltario.stp.core.network.operation;

import android.os.Bundle;

import com.google.gson.JsonElement;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.LoginRequest;
import dk.daltario.stp.core.network.request.RequestInterface;
import dk.daltario.stp.core.utils.user.GeneralUserResponse;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginOperation extends Operation
{

    @Override
    public void execute(final BaseRequest request, Bundle args)
    {
        super.execute(request, args);

        // Throws ClassCastException for any other request type, before the call is made.
        final LoginRequest loginRequest = (LoginRequest) request;

        RequestInterface requestInterface = NetworkConfig.getAdapter(loginRequest.getUrl()).create(RequestInterface.class);
        requestInterface.login(loginRequest.getType(),
                loginRequest.getName(),
                loginRequest.getPassword(),

                new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement jsonElement, Response response)
                    {
                        try
                        {

                            GeneralUserResponse resp = NetworkConfig.gson.fromJson(jsonElement.toString(), GeneralUserResponse.class);
                            if(handleResponse(resp))
                            {
                                // Assumes at least one record; an empty data list throws here and
                                // ends in the "0" fail event without changing the stored user.
                                UserManager.setCurrentUserID(((StpBaseEntity) resp.getData().get(0)).getId());

                                // Null on a first login on this device, which the three reSave
                                // helpers treat as nothing to keep.
                                UserEntity oldUser = (UserEntity) NetworkConfig.provider.getStpDatabaseHelper().getStpDao(UserEntity.class).findById(((StpBaseEntity) resp.getData().get(0)).getId());
                                // Done before synchronize so that the record written already
                                // carries the locally held arrays instead of only what the server
                                // sent.
                                reSaveLocations(oldUser, (UserEntity) resp.getData().get(0));
                                reSaveFavorites(oldUser, (UserEntity) resp.getData().get(0));
                                reSaveSubscriptions(oldUser, (UserEntity) resp.getData().get(0));

                                NetworkConfig.provider.
                                        getStpDatabaseHelper().getStpDao(UserEntity.class).
                                        synchronize(resp.getData(), null);

                                BusProvider.getBus().post(createSuccessEvent(loginRequest));
                            }
                            else
                            {
                                BusProvider.getBus().post(createFailEvent(loginRequest, resp.getDataResponse().getStatus(), resp.getDataResponse().getMessage()));
                            }
                        }
                        catch (Exception e)
                        {
                            // Parse and storage errors reuse the transport-failure code and
                            // message, so subscribers cannot tell them apart.
                            BusProvider.getBus().post(createFailEvent(loginRequest, "0", "RetrofitError, at LoginOperation"));
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        BusProvider.getBus().post(createFailEvent(loginRequest, "0", "RetrofitError, at LoginOperation"));
                    }
                }

        );

    }

    @Override
    protected EventType getEventType() {
        return EventType.LOGIN;
    }

    /**
     * When the stored user has locations, they replace whatever the server returned; a missing
     * stored user or null locations leaves the server's value in place.
     */
    private void reSaveLocations(UserEntity oldUser, UserEntity newUser)
    {
        if(oldUser != null && oldUser.getLocations() != null)
        {
            String[] locations = oldUser.getLocations();
            newUser.setLocations(locations);
        }
    }

    /**
     * Same rule as for locations: stored favorites win, otherwise the server's value stays.
     */
    private void reSaveFavorites(UserEntity oldUser, UserEntity newUser)
    {
        if(oldUser != null && oldUser.getFavorites() != null)
        {
            String[] favorites = oldUser.getFavorites();
            newUser.setFavorites(favorites);
        }
    }

    /**
     * Same rule again: stored subscriptions win, otherwise the server's value stays.
     */
    private void reSaveSubscriptions(UserEntity oldUser, UserEntity newUser)
    {
        if(oldUser != null && oldUser.getSubscriptions() != null)
        {
            String[] subscriptions = oldUser.getSubscriptions();
            newUser.setSubscriptions(subscriptions);
        }
    }

}
