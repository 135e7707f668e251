/*
 * Wraps an ORMLite DAO for one StpBaseEntity subclass, chosen at construction, and adds lookup,
 * write and batch-synchronization helpers. Each helper catches exceptions, logs them under the
 * BaseDao tag and returns a fallback instead of throwing. The fallback is null for findById,
 * findEntity and the list finders other than findNotSyncedEntity, an empty list for
 * findNotSyncedEntity, and 0 for writes. synchronize builds on findById, createEntity,
 * updateEntity and deleteEntity, running upserts and then deletes in two separate transactions.
 */
package dk.daltario.stp.core.data.process.impl;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.data.process.StpBaseDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StpBaseDaoImpl extends BaseDaoImpl implements StpBaseDao {
  private static final String TAG = "BaseDao";    
  
  public StpBaseDaoImpl(ConnectionSource connectionSource, Class<? extends StpBaseEntity> dataClass) 
      throws SQLException {
    super(connectionSource, dataClass);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends StpBaseEntity> T findById(long id) {
    T entity = null;
    try {
      // queryForId looks the row up by its primary-key id column and returns null when no row
      // matches. synchronize relies on that null to choose between create and update.
      entity = (T) queryForId(id);
    } catch (SQLException e) {
      Log.e(TAG, "Can't find entity by id:" + id);
    }
    return entity;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public <T extends StpBaseEntity> List<T> findAll() {
    List<T> nodes = null;
    try {
      nodes = (List<T>) queryForAll();
    } catch (SQLException e) {
      Log.e(TAG, "Can't execute findAll query");
    }
    return nodes;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public <T extends StpBaseEntity> List<T> findAllChildren(long parentId) {
    List<T> nodes = null;
    try {
      // Matches rows whose parentId column equals the given id; the column comes from the mapped
      // entity class.
      nodes = (List<T>) queryForEq("parentId", parentId);
    } catch (SQLException e) {
      Log.e(TAG, "Can't execute findAllChildren query for parentId:" + parentId);
    } 
    return nodes;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public <T extends StpBaseEntity> List<T> findAllForType(String type) {
    List<T> nodes = null;
    try {
      nodes = (List<T>) queryForEq(StpBaseEntity.TYPE, type);
    } catch (SQLException e) {
      Log.e(TAG, "Can't execute findAllForType query for type:" + type);
    } 
    return nodes;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends StpBaseEntity> List<T> findNotSyncedEntity() {
    // Starts as an empty list, so a query failure yields an empty result rather than null, unlike
    // the other finders.
    List<T> nodes = new ArrayList<T>();
    try {
      QueryBuilder<T, Long> queryBuilder = (QueryBuilder<T, Long>) queryBuilder();
      // Builds WHERE state = CREATED OR state = EDITED OR state = DELETED, which leaves out
      // SYNCHRONIZED and PROCESSED rows.
      Where<T, Long> where = queryBuilder.where();
      where.or(where.eq("state", StpBaseEntity.States.CREATED), 
               where.eq("state", StpBaseEntity.States.EDITED), 
               where.eq("state", StpBaseEntity.States.DELETED));
      PreparedQuery<T> preparedQuery = queryBuilder.prepare();
      nodes =  query(preparedQuery);
    } catch (SQLException e) {
      Log.e(TAG, "Can't execute findNotSyncedEntity");
    }
    
    return nodes;
  }

  @Override
  public <T extends StpBaseEntity> int createEntity(T baseEntity) {
    int result = 0;
    try {      
      // create returns the number of inserted rows, normally 1. Any exception, such as a duplicate
      // id, is logged and reported as 0.
      result = create(baseEntity);
    } catch (Exception e) {
      Log.e(TAG, "Can't create entity");
    }
    return result;
  }
    
  @Override
  public <T extends StpBaseEntity> int updateEntity(T baseEntity) {
    int result = 0;
    try {      
      result = update(baseEntity);
    } catch (Exception e) {
      Log.e(TAG, "Can't update entity");
    }
    return result;
  }

  @Override
  public <T extends StpBaseEntity> int deleteEntity(T baseEntity) {
    int result = 0;
    try {
      result = delete(baseEntity);
    } catch (Exception e) {
      Log.e(TAG, "Can't delete entity");
    }
    return result;
  }
  @Override
  public <T extends StpBaseEntity> int deleteEntity(String fieldName, Object fieldValue) {
    int result = 0;
    try {
      // fieldName must name a column of the mapped class. An invalid name or value fails inside
      // the try, is logged and yields 0.
      DeleteBuilder<T, Long> queryBuilder = (DeleteBuilder<T, Long>) deleteBuilder();
      Where<T, Long> where = queryBuilder.where();
      where.eq(fieldName, fieldValue);
      PreparedDelete<T> preparedDelete = queryBuilder.prepare();
      result = delete(preparedDelete);
    } catch (Exception e) {
      Log.e(TAG, "Can't delete entity");
    }
    return result;
  }

  @Override
  public <T extends StpBaseEntity> T findEntity(String fieldName, Object fieldValue) {
    T resultEntity = null;
    try {
      QueryBuilder<T, Long> queryBuilder = (QueryBuilder<T, Long>) queryBuilder();
      queryBuilder.where().eq(fieldName, fieldValue);
      PreparedQuery<T> preparedQuery = queryBuilder.prepare();
      // queryForFirst returns only the first matching row, or null when none match. No ordering is
      // set, so which row comes first is whatever the database returns.
      resultEntity =  (T) queryForFirst(preparedQuery);
    } catch (Exception e) {
      Log.e(TAG, "Can't find entity");
    }
    return resultEntity;
  }

  @Override
  public <T extends StpBaseEntity> int synchronize(final List<T> listToUpdate, final List<T> listToDelete) {
    int affectedRows = 0;
    try {
      // Skips the update transaction for a null or empty list, which leaves affectedRows at 0.
      if (listToUpdate != null && !listToUpdate.isEmpty()) {
        affectedRows = TransactionManager.callInTransaction(connectionSource, 
            new Callable<Integer>() {
              @Override
              public Integer call() throws Exception {
                int localAffectedRows = 0;
                for (T entity : listToUpdate) {
                  // Existence is decided by id alone: a missing row is created, and an existing
                  // one is updated in full.
                  T dbEntity = (T) findById(entity.getId());
                  int result = 0;
                  if (dbEntity == null) {
                    result  = createEntity(entity);
                  } else {
                    result = updateEntity(entity);
                  }
                  // Only a result of exactly 1 counts. createEntity and updateEntity catch their
                  // own errors and return 0, so a failing entity is skipped without aborting the
                  // transaction. For example, three entities with one failing insert give a count
                  // of 2.
                  if ( result == 1) {
                    localAffectedRows++;
                  }
                }
                return localAffectedRows;
              }
            });
      }
      if (listToDelete != null &&  !listToDelete.isEmpty()) {
        // Deletes run in a second transaction after the upserts commit, and their row counts are
        // not added to the returned total.
        TransactionManager.callInTransaction(connectionSource, 
            new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                for (T entity : listToDelete) {
                  deleteEntity(entity);
                }
                return null;
              }
            });
      }
    } catch (Exception e) {
       // If the upsert transaction throws, affectedRows stays 0 and deletions are skipped. If only
       // the delete transaction throws, the upsert count is still returned.
       Log.e(TAG, "Synchronize error occurred.", e);
    }
    return affectedRows;
  }
}
