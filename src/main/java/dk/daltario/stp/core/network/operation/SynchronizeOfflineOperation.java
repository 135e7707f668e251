/*
 * Sends every local entity that has not been synced to the server by starting one node operation
 * per entity. The state "created", "edited" or "deleted" picks CreateNodeOperation,
 * EditNodeOperation or DeleteNodeOperation. Each gets a fresh Bundle with MEEK_REQUEST set and a
 * request tagged with this class's TAG. Entities in any other state are skipped. super.execute is
 * not called, so the incoming args are ignored.
 */
package dk.daltario.stp.core.network.operation;

import android.os.Bundle;
import android.util.Log;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.CRUD;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.request.CreateRequest;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.core.network.request.EditRequest;

import java.util.List;

public class SynchronizeOfflineOperation extends Operation
{
    /**
     * Used as the log tag and as the sender tag of every request sent, so their events can be told
     * apart.
     */
    private static final String TAG = "SynchronizeOffline";

    @Override
    public void execute(BaseRequest request, Bundle args)
    {

        Log.d(TAG, "SynchronizeOfflineOperation");

        List<? extends StpBaseEntity> ar = null;
        try
        {
            // Reads from the DAO for the configured project entity, the same one GetDataOperation
            // synchronizes into.
            ar = NetworkConfig.provider.getStpDatabaseHelper().getStpDao(NetworkConfig.provider.getStpProjectEntity()).findNotSyncedEntity();

            for (StpBaseEntity e : ar)
            {
                // A new Bundle for each entity, so one operation's options never leak into
                // another's.
                Bundle bundle = new Bundle();
                bundle.putBoolean(MEEK_REQUEST, true);
                // A null state throws here and, like any exception in the loop, stops the
                // remaining entities; the ones already started keep running.
                if (e.getState().equals("created"))
                {
                    // The entity must implement CRUD; otherwise the cast throws and ends the loop
                    // the same way.
                    CreateRequest req = new CreateRequest((CRUD) e);
                    req.setSenderTag(TAG);
                    new CreateNodeOperation().execute(req, bundle);
                }
                else if (e.getState().equals("edited"))
                {
                    EditRequest req = new EditRequest((CRUD) e);
                    req.setSenderTag(TAG);
                    new EditNodeOperation().execute(req, bundle);
                }
                else if (e.getState().equals("deleted"))
                {
                    DeleteRequest req = new DeleteRequest((CRUD) e);
                    req.setSenderTag(TAG);
                    new DeleteNodeOperation().execute(req, bundle);
                }
            }

        }
        catch (Exception e)
        {
            // Only one log line per run, whatever failed and however many entities were left.
            Log.e(TAG, "Can't sync items.");
        }

    }

    @Override
    protected EventType getEventType() {
        return EventType.SYNCHRONIZE;
    }

}
