/*
 * Gson deserializer that turns JSON strings in the yyyy-MM-dd'T'HH:mm:ss pattern into Date objects
 * through one shared SimpleDateFormat. When the text is empty or cannot be read, it substitutes a
 * fallback date instead of failing.
 */
package dk.daltario.stp.core.network.parser;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date> {

   private static final String TAG = "DateDeserializer";

   public static Locale danish = new Locale("da", "DK");
   private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", danish);
   private TimeZone timeZone = TimeZone.getTimeZone("UTC");

   @Override
   public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
      // SimpleDateFormat keeps mutable parse state, so locking the shared formatter makes
      // concurrent deserialize calls run one at a time.
      synchronized(dateFormatter) {
         Date date;

         try {
            String dateString = jsonElement.getAsString();

            if(!TextUtils.isEmpty(dateString)) {
               date = dateFormatter.parse(dateString);
            } else {
               date = dateFormatter.parse("1970-01-01");
            }
         } catch (Exception e) {

            // Any exception lands here, including a parse failure or getAsString on a
            // non-primitive element. A fallback is chosen first and the error is logged
            // afterwards, so the method returns a date instead of throwing.
            try {
               date = dateFormatter.parse("1970-01-01");

            } catch (ParseException p) {
               date = new Date();
            }

            Log.e(TAG, "Can't parse date", e);
         }

         return date;
      }
   }
}
