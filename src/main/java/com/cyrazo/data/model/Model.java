package com.cyrazo.data.model;

import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.Time;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The abstract base class for all models.
 */
public abstract class Model {

    /**
     * @return A unique ID that identifies the model.  This should either follow an ID field
     * in the specific model instance or be the ID of a singleton instance
     */
    @JsonIgnore
    public abstract String getId();

    /**
     * Shared tag for the debug logging of JSON failures below.
     */
    final static private String LOG_TAG = "Model";

    /**
     * The all-zero ID.
     */
    public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Generates UUIDs.  Can be replaced to generate non-random UUIDs.
     */
    public static UUIDGenerator UUID_GENERATOR = new UUIDGenerator() {
        // Default generator: random UUIDs. Replacing the static field affects every caller
        // process-wide.
        @Override
        public UUID getUUID() {
            return UUID.randomUUID();
        }
    };

    public interface UUIDGenerator {
        UUID getUUID();
    }

    /*
     * JSON ObjectMapper
     */
    protected static ObjectMapper sObjectMapper = new ObjectMapper();
    static {
        // Null-valued properties are left out of the output entirely rather than written as null,
        // so a reader cannot tell a null field from an absent one.
        sObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // unknown properties in the input are ignored
        sObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Implemented by classes that take a String and assign it to one of their text fields.
     */
    public interface TextFieldSetter {
        void setData(String data);
    }

    /**
     * Converts this object to its JSON string.
     *
     * @return a JSON string representation of this instance of T.
     */
    @JsonIgnore
    public String getJSONString() {
        return getJSONStringOfObject(this);
    }

    /**
     * Static method for converting the passed object to its JSON string.
     *
     * @param object
     * @return String
     */
    @JsonIgnore
    public static String getJSONStringOfObject(Object object) {

        StringWriter stringWriter = new StringWriter();
        try {
            // Any failure is logged and swallowed, so the caller gets whatever was written before
            // the error, possibly an empty or partial string, and cannot tell it from success.
            sObjectMapper.writeValue(stringWriter, object);
        } catch (JsonGenerationException e) {
            LogUtils.d(LOG_TAG, "getJSONString JsonGenerationException: " + e);
        } catch (JsonMappingException e) {
            LogUtils.d(LOG_TAG, "getJSONString JsonMappingException: " + e);
        } catch (IOException e) {
            LogUtils.d(LOG_TAG, "getJSONString IOException: " + e);
        }

        return stringWriter.toString();
    }

    /**
     * Constructs an instance of T from passed JSON string.
     *
     * @param sourceJson
     * @param <T>
     * @return instance of T or null
     */
    public static <T> T parseObject(String sourceJson, Class<T> classToParse) {
        try {
            // Returns null instead of throwing on malformed JSON or a type mismatch, so callers
            // must null-check the result.
            return sObjectMapper.readValue(sourceJson, classToParse);
        }
        catch (JsonParseException e) {
            LogUtils.d(LOG_TAG, "parseObject JsonParseException: " + e);
        } catch (JsonMappingException e) {
            LogUtils.d(LOG_TAG, "parseObject JsonMappingException: " + e);
        } catch (IOException e) {
            LogUtils.d(LOG_TAG, "parseObject IOException: " + e);
        }
        return null;
    }


    public static <T> List<T> parseObjectsList(String sourceJson, Class<T> classToParse) {

        try {
            // The collection type carries the element class at runtime so Jackson builds instances
            // of classToParse rather than generic maps; the cast only satisfies the compiler.
            return (List<T>)sObjectMapper.readValue(sourceJson,
                    TypeFactory
                    .defaultInstance()
                    .constructCollectionType(List.class,
                            classToParse));
        }
        catch (JsonParseException e) {
            LogUtils.d(LOG_TAG, "parseObject JsonParseException: " + e);
        } catch (JsonMappingException e) {
            LogUtils.d(LOG_TAG, "parseObject JsonMappingException: " + e);
        } catch (IOException e) {
            LogUtils.d(LOG_TAG, "parseObject IOException: " + e);
        }
        // Any parse failure yields null, not an empty list.
        return null;
    }

    /**
     * Jackson deserializer for a date and time with time zone.
     */
    public static class DateTimeZDeserializer extends JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            String text = jp.getText();
            Date newDate = DateFormats.yearMonthTimeWithTZFromString(text);
            if (newDate != null) {
                return newDate;
            } else {
                // A date string that the format cannot read aborts deserialization with an
                // unchecked exception instead of leaving the field null.
                throw new RuntimeException("Failed to convert date: " + text);
            }
        }
    }

    /**
     * Jackson deserializer for a date and time.
     */
    public static class DateTimeDeserializer extends JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            String text = jp.getText();
            Date newDate = DateFormats.yearMonthTimeWithTFromString(text);
            if (newDate != null) {
                return newDate;
            } else {
                // Same rule as the time-zone variant: an unreadable date throws rather than
                // yielding null.
                throw new RuntimeException("Failed to convert date: " + text);
            }
        }
    }

    /**
     * Jackson deserializer for Date only (no time).
     */
    public static class DateOnlyDeserializer extends JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            String text = jp.getText();
            Date newDate = DateFormats.yearMonthFromString(text);
            if (newDate != null) {
                return newDate;
            } else {
                // Same rule as the other date deserializers: an unreadable date throws rather than
                // yielding null.
                throw new RuntimeException("Failed to convert date: " + text);
            }
        }
    }

    public static class DateTimeZSerializer extends JsonSerializer<Date> {
        @Override
        public void serialize(Date dateTime, JsonGenerator gen, SerializerProvider provider) throws IOException {
            // Writes the same format that DateTimeZDeserializer reads, so the two should be paired
            // on a field to round-trip.
            gen.writeString(DateFormats.yearMonthTimeWithTZToString(dateTime));
        }
    }

    public static class DateTimeSerializer extends JsonSerializer<Date> {
        @Override
        public void serialize(Date dateTime, JsonGenerator gen, SerializerProvider provider) throws IOException {
            // Pairs with DateTimeDeserializer for round-tripping.
            gen.writeString(DateFormats.yearMonthTimeWithTToString(dateTime));
        }
    }

    public static class DateOnlySerializer extends JsonSerializer<Date> {
        @Override
        public void serialize(Date dateTime, JsonGenerator gen, SerializerProvider provider) throws IOException {
            // Pairs with DateOnlyDeserializer; any time of day is not written.
            gen.writeString(DateFormats.yearMonthToString(dateTime));
        }
    }

    public static class TimeDeserializer extends JsonDeserializer<Time> {
        @Override
        public Time deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // The raw text is handed to Time unchanged; this class does no validation.
            return new Time(jp.getText());
        }
    }

    public static class TimeSerializer extends JsonSerializer<Time> {
        @Override
        public void serialize(Time time, JsonGenerator gen, SerializerProvider provider) throws IOException {
            // Writes the storable form that TimeDeserializer passes back to the Time constructor.
            gen.writeString(time.getStorableString());
        }
    }

}
