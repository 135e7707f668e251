package dk.daltario.stp.dialognet.data.process;

import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.data.process.impl.StpBaseDaoImpl;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.extensions.concurrency.AsyncJob;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Dao class used by ORMLite when creating database process objects.
 * <p/>
 * This class have support for:
 * <ul>
 * <li>CRUD operations</li>
 * <li>Asynchronous operations</li>
 * <li>Synchronize data according to response from server.</li>
 * </ul>
 */
public class UserDao extends StpBaseDaoImpl {


    public static final String TAG = "UserDao";

    /**
     * Constructor of UserDao database process class.
     *
     * @param connectionSource The database source to use for the process class.
     * @param dataClass        parameter should be the {@link UserEntity} class which is used.
     * @throws SQLException
     */
    public UserDao(ConnectionSource connectionSource, Class<? extends UserEntity> dataClass) throws SQLException {
        // The dataClass argument is not used; the DAO is always bound to UserEntity itself.
        super(connectionSource, UserEntity.class);
    }

    /**
     * Helper method for easy executes a given Async and result action.
     *
     * @param action       the {@link dk.daltario.stp.extensions.concurrency.AsyncJob.AsyncAction} to use.
     * @param resultAction {@link dk.daltario.stp.extensions.concurrency.AsyncJob.AsyncResultAction} when the operation is finished.
     */
    public <T> void executeAsync(final AsyncJob.AsyncAction<T> action, final AsyncJob.AsyncResultAction<T> resultAction) {

        AsyncJob.AsyncJobBuilder<T> job = new AsyncJob.AsyncJobBuilder<T>();
        // The action runs off the calling thread and resultAction runs once it has finished.
        job.doInBackground(action).doWhenFinished(resultAction).create().start();
    }

    /**
     * Method for executing data synchronize of {@link UserEntity}.
     * This method takes two list arguments.
     * One of entities to update and one of entities to delete.
     *
     * @param listToUpdate A list of entities to update in the local user database table.
     * @param listToDelete A list of entities to delete in the local user database table.
     * @return Number of user entities updated in the local database.
     */
    @Override
    public <T extends StpBaseEntity> int synchronize(final List<T> listToUpdate, final List<T> listToDelete) {
        // Stays 0 when there is nothing to update or when the update transaction throws.
        int affectedRows = 0;

        try {
            if (listToUpdate != null && !listToUpdate.isEmpty()) {
                // All updates share one transaction, so an exception rolls back every update in
                // the list and no count is returned.
                affectedRows = TransactionManager.callInTransaction(connectionSource, new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        int localAffectedRows = 0;
                        for (T item : listToUpdate) {
                            // Every item must be a UserEntity; any other StpBaseEntity makes the
                            // cast throw and the whole update batch rolls back.
                            UserEntity updateEntity = (UserEntity) item;
                            if (updateEntity != null) {
                                UserEntity existingEntity = (UserEntity) findById(updateEntity.getId());
                                int result;
                                if (existingEntity == null) {
                                    result = createEntity(updateEntity);
                                } else {
                                    // Set favorites from local favorites.
                                    if (updateEntity.getFavorites() == null) {
                                        // A null collection from the server means "not sent", so
                                        // the locally stored favorites are kept rather than being
                                        // overwritten with null.
                                        updateEntity.setFavorites(existingEntity.getFavorites());
                                    }
                                    if (updateEntity.getSubscriptions() == null) {
                                        updateEntity.setSubscriptions(existingEntity.getSubscriptions());
                                    }
                                    result = updateEntity(updateEntity);
                                }
                                // Only a result of exactly one row is counted as a change.
                                if (result == 1) {
                                    localAffectedRows++;
                                }
                            }
                        }
                        return localAffectedRows;
                    }
                });
            }

            // Deletes run in their own transaction after the updates have committed, so a failed
            // delete does not undo the updates.
            if (listToDelete != null && !listToDelete.isEmpty()) {
                TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (T item : listToDelete) {
                            deleteEntity(item);
                        }
                        return null;
                    }
                });
            }

        } catch (Exception e) {
            // Errors are logged and swallowed; the caller only sees the count, which is 0 if the
            // update transaction failed.
            Log.e(TAG, "Synchronize error occurred.", e);
        }
        return affectedRows;
    }
}
