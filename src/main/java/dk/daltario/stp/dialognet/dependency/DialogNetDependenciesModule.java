/*
 * Supplies a NodeDao by asking the application's database helper for the DAO registered for
 * NodeEntity.
 */
package dk.daltario.stp.dialognet.dependency;

import dagger.Module;
import dagger.Provides;

import dk.daltario.stp.core.data.error.StpDataException;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;

@Module
public class DialogNetDependenciesModule {

    @Provides
    public NodeDao provideDao() {

        NodeDao dao = null;
        try {
            dao = (NodeDao)DialogNetApplication.getInstance().getStpDatabaseHelper().getStpDao(NodeEntity.class);
        } catch(StpDataException exception) {
            // TODO handle exception when no database is available
        }
        // Null when getStpDao threw StpDataException; the factory then rejects it.
        return dao;
    }
}
