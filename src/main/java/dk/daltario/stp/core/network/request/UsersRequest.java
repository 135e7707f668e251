/*
 * Describes a lookup of several users by ID at the httpapirequest endpoint, reporting type users.
 */
package dk.daltario.stp.core.network.request;

import dk.daltario.stp.core.network.NetworkConfig;

import java.util.Arrays;
import java.util.List;

public class UsersRequest extends BaseRequest {
   private String url;
   private String usersIds;

   public UsersRequest(List<String> ids) {
      this(NetworkConfig.getRequestMap().get("baseUrl") + "httpapirequest", ids);
   }

   public UsersRequest(String url, List<String> ids) {
      this.url = url;
      // Arrays.toString gives [4, 9] for the IDs 4 and 9, and removing the brackets leaves 4, 9.
      // An empty list yields an empty string, and brackets inside an ID are removed too.
      usersIds = Arrays.toString(ids.toArray()).replaceAll("\\[", "").replaceAll("]", "");
   }

   public String getUrl() {
      return url;
   }

   public String getUsersIds() {
      return usersIds;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   @Override
   public String getType() {
      return "users";
   }
}
