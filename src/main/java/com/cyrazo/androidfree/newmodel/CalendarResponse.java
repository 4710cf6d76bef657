/*
 * Models a calendar payload: items keyed by item id, lists of CalendarDayItem entries keyed per
 * day, an optional date range and a list of rejected items. Each rejected item carries a type and
 * an operation enum. Jackson reads and writes these as lowercase strings through the nested
 * serializer and deserializer pairs. Unknown strings fall back to APPOINTMENT for the type and
 * DELETE for the operation, so parsing never fails on an unrecognised value. getId returns null,
 * so this model carries no identity of its own.
 */
package com.cyrazo.androidfree.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

public class CalendarResponse extends Model
{

    /**
     * Actually an <itemId, CalendarItem> map
     */
    public Map<String, CalendarItem> items = new HashMap<String, CalendarItem>();
    /**
     * Each string key maps to the CalendarDayItem entries listed under it.
     */
    public Map<String, List<CalendarDay.CalendarDayItem>> days = new HashMap<String, List<CalendarDay.CalendarDayItem>>();

    /**
     * Start and end use the DateTime serializer pair rather than the date-only one, and each is
     * omitted from output when null.
     */
    @JsonInclude(NON_NULL)
    @JsonDeserialize(using = DateTimeDeserializer.class)
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date startDate;

    @JsonInclude(NON_NULL)
    @JsonDeserialize(using = DateTimeDeserializer.class)
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date endDate;

    /**
     * Starts as an empty list rather than null, so it can be iterated even when the payload has no
     * rejectedItems field.
     */
    public List<RejectedItem> rejectedItems = new ArrayList<RejectedItem>();

    /**
     * A response has no id, so it always reports null.
     */
    @Override
    public String getId() {
        return null;
    }

    public static class RejectedItem
    {
        /**
         * mType holds the exact string used on the wire for each constant.
         */
        public enum RejectedItemType
        {
            APPOINTMENT("appointment"),

            TODO("todo");

            private String mType;

            RejectedItemType(String type)
            {
                mType = type;
            }

            @Override
            public String toString()
            {
               return mType;
            }

            public static RejectedItemType fromString(String type)
            {
                return type.equals(APPOINTMENT.mType) ? APPOINTMENT : type.equals(TODO.mType) ? TODO : APPOINTMENT;
            }
        }

        /**
         * mOperation is the wire string for each operation.
         */
        public enum RejectedItemOperation
        {
            CREATE("create"),

            EDIT("edit"),

            DELETE("delete");

            private String mOperation;

            RejectedItemOperation(String operation)
            {
                mOperation = operation;
            }

            @Override
            public String toString()
            {
               return mOperation;
            }

            /**
             * "create" gives CREATE and "edit" gives EDIT. Anything else, including "delete" and
             * an unknown value such as "update", gives DELETE. A null argument throws
             * NullPointerException.
             */
            public static RejectedItemOperation fromString(String operation)
            {
                return operation.equals(CREATE.mOperation) ? CREATE : operation.equals(EDIT.mOperation) ? EDIT :
                          operation.equals(DELETE.mOperation) ? DELETE : DELETE;
            }
        }

        /**
         * Maps the current token's text through fromString, so an unexpected value becomes the
         * fallback constant instead of raising a parse error.
         */
        public static class RejectedItemTypeDeserializer extends JsonDeserializer<RejectedItemType>
        {

            @Override
            public RejectedItemType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
            {
                RejectedItemType type = RejectedItemType.fromString(jp.getText());
                return type;
            }
        }

        /**
         * Writes the lowercase wire string from toString, so a value read by the matching
         * deserializer comes back out unchanged.
         */
        public static class RejectedItemTypeSerializer extends JsonSerializer<RejectedItemType>
        {
            @Override
            public void serialize(RejectedItemType type, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException, JsonProcessingException
            {
                jsonGenerator.writeString(type.toString());
            }
        }

        /**
         * Same approach as the type deserializer, with DELETE as the fallback.
         */
        public static class RejectedItemOperationDeserializer extends JsonDeserializer<RejectedItemOperation>
        {
            @Override
            public RejectedItemOperation deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
            {
                RejectedItemOperation operation = RejectedItemOperation.fromString(jp.getText());
                return operation;
            }
        }

        /**
         * Writes the operation's wire string, which is the inverse of fromString for the three
         * known values.
         */
        public static class RejectedItemOperationSerializer extends JsonSerializer<RejectedItemOperation>
        {
            @Override
            public void serialize(RejectedItemOperation operation, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException, JsonProcessingException
            {
                jsonGenerator.writeString(operation.toString());
            }
        }

        /**
         * These field annotations bind the custom pairs above in place of Jackson's default enum
         * handling by constant name.
         */
        @JsonDeserialize(using = RejectedItemTypeDeserializer.class)
        @JsonSerialize(using = RejectedItemTypeSerializer.class)
        public RejectedItemType itemType;

        @JsonDeserialize(using = RejectedItemOperationDeserializer.class)
        @JsonSerialize(using = RejectedItemOperationSerializer.class)
        public RejectedItemOperation operation;
        public String error;
        public String id;
    }
}
