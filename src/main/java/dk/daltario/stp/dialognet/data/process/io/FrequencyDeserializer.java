package dk.daltario.stp.dialognet.data.process.io;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import dk.daltario.stp.taskplanner.data.entity.extension.Frequency;

import java.lang.reflect.Type;

/**
 * Deserializer used by GSON to convert from JSON to {@link dk.daltario.stp.taskplanner.data.entity.extension.Frequency} enums
 */
public class FrequencyDeserializer implements JsonDeserializer<Frequency> {

    /**
     * Deserialize from int to Frequency enum.
     *
     * @param json    The Json data being deserialized
     * @param typeOfT The type of the Object to deserialize to
     * @param context Context for deserialization
     * @return The Frequency enum as value from input.
     * @throws com.google.gson.JsonParseException
     */
    @Override
    public Frequency deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // Any int that matches none of the three known values falls back to None.
        Frequency frequency = Frequency.None;
        // Throws if the element is not a number, for example the empty string written by
        // FrequencySerializer for a null value.
        int data = json.getAsInt();
        if (data == Frequency.Daily.getValue()) {
            frequency = Frequency.Daily;
        } else if (data == Frequency.Weekly.getValue()) {
            frequency = Frequency.Weekly;
        } else if (data == Frequency.Monthly.getValue()) {
            frequency = Frequency.Monthly;
        }

        return frequency;
    }
}
