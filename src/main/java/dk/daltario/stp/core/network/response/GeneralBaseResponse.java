/*
 * Abstract Gson-mapped response that holds a "dataResponse" object. Subclasses supply their own
 * entity lists for received rows and deleted rows.
 */
package dk.daltario.stp.core.network.response;

import com.google.gson.annotations.SerializedName;

import dk.daltario.stp.core.data.entity.StpBaseEntity;

import java.util.List;

public abstract class GeneralBaseResponse extends BaseResponse {

	@SerializedName("dataResponse")
	protected DataResponse dataResponse;

	/*
	 * Get & Set
	 */	
	public DataResponse getDataResponse() {
		return dataResponse;
	}

	public void setDataResponse(DataResponse dataResponse) {
		this.dataResponse = dataResponse;
	}
	
	/**
	 * Subclasses choose the concrete list types, and callers here see only StpBaseEntity.
	 */
	public abstract List<? extends StpBaseEntity> getData();
	public abstract List<? extends StpBaseEntity> getDataDeleted();
}
