/*
 * Describes a fetch from the httpapirequest endpoint. The type constructor picks which query
 * values to fill for home, visitors, data or root requests, reading the current locations and user
 * from UserManager. Every case goes through setRequest, which for data requests also attaches the
 * last update time of the current location.
 */
package dk.daltario.stp.core.network.request;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.utils.user.UserManager;

public class GetDataRequest extends BaseRequest {

    /**
     * Public and also returned by getType, so it holds the data type string rather than a fixed
     * request-kind constant.
     */
    public String type;
    private String url;
    private String visitors;
    private String rootId;
    private String id;
    private String userID;
    private String visitorsData;
    private String time;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }


    /**
     * The default request fetches data for the current home location.
     */
    public GetDataRequest() {
        this(DataTypes.DATA);
    }

    public GetDataRequest(String type) {
        String locationId, userId;
        String url = NetworkConfig.getRequestMap().get("baseUrl") + "httpapirequest";
        // HOME_VISITORS sends type home with visitors set to visitors. CUSTOM, MEDIA or any
        // unknown text match no case, so every field stays null; a null type throws
        // NullPointerException from the string switch.
        switch (type) {
            case DataTypes.HOME_VISITORS:
                setRequest(url, DataTypes.HOME, DataTypes.HOME_VISITORS, null, null, null, null);
                break;
            case DataTypes.HOME:
                locationId = UserManager.getCurrentRootLocation();
                setRequest(url, DataTypes.HOME, null, locationId, null, null, null);
                break;
            case DataTypes.DATA:
                locationId = UserManager.getCurrentHomeLocation();
                // A non-positive user ID counts as none: an ID of 17 becomes 17, while 0 leaves
                // userID null.
                userId = UserManager.getCurrentUserID() > 0 ? String.valueOf(UserManager.getCurrentUserID()) : null;
                // In the visitor app, the data request also asks for visitors data.
                if (NetworkConfig.isVisitorApp())
                    setRequest(url, DataTypes.DATA, null, null, locationId, userId, DataTypes.HOME_VISITORS);
                else
                    setRequest(url, DataTypes.DATA, null, null, locationId, userId, null);
                break;
            case DataTypes.ROOT:
                setRequest(url, DataTypes.ROOT, null, null, null, null, null);
                break;
        }
    }

    public GetDataRequest(String url, String type, String visitors, String rootId, String id, String userID, String visitorsData) {
        setRequest(url, type, visitors, rootId, id, userID, visitorsData);
    }

    public void setRequest(String url, String type, String visitors, String rootId, String id, String userID, String visitorsData) {
        this.url = url;
        this.type = type;
        this.visitors = visitors;
        this.rootId = rootId;
        this.id = id;
        this.userID = userID;
        this.visitorsData = visitorsData;

        // Only data requests carry a time. If no update time is stored, time keeps its previous
        // value, which is null on a new object; type must not be null here.
        if (type.equals(DataTypes.DATA)) {
            String timeString = UserManager.getLastUpdateTimeForCurrentLocation();
            if (timeString != null) {
                this.time = timeString;
            }
        }
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getVisitors() {
        return visitors;
    }

    public String getVisitorsData() {
        return visitorsData;
    }

    public interface DataTypes {
        String DATA = "data";
        String HOME = "home";
        String HOME_VISITORS = "visitors";
        String CUSTOM = "custom";
        String ROOT = "root";
        String MEDIA = "media";
    }

}
