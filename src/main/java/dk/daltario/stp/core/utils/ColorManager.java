/*
 * Turns hex colour strings into Android colour ints. It falls back to a shared default, light grey
 * until init replaces it, whenever the input is empty, misshaped or cannot be parsed.
 */
package dk.daltario.stp.core.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

public class ColorManager {
	
	private static int defaultColor = Color.LTGRAY;
	
	public static void init(int defaultColor){
		ColorManager.defaultColor = defaultColor;
	}
	
	public static boolean validateColor(String rawColor){
		return parseColor(rawColor) != defaultColor;
	}
	
	public static int getColor(){
		return defaultColor;
	}
	
	/**
	 * Accepts only "#RRGGBB" or bare "RRGGBB". For example, "FF0000" becomes "#FF0000", while
	 * "#FFF" or an eight-digit value returns the default.
	 */
	public static int getColor(String rawColor){
		int color = defaultColor;
		if (TextUtils.isEmpty(rawColor)){
			return color;
		}
		
		if (rawColor.length() == 7 && rawColor.contains("#")){
			color = parseColor(rawColor);
		}else if (rawColor.length() == 6){
			rawColor = "#" + rawColor;
			color = parseColor(rawColor);
		}

		return color;
	}
	
	/**
	 * Any exception from Color.parseColor is swallowed and the default is returned.
	 */
	private static int parseColor(String color){
		int parsedInt = defaultColor;
		try {
			parsedInt = Color.parseColor(color);
		} catch (Exception e) {
		}
		return parsedInt;
	}
	
	public static void setColorForView(View targetView, String rawColor){
		targetView.setBackgroundColor(getColor(rawColor));
	}
}
