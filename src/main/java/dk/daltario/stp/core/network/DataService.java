/*
 * Runs each queued network request in the background and hands it to the operation class that
 * matches its type. IntentService calls onHandleIntent on one worker thread, one intent at a time,
 * so requests started through NetworkCore run one after another in arrival order. Each intent gets
 * a new operation instance, so this class carries no state between requests.
 */
package dk.daltario.stp.core.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import dk.daltario.stp.core.network.operation.CreateNodeOperation;
import dk.daltario.stp.core.network.operation.DeleteNodeOperation;
import dk.daltario.stp.core.network.operation.EditNodeOperation;
import dk.daltario.stp.core.network.operation.GetDataOperation;
import dk.daltario.stp.core.network.operation.GetUsersDataOperation;
import dk.daltario.stp.core.network.operation.LoginOperation;
import dk.daltario.stp.core.network.operation.SetReadOperation;
import dk.daltario.stp.core.network.operation.SynchronizeOfflineOperation;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.CreateRequest;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.core.network.request.EditRequest;
import dk.daltario.stp.core.network.request.GetDataRequest;
import dk.daltario.stp.core.network.request.LoginRequest;
import dk.daltario.stp.core.network.request.SetReadRequest;
import dk.daltario.stp.core.network.request.SynchronizeOfflineRequest;
import dk.daltario.stp.core.network.request.UsersRequest;

public class DataService extends IntentService {
    public DataService() {
        super("DataService");
    }

    /**
     * Passes straight through; the superclass queues the intent for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The keys "OBJECT" and "PARAMS" must match those NetworkCore.getService writes. A null or
        // unlisted request type matches no branch below, so nothing runs for that intent.
        BaseRequest request = (BaseRequest) intent.getSerializableExtra("OBJECT");
        Bundle params = intent.getBundleExtra("PARAMS");

        // Branches are tested by runtime type in this order. A class that extends more than one
        // listed request type only reaches the first branch it matches.
        if (request instanceof LoginRequest) {
            new LoginOperation().execute(request, params);
        } else if (request instanceof GetDataRequest) {
            new GetDataOperation().execute(request, params);
        } else if (request instanceof CreateRequest) {
            new CreateNodeOperation().execute(request, params);
        } else if (request instanceof EditRequest) {
            new EditNodeOperation().execute(request, params);
        } else if (request instanceof DeleteRequest) {
            new DeleteNodeOperation().execute(request, params);
        } else if (request instanceof SynchronizeOfflineRequest) {
            new SynchronizeOfflineOperation().execute(request, params);
        } else if (request instanceof SetReadRequest) {
            new SetReadOperation().execute(request, params);
        } else if (request instanceof UsersRequest) {
            new GetUsersDataOperation().execute(request, params);
        }
    }
}
