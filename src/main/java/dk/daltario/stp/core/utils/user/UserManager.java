/*
 * Static access point for the signed-in user. Login state, credentials and selected locations live
 * in UserPreferences under fixed keys, while the UserEntity is loaded through the database DAO and
 * cached in a static field. getCurrentUser reloads that cache whenever the stored user id changes.
 * updateUser pushes an edited entity back through the DAO's synchronize, which FavoriteManager
 * relies on.
 */
package dk.daltario.stp.core.utils.user;

import android.util.Log;

import dk.daltario.stp.core.data.error.StpDataException;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.NetworkPreferences;
import dk.daltario.stp.core.utils.Converter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserManager {
	private static final String TAG = "UserManager";
    private static UserManager instance;

    /**
     * Cache for getCurrentUser, replaced by setCurrentUserID and cleared by clearUserInfo.
     */
    private static UserEntity currentUser;

    private UserManager() {}

    /**
     * This is the id that getCurrentUser compares against the cached entity.
     */
    public static long getCurrentUserID() {
        return UserPreferences.getInstance().getLong("userId");
    }
    
    /**
     * Loads the entity before storing the id, so the cache already matches the new id on the next
     * getCurrentUser call.
     */
    public static void setCurrentUserID(long currentUserID) {
    	currentUser = getUserById(currentUserID);
    	UserPreferences.getInstance().set("userId", currentUserID);
    }
    
    public static String getUserLogin() {
        return UserPreferences.getInstance().getString("userLogin");
    }
    
    public static void setUserLogin(String userLogin) {
    	UserPreferences.getInstance().set("userLogin", userLogin);
    }
    
    public static String getUserPassword() {
    	return UserPreferences.getInstance().getString("userPassword");
    }
    
    public static void setUserPassword(String userPassword) {
    	UserPreferences.getInstance().set("userPassword", userPassword);
    }

    public static boolean isRememberUser() {
        return UserPreferences.getInstance().getBoolean("rememberMe");
    }

    public static void setRememberMeFlag(boolean rememberMe) {
    	UserPreferences.getInstance().set("rememberMe", rememberMe);
    }
    
    /*
     * Location
     */
    
    public static String getCurrentHomeLocation() {
        return UserPreferences.getInstance().getString("currentLocation");
    }

    /**
     * The stored id is the key FavoriteManager uses for per-location favourites, and
     * getLastUpdateTimeForCurrentLocation uses it in its update key.
     */
    public static void setCurrentHomeLocation(String currentLocationId) {
    	UserPreferences.getInstance().set("currentLocation", currentLocationId);
    }

    public static String getCurrentHomeLocationName() {
        return UserPreferences.getInstance().getString("currentLocationName");
    }

    public static void setCurrentHomeLocationName(String locationName) {
    	UserPreferences.getInstance().set("currentLocationName", locationName);
    }

    public static String getCurrentRootLocation() {
        return UserPreferences.getInstance().getString("currentRootLocation");
    }

    public static void setCurrentRootLocation(String locationId) {
    	UserPreferences.getInstance().set("currentRootLocation", locationId);
    }

    public static String getCurrentRootLocationName() {
        return UserPreferences.getInstance().getString("currentRootLocationName");
    }

    public static void setCurrentRootLocationName(String locationName) {
    	UserPreferences.getInstance().set("currentRootLocationName", locationName);
    }
    
    /**
     * Clears the root and home locations plus the saved login and password, but leaves userId,
     * rememberMe and isLogin untouched.
     */
    public static void clearCurrentLocation() {
 		UserPreferences userPreferences = UserPreferences.getInstance();

        userPreferences.set("currentRootLocation", null);
 		userPreferences.set("currentRootLocationName", null);
 		
 		userPreferences.set("currentLocation", null);
 		userPreferences.set("currentLocationName", null);

        userPreferences.set("userLogin", null);
        userPreferences.set("userPassword", null);
 	}

    public static boolean isLoggedIn() {
        return UserPreferences.getInstance().getBoolean("isLogin");
    }

    public static void setLoggedIn(boolean isLoggedIn) {
    	UserPreferences.getInstance().set("isLogin", isLoggedIn);
    }
    
    public static void setAliasLocation(String aliasLocation) {
    	UserPreferences.getInstance().set("alias_location", aliasLocation);
    }
    
    public static String getAliasLocation() {
    	return UserPreferences.getInstance().getString("alias_location");
    }

    /*
     * Manipulation
     */
    public static UserEntity getCurrentUser() {
    	// Reloads when nothing is cached or the cached entity's id differs from the stored one. On
    	// a lookup failure it logs and returns the previous cached value, which may be null.
    	long currentUserID = getCurrentUserID();
    	if (currentUser == null || currentUser.getId() != currentUserID) {
			try {
				currentUser = (UserEntity) NetworkConfig.provider.getStpDatabaseHelper().getStpDao(UserEntity.class).findById(currentUserID);
			} catch (StpDataException e) {
				Log.e(TAG, "Current user not found!");
			}
    	}
        return currentUser;
    }
    
    /**
     * Uncached lookup that returns null when the DAO throws StpDataException.
     */
    public static UserEntity getUserById(long id) {
    	UserEntity userEntity = null;
    	try {
    		userEntity = (UserEntity) NetworkConfig.provider.getStpDatabaseHelper().getStpDao(UserEntity.class).findById(id);
    	} catch (StpDataException e) {
    		Log.e(TAG, "User not found!");
    	}
    	return userEntity;
    }
    
    /**
     * The DAO call takes a list, so the single entity is wrapped in a one-element list.
     */
    public static void updateUser(UserEntity userEntity){
  		List<UserEntity> wrapperList = new ArrayList<UserEntity>();
		wrapperList.add(userEntity);
		
		try {
			NetworkConfig.provider.getStpDatabaseHelper().getStpDao(UserEntity.class).synchronize(wrapperList, null);
		} catch (StpDataException e) {
			Log.e(TAG, "User not found!");
		}
  	}
    
    /**
     * Looks up the current user's locations entry under the key "userId_locationId". For example,
     * user 42 at location "7" reads "42_7", and a value "1000" becomes new Date(1000), formatted
     * by NetworkPreferences.dateToString. Returns null with no user, no locations, no entry, or a
     * value that is not a number.
     */
    public static String getLastUpdateTimeForCurrentLocation() {
    	String result = null;
    	
    	try {
        	UserEntity currentUser = getCurrentUser();
        	if (currentUser == null || currentUser.getLocations() == null) {
        		return null;
        	}
        	
        	Map<String, String> userLocationsMap = Converter.convertStringArrayToMap(getCurrentUser().getLocations());
        	String lastUpdateTime = userLocationsMap.get(Converter.getUpdateKeyForLocation(getCurrentUserID(), getCurrentHomeLocation()));
        	if (lastUpdateTime != null){
        		try {
        			Date lastNetworkDate = new Date(Long.valueOf(lastUpdateTime));
        			result = NetworkPreferences.dateToString(lastNetworkDate);
        		} catch (Exception e) {
        		}
        	}
		} catch (NullPointerException e) {}
        return result;
    }
    
    /**
     * Substring test against the userHome text rather than a parsed list; false when there is no
     * current user.
     */
    public static boolean hasLocation(String locationId){
    	UserEntity currentUser = getCurrentUser();
    	return currentUser != null && currentUser.getUserHome().contains(locationId);
    }
    
    /**
     * Drops the cached entity first, so the next getCurrentUser reloads it from the database.
     */
    public static void clearUserInfo(){
		currentUser = null;
    	UserPreferences.getInstance().clearUserPref();
    }
}
