/*
 * Builds a serializable description of a node to be created on the server. The CRUD constructors
 * read the content fields from the node, add the current user's ID from UserManager and target the
 * createEditDeleteData endpoint. The full constructor stores the values and fills defaults for a
 * missing field name, title or repeat period. Getters expose the values, the two dates are also
 * offered as strings through NetworkPreferences, and getType reports create.
 */
package dk.daltario.stp.core.network.request;

import android.text.TextUtils;

import dk.daltario.stp.core.network.CRUD;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.NetworkPreferences;
import dk.daltario.stp.core.utils.user.UserManager;

import java.util.Date;

public class CreateRequest extends BaseRequest {
    private String url;
    private long parentId;
    private String name;
    private String fldName;
    private String fldTitle;
    private boolean hide;
    private String fldText;
    private Date startDate;
    private Date endDate;
    private String repeatedness;
    private long userId;
    private String userName;
    private String nodeType;
    private boolean subscription;
    private String icon;
    private String color;
    private boolean importance;
    private boolean isAllDay;
    private boolean isCommentable;
    /**
     * Local file path of an image to upload, or null when the node has none; setPhoto can replace
     * it after construction.
     */
    private String photo;
    private String fldExtra;
    private String video;
    private String videoPreview;

    public String getVideo() {
        return video;
    }

    public String getVideoPreview() {
        return videoPreview;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Builds the URL from the "baseUrl" entry of the request map.
     */
    public CreateRequest(CRUD node) {
        this(NetworkConfig.getRequestMap().get("baseUrl") + "createEditDeleteData", node);
    }

    /**
     * The node's title is passed as both fldName and fldTitle, so the name fallbacks in the full
     * constructor apply whenever the title is null. The owner ID comes from the current user, not
     * the node, while the user name comes from the node. An empty or null temp image path becomes
     * null rather than an empty string.
     */
    public CreateRequest(String url, CRUD node) {
        this(url,
                node.getParentId(),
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
                node.getUserName(),
                node.getType(),
                node.getIcon(),
                node.getColor(),
                node.isImportant(),
                node.isAllDay(),
                node.isCommentable(),
                node.getFldExtra(),
                (TextUtils.isEmpty(node.getTempImagePath())) ? null : node.getTempImagePath(),
                node.getFldVideo(),
                node.getFldVideoPreview());
    }

    /**
     * Stores the arguments as given except for three defaults; localImagePath is kept in the photo
     * field and type in nodeType.
     */
    public CreateRequest(
            String url,
            long parentId,
            String name,
            String fldName,
            String fldTitle,
            boolean hide,
            String fldText,
            Date startDate,
            Date endDate,
            String repeatedness,
            boolean subscription,
            long userId,
            String userName,
            String type,
            String icon,
            String color,
            boolean importance,
            boolean isAllDay,
            boolean isCommentable,
            String fldExtra,
            String localImagePath,
            String video,
            String videoPreview) {

        this.url = url;
        this.parentId = parentId;
        this.name = name;
        // A null field name or title falls back to name: with name Meeting and a null title, both
        // fldName and fldTitle become Meeting. Empty strings are kept, since only null triggers
        // the fallback.
        this.fldName = (fldName != null) ? fldName : name;
        this.fldTitle = (fldTitle != null) ? fldTitle :  name;
        this.hide = hide;
        this.fldText = fldText;
        this.startDate = startDate;
        this.endDate = endDate;
        // A null repeat period is stored as none, and there is no setter, so getRepeatedness never
        // returns null.
        this.repeatedness = (repeatedness != null) ? repeatedness : "none";
        this.subscription = subscription;
        this.userId = userId;
        this.userName = userName;
        this.nodeType = type;
        this.icon = icon;
        this.color = color;
        this.importance = importance;
        this.isAllDay = isAllDay;
        this.isCommentable = isCommentable;
        this.fldExtra = fldExtra;
        this.photo = localImagePath;
        this.video = video;
        this.videoPreview = videoPreview;

    }

    public String getUrl() {
        return url;
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getFldName() {
        return fldName;
    }

    public String getFldTitle() {
        return fldTitle;
    }

    public boolean isHide() {
        return hide;
    }

    public String getFldText() {
        return fldText;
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

    public String getRepeatedness() {
        return repeatedness;
    }

    /**
     * Named getSubscription rather than isSubscription, unlike the other boolean getters.
     */
    public boolean getSubscription() {
        return subscription;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public boolean isImportance() {
        return importance;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public boolean isCommentable() {
        return isCommentable;
    }

    public String getFldExtra() {
        return fldExtra;
    }

    /**
     * Returns the same text as RequestInterface.RequestType.CREATE.
     */
    @Override
    public String getType() {
        return "create";
    }
}
