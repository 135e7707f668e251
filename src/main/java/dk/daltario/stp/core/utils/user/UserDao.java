/*
 * ORMLite data access object for UserEntity. It always passes UserEntity.class to the base class,
 * whatever dataClass is given.
 */
package dk.daltario.stp.core.utils.user;

import com.j256.ormlite.support.ConnectionSource;

import dk.daltario.stp.core.data.process.impl.StpBaseDaoImpl;

import java.sql.SQLException;

public class UserDao extends StpBaseDaoImpl {
	
	public UserDao(ConnectionSource connectionSource, Class<? extends UserEntity> dataClass)
			throws SQLException {
		super(connectionSource, UserEntity.class);
	}

}
