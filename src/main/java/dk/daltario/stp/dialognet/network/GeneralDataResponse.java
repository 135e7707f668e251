/*
 * Gson-mapped response body that carries three lists of NodeEntity, read from the JSON keys
 * "data", "dataDeleted" and "dataExtra", next to the dataResponse that GeneralBaseResponse holds.
 * getData and getDataDeleted fulfil the parent's contract. dataExtra can be read only through this
 * class.
 */
package dk.daltario.stp.dialognet.network;

import com.google.gson.annotations.SerializedName;

import dk.daltario.stp.core.network.response.DataResponse;
import dk.daltario.stp.core.network.response.GeneralBaseResponse;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;

import java.util.List;

public class GeneralDataResponse extends GeneralBaseResponse {

    @SerializedName("data")
    private List<NodeEntity> data;

    @SerializedName("dataDeleted")
    private List<NodeEntity> dataDeleted;

    @SerializedName("dataExtra")
    private List<NodeEntity> dataExtra;

    /**
     * dataResponse is inherited from GeneralBaseResponse. These two accessors only read and write
     * that field.
     */
    @Override
    public DataResponse getDataResponse() {
        return dataResponse;
    }

    @Override
    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }

    @Override
    public List<NodeEntity> getData() {
        return data;
    }

    public void setData(List<NodeEntity> data) {
        this.data = data;
    }

    @Override
    public List<NodeEntity> getDataDeleted() {
        return dataDeleted;
    }

    public void setDataDeleted(List<NodeEntity> dataDeleted) {
        this.dataDeleted = dataDeleted;
    }

    public List<NodeEntity> getDataExtra() {
        return dataExtra;
    }

    public void setDataExtra(List<NodeEntity> dataExtra) {
        this.dataExtra = dataExtra;
    }
}
