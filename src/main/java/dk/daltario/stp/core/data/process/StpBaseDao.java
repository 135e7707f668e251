package dk.daltario.stp.core.data.process;

import dk.daltario.stp.core.data.entity.StpBaseEntity;

import java.util.List;

/**
 * Data access contract for StpBaseEntity subclasses. The type parameter T is chosen by the caller
 * and is not checked against the table's class, so a wrong T fails only when the result is used.
 */
public interface StpBaseDao {
  /**
   * Find first entity with passed field value
   * @param fieldName - name of field
   * @param field - value of field
   * @return - found entity or null
   */
  public <T extends StpBaseEntity> T findEntity(String fieldName, Object field);  
  /**
   * Find entity by id
   * 
   * @param id - id of entity
   * @return - entity with passed id
   */
  public <T extends StpBaseEntity> T findById(long id);
  /**
   * Find all nodes
   * @return list of all nodes
   */
  public <T extends StpBaseEntity> List<T> findAll();
  /**
   * Find all children for passed node
   * @param parentNodeId - id of node
   * @return list of node children
   */
  public <T extends StpBaseEntity> List<T> findAllChildren(long parentNodeId);
  /**
   * Find all nodes for passed type
   * @param type - type of node
   * @return list of nodes
   */
  public <T extends StpBaseEntity> List<T> findAllForType(String type);
  
  /**
   * Find entity which is not synchronized with server
   * @return - entities which are not synchronized with server
   */
  public <T extends StpBaseEntity> List<T> findNotSyncedEntity();
  
  /**
   * Create entity
   * @param baseEntity - entity to create
   */
  public <T extends StpBaseEntity> int createEntity(T baseEntity);
  /**
   * Update entity
   * @param baseEntity - entity to update
   */
  public <T extends StpBaseEntity> int updateEntity(T baseEntity);
  /**
   * Delete entity
   * @param baseEntity - entity to delete
   */
  public <T extends StpBaseEntity> int deleteEntity(T baseEntity);
  
  /**
   * Delete item by specified property
   * @param fieldName - name of field
   * @param fieldValue - value of field
   * @return number of deleted rows
   */
  public <T extends StpBaseEntity> int deleteEntity(String fieldName, Object fieldValue);

  /**
   * Synchronize list of entities
   * @param baseEntitiesToUpdate - entities to create or update
   * @param baseEntitiesToDelete - entities to delete
   * @return number of created or updated entities
   */
  public <T extends StpBaseEntity> int synchronize( List<T> baseEntitiesToUpdate, List<T> baseEntitiesToDelete );
   
}
