package dk.daltario.stp.dialognet.data.process.io;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import dk.daltario.stp.taskplanner.data.entity.extension.Frequency;

import java.lang.reflect.Type;

/**
 * Serializer used by GSON to convert from {@link dk.daltario.stp.taskplanner.data.entity.extension.Frequency} enums to Json elements.
 */
public class FrequencySerializer implements JsonSerializer<Frequency> {

    /**
     * Serialize frequency into a JsonElement.
     *
     * @param src       the frequency object that needs to be converted to Json.
     * @param typeOfSrc the actual type (fully genericized version) of the source object.
     * @param context   a context for serialization
     * @return a JsonElement corresponding to the specified object.
     */
    @Override
    public JsonElement serialize(Frequency src, Type typeOfSrc, JsonSerializationContext context) {

        JsonElement frequency;
        if (src != null) {
            frequency = new JsonPrimitive(src.getValue());
        } else {
            // A null frequency is written as an empty string rather than JSON null, and
            // FrequencyDeserializer cannot read it back.
            frequency = new JsonPrimitive("");
        }

        return frequency;
    }
}
