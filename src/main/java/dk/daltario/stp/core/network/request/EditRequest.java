/*
 * Describes changes to an existing node for the createEditDeleteData endpoint. The CRUD
 * constructors copy the node's ID and content fields and take the owner ID and user name from the
 * current user via UserManager. The full constructor stores every argument unchanged. Unlike
 * creation, there is no parent ID, no fldExtra and no fallback for a null name, title or repeat
 * period. Photo, video and video preview can be replaced after construction, and getType reports
 * edit.
 */
package dk.daltario.stp.core.network.request;

import android.text.TextUtils;

import dk.daltario.stp.core.network.CRUD;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.NetworkPreferences;
import dk.daltario.stp.core.utils.user.UserManager;

import java.util.Date;

public class EditRequest extends BaseRequest {
    private String url;
    /**
     * ID of the node being edited, where a creation request carries the parent's ID instead.
     */
    private long id;
    private String name;
    private String fldName;
    private String fldTitle;
    private boolean hide;
    private String fldText;
    private Date startDate;
    private Date endDate;
    private String repeatedness;
    private String userName;
    private long userId;
    private String nodeType;
    private boolean subscription;
    private String icon;
    private String color;
    private boolean importance;
    private boolean isAllDay;
    private boolean isCommentable;
    private String photo;
    /**
     * Video reference and its preview image, filled from the node's fldVideo and fldVideoPreview
     * values.
     */
    private String video;
    private String videoPreview;

    public EditRequest(CRUD node) {
        this(NetworkConfig.getRequestMap().get("baseUrl") + "createEditDeleteData", node);
    }

    /**
     * The title fills both fldName and fldTitle. getCurrentUser must return a user here, since
     * getUserName is called on it directly. An empty or null temp image path is turned into null.
     */
    public EditRequest(String url, CRUD node) {
        this(url,
                node.getId(),
                node.getName(),
                node.getTitle(),
                node.getTitle(),
                node.isHide(),
                node.getText(),
                node.getStartDate(),
                node.getEndDate(),
                node.getRepeatedness(),
                node.isSubscription(),
                UserManager.getCurrentUserID(),
                UserManager.getCurrentUser().getUserName(),
                node.getType(),
                node.getIcon(),
                node.getColor(),
                node.isImportant(),
                node.isAllDay(),
                node.isCommentable(),
                (TextUtils.isEmpty(node.getTempImagePath())) ? null : node.getTempImagePath(),
                node.getFldVideo(),
                node.getFldVideoPreview());
    }

    /**
     * Assigns each argument to its field with no defaults, so a null fldName, fldTitle or
     * repeatedness reaches the getters unchanged; localImagePath is kept as photo and type as
     * nodeType.
     */
    public EditRequest(String url, long id, String name, String fldName,
                       String fldTitle, boolean hide, String fldText, Date startDate, Date endDate,
                       String repeatedness, boolean subscription,
                       long userId, String userName, String type, String icon, String color,
                       boolean importance, boolean isAllDay, boolean isCommentable,
                       String localImagePath, String video, String videoPreview) {

        this.url = url;
        this.id = id;
        this.name = name;
        this.fldName = fldName;
        this.fldTitle = fldTitle;
        this.hide = hide;
        this.fldText = fldText;
        this.startDate = startDate;
        this.endDate = endDate;
        this.repeatedness = repeatedness;
        this.userName = userName;
        this.userId = userId;
        this.nodeType = type;
        this.subscription = subscription;
        this.icon = icon;
        this.color = color;
        this.importance = importance;
        this.isAllDay = isAllDay;
        this.isCommentable = isCommentable;
        this.photo = localImagePath;
        this.video = video;
        this.videoPreview = videoPreview;
    }

    /**
     * These media setters, with setPhoto, are the only way to change this class's own fields after
     * construction; every other value is fixed by the constructor.
     */
    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoPreview(String videoPreview) {
        this.videoPreview = videoPreview;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoPreview() {
        return videoPreview;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isCommentable() {
        return isCommentable;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isImportance() {
        return importance;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getSubscription() {
        return subscription;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getRepeatedness() {
        return repeatedness;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * String form of startDate made by NetworkPreferences.dateToString; getEndDateAsString does
     * the same for endDate.
     */
    public String getStartDateAsString() {
        return NetworkPreferences.dateToString(startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getEndDateAsString() {
        return NetworkPreferences.dateToString(endDate);
    }

    public String getFldText() {
        return fldText;
    }

    public boolean isHide() {
        return hide;
    }

    public String getFldTitle() {
        return fldTitle;
    }

    public String getFldName() {
        return fldName;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Matches RequestInterface.RequestType.EDIT.
     */
    @Override
    public String getType() {
        return "edit";
    }
}
