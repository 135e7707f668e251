/*
 * Plain record that ORMLite stores in the statistic_element table and that Android components can
 * pass to each other as a Parcelable. Values come in through setters and are stored in columns
 * named after the fields. They are written to and read from a Parcel in one fixed field order.
 */
package dk.daltario.stp.statistics.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One usage record. The timestamp is the row id, and the field names are the JSON keys posted.
 */
@DatabaseTable(tableName = "statistic_element")
public class StatisticElement implements Parcelable {

    /**
     * As the id column, the timestamp must be unique: two records with the same timestamp map to
     * the same row.
     */
    @DatabaseField(id = true, columnName = "timeStamp")
    private String timeStamp;
    @DatabaseField
    private String customerName;
    @DatabaseField
    private String language;
    @DatabaseField
    private String locationName;
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private boolean guest;
    @DatabaseField
    private long userId;
    @DatabaseField
    private String url;
    @DatabaseField
    private long urlId;
    @DatabaseField
    private String event;

    /**
     * ORMLite builds instances through this no-argument constructor and then fills in the fields.
     */
    public StatisticElement() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both places together.
     */
    protected StatisticElement(Parcel in) {
        timeStamp = in.readString();
        customerName = in.readString();
        language = in.readString();
        locationName = in.readString();
        deviceId = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false.
        guest = in.readByte() != 0;
        userId = in.readLong();
        url = in.readString();
        urlId = in.readLong();
        event = in.readString();
    }

    public static final Creator<StatisticElement> CREATOR = new Creator<StatisticElement>() {
        @Override
        public StatisticElement createFromParcel(Parcel in) {
            return new StatisticElement(in);
        }

        @Override
        public StatisticElement[] newArray(int size) {
            return new StatisticElement[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here; Parcel writes them and reads them back as null.
        dest.writeString(timeStamp);
        dest.writeString(customerName);
        dest.writeString(language);
        dest.writeString(locationName);
        dest.writeString(deviceId);
        dest.writeByte((byte) (guest ? 1 : 0));
        dest.writeLong(userId);
        dest.writeString(url);
        dest.writeLong(urlId);
        dest.writeString(event);
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlId(long urlId) {
        this.urlId = urlId;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
