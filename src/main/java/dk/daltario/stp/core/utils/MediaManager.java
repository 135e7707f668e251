/*
 * Builds media request URLs from the configured "baseUrl". For example, image "9" at width 200
 * ends in "request=media&id=9&width=200"; the id is not URL-encoded.
 */
package dk.daltario.stp.core.utils;

import dk.daltario.stp.core.network.NetworkConfig;

public class MediaManager {

    public static String getThumbLink(String imageId, int width){
    	return NetworkConfig.getRequestMap().get("baseUrl") + "httpapirequest?request=media&id=" + imageId + "&width=" + String.valueOf(width);
    }
    
    public static String getImageLink(String imageId){
    	return NetworkConfig.getRequestMap().get("baseUrl") + "httpapirequest?request=media&id=" + imageId;
    }
}
