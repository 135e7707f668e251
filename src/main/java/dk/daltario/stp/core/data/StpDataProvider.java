package dk.daltario.stp.core.data;

import dk.daltario.stp.core.data.entity.StpBaseEntity;

/**
 * Data encapsulate class, holding connection to the Local storage.
 */
public interface StpDataProvider {

	//--------------------------------------------------------------------
    // GETTERS
    //--------------------------------------------------------------------

	/**
	 * Returns a mapping class for database entity, which is unique for every project (client data).
	 *
	 * @return entity class pointing to the database table
	 */
	Class<? extends StpBaseEntity> getStpProjectEntity();

	/**
	 * Provides a direct access to the {@code StpDatabaseHelper}, which is used
	 * to get a reference to dao classes.
	 *
	 * @return {@code StpDatabaseHelper}
	 */
	StpDatabaseHelper getStpDatabaseHelper();
}
