/*
 * Abstract entity that ORMLite stores as one row and Gson fills from server JSON. Each field names
 * its column, and where the server supplies a value, also its JSON key. Subclasses get plain
 * accessors and a field-by-field copy constructor. Two helpers derive values: setAllDay drives
 * both time-hiding flags together, and getFldExtraAsLong reads the text correlation id as a
 * number.
 */
package dk.daltario.stp.dialognet.data.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import dk.daltario.stp.core.data.entity.StpBaseEntity;

import java.util.Date;

/**
 * Holds every column of a node: the stored fields behind CatalogEntity, CrudEntity and
 * DialogNetEntity. Column names are the ones the DAO queries use; JSON keys are the ones the
 * server sends. Fields without a JSON key of their own are kept on the device only.
 */
public abstract class AggregateEntity extends StpBaseEntity {

    /**
     * Column names and JSON keys are declared separately on each field. Renaming a columnName
     * breaks queries that use that name, and changing a SerializedName breaks parsing of replies
     * that use the old key.
     */
    @DatabaseField(columnName = "title")
    private String title;

    /**
     * Starts as "", so a new object has empty text rather than null until a value is assigned.
     */
    @SerializedName("fldText")
    @DatabaseField(columnName = "text")
    private String text = "";

    @DatabaseField(columnName = "nodeName")
    private String nodeName;

    /**
     * The column is NOT NULL with "" as its default, and the field also starts as "". A freshly
     * built object therefore does not carry null into the constraint.
     */
    @DatabaseField(columnName = "fldName", canBeNull = false, defaultValue = "")
    private String fldName = "";

    @SerializedName("fldColor")
    @DatabaseField(columnName = "color")
    private String color;

    @SerializedName("fldIcon")
    @DatabaseField(columnName = "icon")
    private String icon = "";

    @SerializedName("fldImage")
    @DatabaseField(columnName = "image")
    private String image;

    @DatabaseField(columnName = "homeIcon")
    private String homeIcon;

    @DatabaseField(columnName = "calendarIcon")
    private String calendarIcon;

    /**
     * The server's fldCalendarIcon lands here, in the calendarIconNew column, not in calendarIcon
     * above. Like icon, it starts as "".
     */
    @SerializedName("fldCalendarIcon")
    @DatabaseField(columnName = "calendarIconNew")
    private String calendarIconNew = "";

    /**
     * owner is read from fldOwner. ownerId below has no JSON key of its own.
     */
    @SerializedName("fldOwner")
    @DatabaseField(columnName = "owner")
    private String owner;

    @DatabaseField(columnName = "ownerId")
    private String ownerId;

    /**
     * Primitive long, so a node with no parent set reads as 0 rather than null.
     */
    @DatabaseField(columnName = "parentId")
    private long parentId;

    @DatabaseField(columnName = "pathId")
    private String pathId;

    /**
     * Another NOT NULL column defaulting to "". The matching initializer keeps new objects
     * consistent with it.
     */
    @DatabaseField(columnName = "relatives", canBeNull = false, defaultValue = "")
    private String relatives = "";

    @DatabaseField(columnName = "childIds")
    private String childIds;

    @DatabaseField(columnName = "location")
    private String location;

    @DatabaseField(columnName = "isNew")
    private boolean isNew;

    @DatabaseField(columnName = "read")
    private boolean read;

    @DatabaseField(columnName = "readOnly")
    private boolean readOnly;

    @DatabaseField(columnName = "hide")
    private boolean hide;

    @DatabaseField(columnName = "hideMobile")
    private boolean hideMobile;

    @DatabaseField(columnName = "hideVis")
    private boolean hideVis;

    @DatabaseField(columnName = "isFolder")
    private boolean isFolder;

    @DatabaseField(columnName = "hideBadge")
    private boolean hideBadge;

    @DatabaseField(columnName = "hideStartTime")
    private boolean hideStartTime;

    @DatabaseField(columnName = "hideEndTime")
    private boolean hideEndTime;

    /**
     * The three flags below take JSON keys that differ from their field names. Renaming a field
     * leaves parsing intact, but renaming a key means changing the annotation.
     */
    @SerializedName("fldComments")
    @DatabaseField(columnName = "commentable")
    private boolean commentable;

    @SerializedName("fldImportance")
    @DatabaseField(columnName = "important")
    private boolean important;

    @SerializedName("fldSubscription")
    @DatabaseField(columnName = "subscription")
    private boolean subscription;

    /**
     * startDate has no JSON key, while endDate is read from fldDate1. All four dates use ORMLite's
     * DATE type.
     */
    @DatabaseField(columnName = "startDate", dataType = DataType.DATE)
    private Date startDate;

