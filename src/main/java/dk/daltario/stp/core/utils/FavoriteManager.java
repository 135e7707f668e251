/*
 * Keeps per-location favourite ids for the current user. Every operation reads the user's
 * favourites map and picks the list keyed by UserManager's current home location. Mutations write
 * the whole map back through UserEntity.setFavoritesMap and UserManager.updateUser. A current user
 * must exist, and long ids are compared as their decimal strings.
 */
package dk.daltario.stp.core.utils;

import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteManager {

	public static boolean isFavorite(long id){
		return isFavorite(String.valueOf(id));
	}
	
	public static boolean isFavorite(String id) {
		List<String> currentFavorites = getCurrentFavorites();
		return currentFavorites.contains(id);
	}

	public static void addToFavorites(long id) {
		addToFavorites(String.valueOf(id));
	}
	
	/**
	 * Appends without checking for an existing entry.
	 */
	public static void addToFavorites(String id) {
		List<String> currentFavorites = getCurrentFavorites();
		currentFavorites.add(id);
		updateFavoritesForCurrentLocation(currentFavorites);
	}

	public static void removeFromFavorites(long id) {
		removeFromFavorites(String.valueOf(id));
	}
	
	/**
	 * Removes only the first occurrence, and the list is written back even when the id was absent.
	 */
	public static void removeFromFavorites(String id) {
		List<String> currentFavorites = getCurrentFavorites();
		if (currentFavorites.contains(id)){
			currentFavorites.remove(currentFavorites.indexOf(id));
		}
		updateFavoritesForCurrentLocation(currentFavorites);
	}
	
	/**
	 * Returns a copy, so callers may change it without touching the stored favourites. An unknown
	 * location gives an empty list.
	 */
	public static List<String> getCurrentFavorites() {
		List<String> list = new ArrayList<String>();
		Map<String, List<String>> allFavoritesByCurrentUser = getAllFavoritesByCurrentUser();
		List<String> favoritesByLocation = allFavoritesByCurrentUser.get(UserManager.getCurrentHomeLocation());
		if (favoritesByLocation != null){
			list = new ArrayList<String>(favoritesByLocation);
		}
		return list;
	}

	private static Map<String, List<String>> getAllFavoritesByCurrentUser(){
		return UserManager.getCurrentUser().getFavoritesMap();
	}
	
	private static void updateFavoritesForCurrentLocation(List<String> listForCurrentLocation){
		Map<String, List<String>> map = getAllFavoritesByCurrentUser();
		map.put(UserManager.getCurrentHomeLocation(), listForCurrentLocation);
		UserEntity currentUser = UserManager.getCurrentUser();
		currentUser.setFavoritesMap(map);
		UserManager.updateUser(currentUser);
	}
}
