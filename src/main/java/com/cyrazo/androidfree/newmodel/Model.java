package com.cyrazo.androidfree.newmodel;

import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.Time;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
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

public abstract class Model {

  /**
   * Fixed all-zero id string shared by callers as a marker value.
   */
  public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";
  private static final String LOG_TAG = "Model";

  static public class DateOnlyDeserializer extends JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {

      String date = jp.getText();
      Date result = DateFormats.yearMonthFromString(date);

      // A parse failure becomes an unchecked RuntimeException instead of a Jackson exception, so
      // it escapes the catch blocks in parseObject.
      if (result == null) {
        throw new RuntimeException("Failed to convert date: " + date);
      }
      return result;
    }
  }

  static public class DateTimeDeserializer extends JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {

      String date = jp.getText();
      Date result = DateFormats.yearMonthTimeWithTFromString(date);

      if (result == null) {
        throw new RuntimeException("Failed to convert date: " + date);
      }
      return result;
    }
  }

  static public class DateTimeZDeserializer extends JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
      String date = jp.getText();
      Date result = DateFormats.yearMonthTimeWithTZFromString(date);

      if (result == null) {
        throw new RuntimeException("Failed to convert date: " + date);
      }

      return result;
    }
  }

  public static class TimeDeserializer extends JsonDeserializer<Time> {
    @Override
    public Time deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
      // No null or format check here; whatever Time does with the text decides the outcome.
      return new Time(jp.getText());
    }
  }

  public static class TimeSerializer extends JsonSerializer<Time> {
    @Override
    public void serialize(Time value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
      jgen.writeString(value.getStorableString());
    }
  }

  public static class DateOnlySerializer extends JsonSerializer<Date> {
    @Override
    public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
      jgen.writeString(DateFormats.yearMonthToString(value));
    }
  }

  public static class DateTimeSerializer extends JsonSerializer<Date> {
    @Override
    public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
      jgen.writeString(DateFormats.yearMonthTimeWithTToString(value));
    }
  }

  static public class DateTimeZSerializer extends JsonSerializer<Date> {
    @Override
    public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
      jgen.writeString(DateFormats.yearMonthTimeWithTZToString(value));
    }
  }

  // Use this interface to generate random UUIDs so that this can be
  // overridden for test purposes that require repetitive behavior
  public interface UUIDGenerator {
    public UUID getUUID();
  }

  /**
   * Public and mutable so tests can swap in a generator with repeatable UUIDs.
   */
  public static UUIDGenerator UUID_GENERATOR = new UUIDGenerator() {
    @Override
    public UUID getUUID() {
      return UUID.randomUUID();
    }
  };

  /**
   * TextFieldSetter interface will allow us to pull text out of a view and put it into the appropriate model
   * without having to know about whatever housing it.
   *
   */
  public interface TextFieldSetter {
    public void setData(String data);
  }

  @JsonIgnore
  public abstract String getId();

  /**
   * One mapper shared by all models; the static block configures it before first use.
   */
  static protected ObjectMapper sObjectMapper = new ObjectMapper();

  static {
    // Null properties are omitted globally unless a member's own annotation says otherwise.
    sObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    // Ignore incoming properties that the model classes don't declare
    sObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  @JsonIgnore
  public String getJSONString() {
    return getJSONStringOfObject(this);
  }

  /**
   * Generalized conversion of an object to json string.
   */
  @JsonIgnore
  public static String getJSONStringOfObject(Object object) {

    StringWriter writer = new StringWriter();
    try {
      sObjectMapper.writeValue(writer, object);
    } catch (JsonGenerationException e) {
      LogUtils.d(LOG_TAG, "getJSONString JsonGenerationException: " + e.toString());
    } catch (JsonMappingException e) {
      LogUtils.d(LOG_TAG, "getJSONString JsonMappingException: " + e.toString());
    } catch (IOException e) {
      LogUtils.d(LOG_TAG, "getJSONString IOException: " + e.toString());
    }

    // On a serialization error this returns whatever was written so far, possibly an empty or
    // partial string, rather than null.
    return writer.toString();
  }

  /**
   * Given a string and an object, attempts to parse the object for that object type.
   * @param sourceJSON JSON in string format, to be parsed into an object.
   * @param objectClass The Class that the JSON represents.
   * @return a parsed instance of the Class that is in the JSON string.
   */
  public static <T> T parseObject(String sourceJSON, Class<T> objectClass) {
    T newObject = null;

    try {
      newObject = sObjectMapper.readValue(sourceJSON, objectClass);
    } catch (JsonParseException e) {
      LogUtils.d(LOG_TAG, "parseObject JsonParseException: " + e.toString());
    } catch (JsonMappingException e) {
      LogUtils.d(LOG_TAG, "parseObject JsonMappingException: " + e.toString());
    } catch (IOException e) {
      LogUtils.d(LOG_TAG, "parseObject IOException: " + e.toString());
    }
    // Returns null on malformed input or mapping errors; callers must check for it.
    // RuntimeExceptions from custom deserializers are not caught.
    return newObject;
  }

  /**
   * Given a string holding a JSON array, attempts to parse it into a list of objects of the given Class.
   * @param sourceJSON JSON in string format, to be parsed into a list.
   * @param objectClass The Class of the elements in the JSON array.
   * @return a list of parsed instances, or null if parsing failed.
   */
  public static <T> List<T> parseObjectsList(String sourceJSON, Class<T> objectClass) {
    List<T> externalCals = null;

    try {
      // The collection type carries the element class so items become T instead of generic maps;
      // the unchecked cast is safe given that type.
      externalCals = (List<T>) sObjectMapper.readValue(sourceJSON,
              TypeFactory.defaultInstance().constructCollectionType(List.class, objectClass));
    } catch (JsonParseException e) {
      LogUtils.d(LOG_TAG, "parseObject JsonParseException: " + e.toString());
    } catch (JsonMappingException e) {
      LogUtils.d(LOG_TAG, "parseObject JsonMappingException: " + e.toString());
    } catch (IOException e) {
      LogUtils.d(LOG_TAG, "parseObject IOException: " + e.toString());
    }
    return externalCals;
  }
}
