/*
 * User record that Gson fills from server fields named "fld…" and that ORMLite stores in its own
 * table. Besides profile data and permission flags, it holds three serialized string arrays of
 * "key=value" lines. The map getters and setFavoritesMap turn these into maps through Converter,
 * and FavoriteManager and UserManager work on those maps. Each map getter builds a new map, so
 * changing a returned map has no effect until it is written back.
 */
package dk.daltario.stp.core.utils.user;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.annotation.Exclude;
import dk.daltario.stp.core.utils.Converter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class UserEntity extends StpBaseEntity {
	/*
	 * Field
	 */
	@SerializedName("fldAvatar")
	@DatabaseField(columnName = "userImage", canBeNull = false, defaultValue = "")
	protected String userImage;
	
	@SerializedName("fldEmail")
	@DatabaseField(columnName = "email", canBeNull = false, defaultValue = "")
	private String email;
	
	@SerializedName("fldCommonLogin")
	@DatabaseField(columnName = "commonuser", defaultValue = "False")
	private boolean commonUser;
	
	/**
	 * Gson reads "fldUsername" into login, while the "username" column holds userName from
	 * "fldName"; these column names do not match the field names.
	 */
	@SerializedName("fldUsername")
	@DatabaseField(columnName = "login", canBeNull = false, defaultValue = "")
	private String login;

	@SerializedName("fldPassword")
	@DatabaseField(columnName = "password", canBeNull = false, defaultValue = "")
	private String password;
	
	@SerializedName("fldName")
	@DatabaseField(columnName = "username", canBeNull = false, defaultValue = "")
	private String userName;
	
	/**
	 * Free text that UserManager.hasLocation searches with a substring test for a location id.
	 */
	@SerializedName("fldUserHome")
	@DatabaseField(columnName = "userhome", canBeNull = false, defaultValue = "")
	private String userHome;
	
	/**
	 * The permission flags use the text "False" as their column default.
	 */
	@SerializedName("fldCreateMessage")
	@DatabaseField(columnName = "cancreatemessage", defaultValue = "False")
	private boolean canCreateMessage;
	
	@SerializedName("fldCreateEvent")
	@DatabaseField(columnName = "cancreateevent", defaultValue = "False")
	private boolean canCreateEvent;
	
	@DatabaseField(columnName = "cancreatecomment", defaultValue = "False")
	private boolean canCreateComment;
	
	@SerializedName("fldCreateMedia")
	@DatabaseField(columnName = "cancreatemedia", defaultValue = "False")
	private boolean canCreateMedia;
	
	@SerializedName("fldCreateArticle")
	@DatabaseField(columnName = "cancreatearticle", defaultValue = "False")
	private boolean canCreateArticle;
	
	/**
	 * May be null after loading; getFirstLoginDate then substitutes the epoch.
	 */
	@SerializedName("fldUserFirstLogin")
	@DatabaseField(columnName = "firstLoginDate", dataType = DataType.DATE)
	private Date firstLoginDate;
	
	/**
	 * Unlike the other flags, this one has a field initializer of false and no column default.
	 */
	@SerializedName("fldGetMessage")
	@DatabaseField(columnName = "fldGetMessage")
    private boolean canReceivePushNotification = false;
	
	/**
	 * Entries are "userId_locationId=millis" lines, read by
	 * UserManager.getLastUpdateTimeForCurrentLocation; for example, "42_7=1000".
	 */
	@Exclude
	@DatabaseField(columnName = "locations", dataType = DataType.SERIALIZABLE)
	private String[] locations;
	
	/**
	 * Entries are "locationId=id1,id2" lines, one per home location, as kept by FavoriteManager.
	 */
	@Exclude
	@DatabaseField(columnName = "favorites", dataType = DataType.SERIALIZABLE)
	private String[] favorites;
	
	/**
	 * Uses the same line format as favorites and is read through getSubscriptionsMap.
	 */
	@Exclude
	@DatabaseField(columnName = "subscriptions", dataType = DataType.SERIALIZABLE)
	private String[] subscriptions;
	
	
	
	/*
	 * Get&Set
	 */

	public String getUserImage() {
		return this.userImage;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserHome() {
		return userHome;
	}

	public void setUserHome(String userHome) {
		this.userHome = userHome;
	}
	
	public boolean isCommonUser() {
		return commonUser;
	}

	public void setCommonUser(boolean commonUser) {
		this.commonUser = commonUser;
	}
	
	public boolean isCanCreateMessage() {
		return canCreateMessage;
	}

	public void setCanCreateMessage(boolean canCreateMessage) {
		this.canCreateMessage = canCreateMessage;
	}
	
	public boolean isCanCreateEvent() {
		return canCreateEvent;
	}

	public void setCanCreateEvent(boolean canCreateEvent) {
		this.canCreateEvent = canCreateEvent;
	}
	
	public boolean isCanCreateComment() {
		return canCreateComment;
	}

	public void setCanCreateComment(boolean canCreateComment) {
		this.canCreateComment = canCreateComment;
	}
	
	public boolean isCanCreateMedia() {
		return canCreateMedia;
	}

	public void setCanCreateMedia(boolean canCreateMedia) {
		this.canCreateMedia = canCreateMedia;
	}
	
	public boolean isCanCreateArticle() {
		return canCreateArticle;
	}

	public void setCanCreateArticle(boolean canCreateArticle) {
		this.canCreateArticle = canCreateArticle;
	}
	
	public boolean isCanReceivePushNotification() {
		return canReceivePushNotification;
	}

	public void setCanReceivePushNotification(boolean canReceivePushNotification) {
		this.canReceivePushNotification = canReceivePushNotification;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getLocations() {
		return locations;
	}
	
	/**
	 * A null array yields an empty map, because Converter catches the failure.
	 */
	public Map<String, String> getLocationsMap(){
		return Converter.convertStringArrayToMap(locations);
	}

	public void setLocations(String[] locations) {
		this.locations = locations;
	}

	public String[] getFavorites() {
		return favorites;
	}
	
	/**
	 * Null favorites give an empty map; otherwise each line becomes a location key with its list
	 * of ids.
	 */
	public Map<String, List<String>> getFavoritesMap(){
		Map<String, List<String>> favoriteMap = new HashMap<String, List<String>>();
		if (favorites != null){
			favoriteMap = Converter.convertStringArrayToComplexMap(favorites);
		}
		
		return favoriteMap;
	}

	/**
	 * A null map leaves favorites null, since the converter then returns null.
	 */
	public void setFavoritesMap(Map<String, List<String>> map){
		setFavorites(Converter.convertComplexMapToStringArray(map));
	}
	
	public void setFavorites(String[] favorites) {
		this.favorites = favorites;
	}
	
	public String[] getSubscriptions() {
		return subscriptions;
	}
	
	public Map<String, List<String>> getSubscriptionsMap(){
		Map<String, List<String>> subscriptionsMap = new HashMap<String, List<String>>();
		if (subscriptions != null){
			subscriptionsMap = Converter.convertStringArrayToComplexMap(subscriptions);
		}
		
		return subscriptionsMap;
	}
	
	public void setSubscriptions(String[] subscriptions) {
		this.subscriptions = subscriptions;
	}

	/**
	 * On the first read of a null value, writes the epoch Date(0) into the field, so the
	 * substituted value stays on the entity.
	 */
	public Date getFirstLoginDate() {
		if (firstLoginDate == null){
			firstLoginDate = new Date(0);
		}
		return firstLoginDate;
	}

	public void setFirstLoginDate(Date firstLoginDate) {
		this.firstLoginDate = firstLoginDate;
	}

    /**
     * Falls back to the inherited name when userName is empty; userName itself must not be null.
     */
    public String getNameOfUser(){
        return userName.isEmpty() ? name : userName;
    }

}
