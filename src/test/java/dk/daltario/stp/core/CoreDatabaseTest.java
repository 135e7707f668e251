/*
 * Builds a database configuration on the Robolectric application with UserEntity bound to UserDao.
 * It then runs users through the generic DAO: create, find by id and by column, update,
 * synchronize and delete. All steps share one database file and build on each other, so their
 * order matters, because later checks read rows written earlier.
 */
package dk.daltario.stp.core;

import android.app.Application;

import dk.daltario.stp.core.data.StpDatabaseConfiguration;
import dk.daltario.stp.core.data.metadata.StpConfigurationMetaData;
import dk.daltario.stp.core.data.process.impl.StpBaseDaoImpl;
import dk.daltario.stp.core.utils.user.UserDao;
import dk.daltario.stp.core.utils.user.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The database layer: configuration, helper and the generic DAO on the user table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreDatabaseTest {

    /**
     * A user whose name is derived from the login; login bo gives the name "Name bo".
     */
    private static UserEntity user(long id, String login) {
        UserEntity user = new UserEntity();
        user.setId(id);
        user.setLogin(login);
        user.setUserName("Name " + login);
        return user;
    }

    @Test
    public void createsFindsUpdatesSynchronizesAndDeletes() throws Exception {
        StpDatabaseConfiguration configuration = StpDatabaseConfiguration.getInstance(RuntimeEnvironment.getApplication())
                .setStpMetaData(new StpConfigurationMetaData(1, "core-test.db"))
                .addNewDataModelWithDao(UserEntity.class, UserDao.class);
        // build must come after the entity is registered and before the helper is asked for a DAO.
        configuration.build();
        StpBaseDaoImpl dao = configuration.getStpDatabaseHelper().getStpDao(UserEntity.class);
        // The helper must hand back the registered UserDao type, not a generic DAO.
        assertTrue(dao instanceof UserDao);

        // createEntity reports 1 for the single row written.
        assertEquals(1, dao.createEntity(user(7, "anna")));
        UserEntity found = dao.findById(7);
        assertEquals("anna", found.getLogin());

        found.setUserName("Anna B");
        dao.updateEntity(found);
        assertEquals("Anna B", ((UserEntity) dao.findEntity("login", "anna")).getUserName());

        // synchronize creates new rows, updates known ones, then deletes
        assertEquals(2, dao.synchronize(Arrays.asList(user(7, "anna2"), user(8, "bo")), null));
        // Id 7 already existed, so its login was overwritten instead of a second row being added.
        assertEquals("anna2", ((UserEntity) dao.findById(7)).getLogin());
        // With no list to save and one user to delete, synchronize removes id 8.
        dao.synchronize(null, Collections.singletonList(user(8, "bo")));
        assertNull(dao.findById(8));

        dao.deleteEntity(dao.findById(7));
        // After id 7 is deleted the table must be empty, so none of the earlier steps left an
        // extra row.
        assertEquals(0, dao.findAll().size());
    }
}
