/*
 * Gson maps the status and message keys into read-only fields. Both stay null when the reply
 * leaves out their keys.
 */
package dk.daltario.stp.core.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * The "dataResponse" block of a server reply; status "1" means OK.
 */
public class DataResponse {

	@SerializedName("status")
	private String status;

	@SerializedName("message")
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
