/*
 * Converts between "key=value" string arrays, as stored on UserEntity, and maps, including a form
 * whose values are comma-separated lists. Every method catches exceptions, so a failure returns
 * the partly built map, or null for the array conversions.
 */
package dk.daltario.stp.core.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Converter {

	/**
	 * Splits each entry on "=" and keeps the first two parts, so "a=b=c" maps a to b. A null array
	 * gives an empty map. An entry with no value, such as "k" or "k=", ends the loop and keeps the
	 * entries before it.
	 */
	public static Map<String, String> convertStringArrayToMap(String[] rawData){
		Map<String, String> convertedData = new HashMap<String, String>();
		try {
			List<String> supportList = new ArrayList<String>(Arrays.asList(rawData));
			for (String expessionBetweenEquals : supportList) {
				String[] split = expessionBetweenEquals.split("=");
				convertedData.put(split[0], split[1]);
			}
		} catch (Exception e) {
		}
		
		return convertedData;
	}
	
	/**
	 * For example, user 42 and location "7" give "42_7".
	 */
	public static String getUpdateKeyForLocation(long userId, String locationId){
		return userId + "_" + locationId;
	}
	
	public static Map<String, List<String>> convertStringArrayToComplexMap(String[] rawData){
		Map<String, List<String>> convertedData = new HashMap<String, List<String>>();
		try {
			List<String> supportList = new ArrayList<String>(Arrays.asList(rawData));
			for (String expessionBetweenEquals : supportList) {
				// The -1 limit keeps a trailing empty part, so "7=" yields key "7" with an empty
				// list instead of throwing.
				String[] split = expessionBetweenEquals.split("=", -1);
				
				List<String> locationList = new ArrayList<String>();
				if (!TextUtils.isEmpty(split[1])){
					String[] locationArray = split[1].split(",");
					locationList = new ArrayList<String>(Arrays.asList(locationArray));
				}
				
				convertedData.put(split[0], locationList);
			}
		} catch (Exception e) {
		}
		
		return convertedData;
	}
	
	public static String[] convertMapToStringArray(Map<String, String> rawData){
		String[] convertedData = null;
		try {
			List<String> supportList = new ArrayList<String>();
			Set<Entry<String, String>> entrySet = rawData.entrySet();
			for (Entry<String, String> entry : entrySet) {
				supportList.add(entry.getKey() + "=" + entry.getValue());
			}
			convertedData = supportList.toArray(new String[supportList.size()]);
		} catch (Exception e) {
		}
		
		return convertedData;
	}
	
	/**
	 * Inverse of convertStringArrayToComplexMap: {"7": ["a", "b"]} becomes "7=a,b", and a null or
	 * empty list becomes "7=". A null map returns null.
	 */
	public static String[] convertComplexMapToStringArray(Map<String, List<String>> rawData){
		String[] convertedData = null;
		try {
			List<String> supportList = new ArrayList<String>();
			Set<Entry<String, List<String>>> entrySet = rawData.entrySet();
			for (Entry<String, List<String>> entry : entrySet) {
				String listItems = "";
				if (entry.getValue() != null && entry.getValue().size() != 0){
					for (String listItem : entry.getValue()){
						if (listItems.length() == 0){
							listItems = listItem;
						}else{
							listItems += "," + listItem;
						}
					}
				}
				
				String line = entry.getKey() + "=" + listItems;
				supportList.add(line);
			}
			convertedData = supportList.toArray(new String[supportList.size()]);
		} catch (Exception e) {
		}
		
		return convertedData;
	}
}