    @SerializedName("fldDate1")
    @DatabaseField(columnName = "endDate", dataType = DataType.DATE)
    private Date endDate;

    @DatabaseField(columnName = "createDate", dataType = DataType.DATE)
    private Date createDate;

    @DatabaseField(columnName = "updateDate", dataType = DataType.DATE)
    private Date updateDate;

    /**
     * NOT NULL, with "not_repeatable" as both the column default and the initial value. It keeps
     * that value until fldRepeatedness or setRepeatedness replaces it.
     */
    @SerializedName("fldRepeatedness")
    @DatabaseField(columnName = "repeatedness", canBeNull = false, defaultValue = "not_repeatable")
    private String repeatedness = "not_repeatable";

    /**
     * Primitive int, so an unset sort order reads as 0.
     */
    @DatabaseField(columnName = "sortOrder")
    private int sortOrder;

    @DatabaseField(columnName = "sortOption")
    private String sortOption;

    @DatabaseField(columnName = "viewOption")
    private String viewOption;

    /**
     * Stored as text. getFldExtraAsLong gives the numeric view of it.
     */
    @DatabaseField(columnName = "fldExtra")
    private String fldExtra;

    @DatabaseField(columnName = "fldVideo")
    private String fldVideo;

    @DatabaseField(columnName = "fldVideoPreview")
    private String fldVideoPreview;

    @DatabaseField(columnName = "tempImagePath")
    private String tempImagePath;

    @DatabaseField(columnName = "source")
    private String source;

    @DatabaseField(columnName = "additionalSource")
    private String additionalSource;

    /**
     * fileType is read from fldSourceType. Like fldName and relatives, it is NOT NULL with an
     * empty default.
     */
    @SerializedName("fldSourceType")
    @DatabaseField(columnName = "fileType", canBeNull = false, defaultValue = "")
    private String fileType = "";

    @DatabaseField(columnName = "externalAlias")
    private String externalAlias;

    @DatabaseField(columnName = "nodeAlias")
    private String nodeAlias;

    @DatabaseField(columnName = "statisticUrl")
    private String statisticUrl;

    @DatabaseField(columnName = "fldPhone")
    private String fldPhone;

    @DatabaseField(columnName = "fldPhoto")
    private String fldPhoto;

    @DatabaseField(columnName = "fldPosition")
    private String fldPosition;

    @DatabaseField(columnName = "fldRoomNumber")
    private String fldRoomNumber;

    @DatabaseField(columnName = "fldDepartment")
    private String fldDepartment;

    /**
     * Boxed Long, so this column can hold null, unlike the primitive parentId. The getter and
     * setter pass null through unchanged.
     */
    @DatabaseField(columnName = "eventCalendarId")
    private Long eventCalendarId;

    /**
     * ORMLite builds rows through a no-argument constructor, and concrete subclasses reach it
     * through this one.
     */
    public AggregateEntity() {
    }

