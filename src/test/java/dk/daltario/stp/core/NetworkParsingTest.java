/*
 * Feeds hand-written JSON to NetworkConfig.gson and checks the mapping into GeneralUserResponse
 * and UserEntity. Server field names such as fldUsername map to the entity getters, a date string
 * without a zone is read into a Date, and a field marked @Exclude is ignored in both directions. A
 * second case checks that an unparsable date still yields a non-null date.
 */
package dk.daltario.stp.core;

import android.app.Application;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.utils.user.GeneralUserResponse;
import dk.daltario.stp.core.utils.user.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The JSON parsing of NetworkConfig's Gson: dates and fields marked @Exclude.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkParsingTest {

    @Test
    public void parsesServerDatesAndSkipsExcludedFields() {
        String json = "{\"dataResponse\":{\"status\":\"1\",\"message\":\"ok\"},"
                + "\"data\":[{\"id\":5,\"fldUsername\":\"anna\",\"fldUserFirstLogin\":\"2016-03-04T10:20:30\","
                + "\"locations\":[\"x\"]}]}";
        // The response's data comes back as a list whose elements are cast to UserEntity.
        GeneralUserResponse response = NetworkConfig.gson.fromJson(json, GeneralUserResponse.class);

        assertEquals("1", response.getDataResponse().getStatus());
        UserEntity user = (UserEntity) response.getData().get(0);
        assertEquals("anna", user.getLogin());
        // The date string has no zone, so it is checked field by field in the default Calendar
        // rather than as an instant.
        Calendar firstLogin = Calendar.getInstance();
        firstLogin.setTime(user.getFirstLoginDate());
        assertEquals(2016, firstLogin.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, firstLogin.get(Calendar.MONTH));
        assertEquals(10, firstLogin.get(Calendar.HOUR_OF_DAY));
        // local-only fields are neither read nor written
        assertNull(user.getLocations());
        // Set by hand so that the writing side is tested with a value present.
        user.setLocations(new String[]{"home"});
        assertFalse(NetworkConfig.gson.toJson(user).contains("locations"));
    }

    @Test
    public void badDateFallsBackToADateInsteadOfFailing() {
        // There is no dataResponse object here, so parsing must also cope with that wrapper
        // missing.
        String json = "{\"data\":[{\"id\":1,\"fldUserFirstLogin\":\"not a date\"}]}";
        UserEntity user = (UserEntity) NetworkConfig.gson.fromJson(json, GeneralUserResponse.class).getData().get(0);
        // Only non-null is asserted; which date is put in its place is left open.
        assertNotNull(user.getFirstLoginDate());
    }
}
