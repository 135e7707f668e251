/*
 * Robolectric tests of the database layer, run under a plain Application. The first test builds
 * the configuration for the user table, checks that the helper returns the registered UserDao,
 * then runs create, find, update, synchronize and delete on one database; each step relies on the
 * rows left by the step before it. The second test bypasses the configuration: it creates the task
 * table with ORMLite on an in-memory SQLite database and checks that a task's id lists survive
 * storing and reading back.
 */
package dk.daltario.stp.core;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import dk.daltario.stp.core.data.StpDatabaseConfiguration;
import dk.daltario.stp.core.data.metadata.StpConfigurationMetaData;
import dk.daltario.stp.core.data.process.impl.StpBaseDaoImpl;
import dk.daltario.stp.core.utils.user.UserDao;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.dialognet.data.entity.TaskEntity;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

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
     * Builds an unsaved user whose user name is derived from the login: "bo" gives "Name bo".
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
        // Metadata version 1 and file core-test.db; the user entity is registered together with
        // UserDao as its DAO class.
        StpDatabaseConfiguration configuration = StpDatabaseConfiguration.getInstance(RuntimeEnvironment.getApplication())
                .setStpMetaData(new StpConfigurationMetaData(1, "core-test.db"))
                .addNewDataModelWithDao(UserEntity.class, UserDao.class);
        configuration.build();
        // The helper is read only after build, and the DAO it returns must be the registered
        // UserDao subclass.
        StpBaseDaoImpl dao = configuration.getStpDatabaseHelper().getStpDao(UserEntity.class);
        assertTrue(dao instanceof UserDao);

        // createEntity returns 1 for the single row it adds.
        assertEquals(1, dao.createEntity(user(7, "anna")));
        UserEntity found = dao.findById(7);
        assertEquals("anna", found.getLogin());

        found.setUserName("Anna B");
        dao.updateEntity(found);
        // The lookup by the login column shows that the changed user name was stored.
        assertEquals("Anna B", ((UserEntity) dao.findEntity("login", "anna")).getUserName());

        // synchronize creates new rows, updates known ones, then deletes
        assertEquals(2, dao.synchronize(Arrays.asList(user(7, "anna2"), user(8, "bo")), null));
        // Id 7 already existed, so the synchronize changed its login rather than adding a second
        // row; id 8 was added.
        assertEquals("anna2", ((UserEntity) dao.findById(7)).getLogin());
        // With the first list null, only the second list's user 8 is deleted, so findById(8) then
        // returns null.
        dao.synchronize(null, Collections.singletonList(user(8, "bo")));
        assertNull(dao.findById(8));

        // After deleting 7 the table is empty, since 8 already went in the synchronize step.
        dao.deleteEntity(dao.findById(7));
        assertEquals(0, dao.findAll().size());
    }

    /** Rule: the task table is made, and a stored task keeps its employee and resident ids. */
    @Test
    public void taskIsStoredWithItsEmployeesAndResidents() throws Exception {
        // An in-memory SQLite database, so this test leaves no file behind and needs no
        // configuration.
        ConnectionSource source = new AndroidConnectionSource(SQLiteDatabase.create(null));
        TableUtils.createTable(source, TaskEntity.class);
        Dao<TaskEntity, Long> dao = DaoManager.createDao(source, TaskEntity.class);
        TaskEntity task = new TaskEntity();
        task.setId(7001L);
        task.setTaskOwnerId(101L);
        // Employee and resident ids are lists; the check is that both come back equal after the
        // round trip.
        task.setTaskEmployeeId(Arrays.asList(101L, 102L));
        task.setTaskResidentId(Collections.singletonList(201L));
        task.setTaskStartDate(new Date());
        task.setTaskEndDate(new Date());
        task.setTaskStatus(TaskStatus.NEW);
        task.setMedia("");
        dao.create(task);

        // Reads the row back by id and compares its two id lists with the ones set above.
        TaskEntity stored = dao.queryForId(7001L);
        assertEquals(Arrays.asList(101L, 102L), stored.getTaskEmployeeId());
        assertEquals(Collections.singletonList(201L), stored.getTaskResidentId());
    }
}
