/*
 * Generic Gson envelope where T is the element type of the data list. The dataResponse block
 * carries the status and message. Both getters return null when the reply leaves out the key.
 */
package dk.daltario.stp.dialognet.network;

import com.google.gson.annotations.SerializedName;

import dk.daltario.stp.core.network.response.BaseResponse;
import dk.daltario.stp.core.network.response.DataResponse;

import java.util.List;

/**
 * Envelope of every task planner API response: the "dataResponse" status block and the "data" list.
 */
public class BaseTaskApiResponse<T> extends BaseResponse {

    @SerializedName("dataResponse")
    private DataResponse dataResponse;

    @SerializedName("data")
    private List<T> data;

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public List<T> getData() {
        return data;
    }
}
