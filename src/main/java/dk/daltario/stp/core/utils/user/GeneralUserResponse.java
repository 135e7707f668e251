/*
 * Gson-mapped user payload in which "data", "dataDeleted" and "dataExtra" each arrive as lists of
 * UserEntity. It fills GeneralBaseResponse's abstract list getters, while dataExtra is reachable
 * only through this class.
 */
package dk.daltario.stp.core.utils.user;

import com.google.gson.annotations.SerializedName;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.response.GeneralBaseResponse;

import java.util.List;

public class GeneralUserResponse extends GeneralBaseResponse {

	@SerializedName("data")
	private List<UserEntity> data;

	@SerializedName("dataDeleted")
	private List<UserEntity> dataDeleted;
	
	@SerializedName("dataExtra")
	private List<UserEntity> dataExtra;

	/*
	 * Get & Set
	 */
	@Override
	public List<? extends StpBaseEntity> getData() {
		return data;
	}

	public void setData(List<UserEntity> data) {
		this.data = data;
	}

	/**
	 * Narrows the inherited wildcard return type to List<UserEntity>, so callers holding this type
	 * need no cast.
	 */
	@Override
	public List<UserEntity> getDataDeleted() {
		return dataDeleted;
	}

	public void setDataDeleted(List<UserEntity> dataDeleted) {
		this.dataDeleted = dataDeleted;
	}

	public List<UserEntity> getDataExtra() {
		return dataExtra;
	}

	public void setDataExtra(List<UserEntity> dataExtra) {
		this.dataExtra = dataExtra;
	}
	
}
