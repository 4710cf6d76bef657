/*
 * Holds the options for a calendar change: the selected day, how far the change reaches, and the
 * people to notify. Extent values travel in JSON as lowercase strings. They are written by the
 * nested serializer and read back through fromString. CalendarBatchUpdate reuses these nested
 * classes for its own extent field.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.Date;

public class CalendarBatchUpdateDetails extends Model
{
    public enum Extent
    {
        ALL("all"),
        FORWARD("forward"),
        DAY("day");

        private final String mType;

        Extent(String type)
        {
            mType = type;
        }

        @Override
        public String toString()
        {
            return mType;
        }

        /**
         * Matches the string exactly, so any unrecognised value, including one in different case,
         * falls back to DAY.
         */
        public static Extent fromString(String val)
        {
            if (val.equals(ALL.mType))
            {
                return ALL;
            }

            if (val.equals(FORWARD.mType))
            {
                return FORWARD;
            }

            if (val.equals(DAY.mType))
            {
                return DAY;
            }

            return DAY;
        }
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date selectedDay;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = ExtentDeserializer.class)
    @JsonSerialize(using = ExtentSerializer.class)
    public Extent extent;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String[] notifyPersons;
    
    public static class ExtentDeserializer extends JsonDeserializer<Extent> {
        @Override
        public Extent deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
        {
            // Reads the current token's text, so an unknown string becomes DAY rather than an
            // error.
            return Extent.fromString(jp.getText());
        }
    }

    public static class ExtentSerializer extends JsonSerializer<Extent> {    
        @Override
        public void serialize(Extent value, JsonGenerator jgen, SerializerProvider provider) throws IOException
        {
            // Writes the lowercase wire name from toString, not the enum constant name.
            jgen.writeString(value.toString());
        }
    }    

    @Override
    public String getId()
    {
        // No identifier is available for these details.
        return null;
    }
}
