/*
 * Gives model objects one shared JSON mapping layer. A single static Jackson ObjectMapper is
 * configured once when the class loads: null properties are left out and unknown JSON fields are
 * ignored. getJSONString and getJSONStringOfObject serialize with it, and parseObject and
 * parseObjectsList parse with it. All four log Jackson and IO failures and return a possibly empty
 * string or null, so callers must check results rather than catch. The nested serializer and
 * deserializer classes convert Date and Time values to and from strings through DateFormats and
 * Time. Subclasses supply an id through getId.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.Time;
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
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * This base class provides utility for the top level model objects.
 *
 */
public abstract class Model {
    private static final String LOG_TAG = "Model";

    public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Public and non-final, so it can be reassigned to control the UUIDs produced; the default
     * returns random UUIDs from UUID.randomUUID.
     */
    public static UUIDGenerator UUID_GENERATOR = new UUIDGenerator() {

        @Override
        public UUID getUUID() {
            return UUID.randomUUID();
        }

    };

    /**
     * Shared by every subclass and by all static helpers, so any change to its configuration
     * affects all serialization and parsing at once.
     */
    protected static ObjectMapper sObjectMapper;

    static {
        sObjectMapper = new ObjectMapper();
        // Properties whose value is null are dropped from output; a per-property @JsonInclude, as
        // Photo uses, can override this for single fields.
        sObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // JSON fields with no matching property are skipped instead of failing the whole parse.
        sObjectMapper.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @JsonIgnore
    public String getJSONString()
    {
        // Serializes the runtime subclass, so the output holds that subclass's annotated
        // properties.
        String s = getJSONStringOfObject(this);
        return s;
    }

    @JsonIgnore
    public static String getJSONStringOfObject(Object obj)
    {
        // If writeValue fails partway, the writer keeps whatever was written before the exception,
        // so the result can be empty or truncated JSON rather than an exception.
        StringWriter w = new StringWriter();
        try {
            sObjectMapper.writeValue(w, obj);
        } catch (JsonGenerationException e) {
            LogUtils.d(LOG_TAG, "getJSONString JsonGenerationException: " + e);
        } catch (JsonMappingException e) {
            LogUtils.d(LOG_TAG, "getJSONString JsonMappingException: " + e);
        } catch (IOException e) {
            LogUtils.d(LOG_TAG, "getJSONString IOException: " + e);
        }

        String s = w.toString();

        return s;
    }

    /**
     * Returns null when parsing or mapping fails; the cast is sound because readValue with clazz
     * produces a T.
     */
    public static <T> T parseObject(String s, Class<T> clazz)
    {
        Object o = null;

        try {
            o = sObjectMapper.readValue(s, clazz);
        } catch (JsonParseException e) {
            LogUtils.d(LOG_TAG, "parseObject JsonParseException: " + e);
        } catch (JsonMappingException e) {
            LogUtils.d(LOG_TAG, "parseObject JsonMappingException: " + e);
        } catch (IOException e) {
            LogUtils.d(LOG_TAG, "parseObject IOException: " + e);
        }

        return (T) o;
    }

    /**
     * Returns null on failure, and its log messages reuse the parseObject wording.
     */
    public static <T> List<T> parseObjectsList(String s, Class<T> clazz) {
        Object o = null;

        try {
            TypeFactory factory = TypeFactory.defaultInstance();
            // Builds a List-of-clazz type so elements are bound to clazz; passing only List.class
            // would give generic maps as elements.
            CollectionType type = factory.constructCollectionType(List.class,
                    clazz);
            o = sObjectMapper.readValue(s, type);
        } catch (JsonParseException e) {
            LogUtils.d(LOG_TAG, "parseObject JsonParseException: " + e);
        } catch (JsonMappingException e) {
            LogUtils.d(LOG_TAG, "parseObject JsonMappingException: " + e);
        } catch (IOException e) {
            LogUtils.d(LOG_TAG, "parseObject IOException: " + e);
        }
        return (List<T>) o;
    }

    public interface TextFieldSetter {
        void setData(String str);
    }

    public interface UUIDGenerator {
        UUID getUUID();
    }

    @JsonIgnore
    public abstract String getId();

    /**
     * Parses text with the time-zone date format. A null result from DateFormats throws, so a bad
     * date stops the parse instead of leaving the field null.
     */
    public static class DateTimeZDeserializer extends JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException {
            String s = jp.getText();
            Date d = DateFormats.yearMonthTimeWithTZFromString(s);

            if (d == null) {
                throw new RuntimeException("Failed to convert date: " + s);
            }

            return d;
        }
    }

    /**
     * Same contract as DateTimeZDeserializer, but uses the DateFormats variant without time zone.
     */
    public static class DateTimeDeserializer extends JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException {
            String s = jp.getText();
            Date d = DateFormats.yearMonthTimeWithTFromString(s);

            if (d == null) {
                throw new RuntimeException("Failed to convert date: " + s);
            }

            return d;
        }
    }

    /**
     * Same contract, using the date-only format from DateFormats.
     */
    public static class DateOnlyDeserializer extends JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException {
            String s = jp.getText();
            Date d = DateFormats.yearMonthFromString(s);

            if (d == null) {
                throw new RuntimeException("Failed to convert date: " + s);
            }

            return d;
        }
    }

    /**
     * Writes the date as a string through the matching DateFormats time-zone formatter, the
     * counterpart of DateTimeZDeserializer.
     */
    public static class DateTimeZSerializer extends JsonSerializer<Date> {
        @Override
        public void serialize(Date value, JsonGenerator jgen,
                              SerializerProvider provider) throws IOException {
            jgen.writeString(DateFormats.yearMonthTimeWithTZToString(value));

        }
    }

    public static class DateTimeSerializer extends JsonSerializer<Date> {
        @Override
        public void serialize(Date value, JsonGenerator jgen,
                              SerializerProvider provider) throws IOException {
            jgen.writeString(DateFormats.yearMonthTimeWithTToString(value));

        }
    }

    public static class DateOnlySerializer extends JsonSerializer<Date> {
        @Override
        public void serialize(Date value, JsonGenerator jgen,
                              SerializerProvider provider) throws IOException {
            jgen.writeString(DateFormats.yearMonthToString(value));

        }
    }

    /**
     * Hands the raw token text to the Time constructor with no null check; any validation is left
     * to Time.
     */
    public static class TimeDeserializer extends JsonDeserializer<Time> {
        @Override
        public Time deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException {
            String s = jp.getText();
            return new Time(s);
        }
    }

    public static class TimeSerializer extends JsonSerializer<Time> {
        @Override
        public void serialize(Time value, JsonGenerator jgen,
                              SerializerProvider provider) throws IOException {
            // Writes the storable string form of the value, the text TimeDeserializer later passes
            // to new Time.
            jgen.writeString(value.getStorableString());
        }
    }

}