    /**
     * Copies the base columns and every node column.
     */
    public AggregateEntity(AggregateEntity entity) {
        // This is a shallow copy. Strings are immutable, but the Date fields end up pointing at
        // the same Date objects as the source. Mutating startDate, endDate, createDate or
        // updateDate on one copy therefore changes the other. A null argument throws
        // NullPointerException on this first read. A field added to the class must also be copied
        // here, or copies lose it.
        this.id = entity.id;
        this.name = entity.name;
        this.type = entity.type;
        this.state = entity.state;
        this.title = entity.title;
        this.text = entity.text;
        this.nodeName = entity.nodeName;
        this.fldName = entity.fldName;
        this.color = entity.color;
        this.icon = entity.icon;
        this.image = entity.image;
        this.homeIcon = entity.homeIcon;
        this.calendarIcon = entity.calendarIcon;
        this.calendarIconNew = entity.calendarIconNew;
        this.owner = entity.owner;
        this.ownerId = entity.ownerId;
        this.parentId = entity.parentId;
        this.pathId = entity.pathId;
        this.relatives = entity.relatives;
        this.childIds = entity.childIds;
        this.location = entity.location;
        this.isNew = entity.isNew;
        this.read = entity.read;
        this.readOnly = entity.readOnly;
        this.hide = entity.hide;
        this.hideMobile = entity.hideMobile;
        this.hideVis = entity.hideVis;
        this.isFolder = entity.isFolder;
        this.hideBadge = entity.hideBadge;
        this.hideStartTime = entity.hideStartTime;
        this.hideEndTime = entity.hideEndTime;
        this.commentable = entity.commentable;
        this.important = entity.important;
        this.subscription = entity.subscription;
        this.startDate = entity.startDate;
        this.endDate = entity.endDate;
        this.createDate = entity.createDate;
        this.updateDate = entity.updateDate;
        this.repeatedness = entity.repeatedness;
        this.sortOrder = entity.sortOrder;
        this.sortOption = entity.sortOption;
        this.viewOption = entity.viewOption;
        this.fldExtra = entity.fldExtra;
        this.fldVideo = entity.fldVideo;
        this.fldVideoPreview = entity.fldVideoPreview;
        this.tempImagePath = entity.tempImagePath;
        this.source = entity.source;
        this.additionalSource = entity.additionalSource;
        this.fileType = entity.fileType;
        this.externalAlias = entity.externalAlias;
        this.nodeAlias = entity.nodeAlias;
        this.statisticUrl = entity.statisticUrl;
        this.fldPhone = entity.fldPhone;
        this.fldPhoto = entity.fldPhoto;
        this.fldPosition = entity.fldPosition;
        this.fldRoomNumber = entity.fldRoomNumber;
        this.fldDepartment = entity.fldDepartment;
        this.eventCalendarId = entity.eventCalendarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * fldName has no setter, and the field is private. It changes only through reflective loading
     * or the copy constructor.
     */
    public String getFldName() {
        return fldName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHomeIcon() {
        return homeIcon;
    }

    public void setHomeIcon(String homeIcon) {
        this.homeIcon = homeIcon;
    }

    public String getCalendarIcon() {
        return calendarIcon;
    }

    public String getCalendarIconNew() {
        return calendarIconNew;
    }

    public void setCalendarIconNew(String calendarIconNew) {
        this.calendarIconNew = calendarIconNew;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public String getRelatives() {
        return relatives;
    }

    public String getChildIds() {
        return childIds;
    }

    public void setChildIds(String childIds) {
        this.childIds = childIds;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * A boolean field named isNew gives the getter isNew() and the setter setNew().
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isHideBadge() {
        return hideBadge;
    }

    public void setHideBadge(boolean hideBadge) {
        this.hideBadge = hideBadge;
    }

    public boolean isHideStartTime() {
        return hideStartTime;
    }

    public boolean isHideEndTime() {
        return hideEndTime;
    }

    public boolean isCommentable() {
        return commentable;
    }

    public void setCommentable(boolean commentable) {
        this.commentable = commentable;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getRepeatedness() {
        return repeatedness;
    }

    public void setRepeatedness(String repeatedness) {
        this.repeatedness = repeatedness;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSortOption() {
        return sortOption;
    }

    public String getViewOption() {
        return viewOption;
    }

    public String getFldExtra() {
        return fldExtra;
    }

    public void setFldExtra(String fldExtra) {
        this.fldExtra = fldExtra;
    }

    public String getFldVideo() {
        return fldVideo;
    }

    public void setFldVideo(String fldVideo) {
        this.fldVideo = fldVideo;
    }

    public String getFldVideoPreview() {
        return fldVideoPreview;
    }

    public void setFldVideoPreview(String fldVideoPreview) {
        this.fldVideoPreview = fldVideoPreview;
    }

    public String getTempImagePath() {
        return tempImagePath;
    }

    public void setTempImagePath(String tempImagePath) {
        this.tempImagePath = tempImagePath;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAdditionalSource() {
        return additionalSource;
    }

    public String getFileType() {
        return fileType;
    }

    public String getExternalAlias() {
        return externalAlias;
    }

    public String getNodeAlias() {
        return nodeAlias;
    }

    public String getStatisticUrl() {
        return statisticUrl;
    }

    public String getFldPhone() {
        return fldPhone;
    }

    public String getFldPhoto() {
        return fldPhoto;
    }

    public String getFldPosition() {
        return fldPosition;
    }

    public String getFldRoomNumber() {
        return fldRoomNumber;
    }

    public String getFldDepartment() {
        return fldDepartment;
    }

    public Long getEventCalendarId() {
        return eventCalendarId;
    }

    public void setEventCalendarId(Long eventCalendarId) {
        this.eventCalendarId = eventCalendarId;
    }

    /**
     * All-day means both times are hidden.
     */
    public void setAllDay(boolean allDay) {
        // This method always sets both flags to the same value. isHideStartTime and isHideEndTime
        // can still differ when the values come from storage, JSON or the copy constructor.
        this.hideStartTime = allDay;
        this.hideEndTime = allDay;
    }

    /**
     * The client correlation id as a number, or -1 when it is not one.
     */
    public long getFldExtraAsLong() {
        // Long.parseLong("42") returns 42. null, "", " 42" (parseLong does not trim), "4.2" and
        // values above Long.MAX_VALUE throw NumberFormatException, and the method returns -1. A
        // stored "-1" also returns -1, so callers cannot tell it from text that is not a number.
        try {
            return Long.parseLong(fldExtra);
        } catch (Exception e) {
            return -1;
        }
    }
}
