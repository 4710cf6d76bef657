/*
 * Models a calendar sync response: items keyed by id, per-day lists of item references, an
 * optional date range handled by the date-time (de)serializers, and the items the server rejected.
 * Each rejected item names an operation and an item type. Custom Jackson serializers write these
 * as lowercase strings through toString and read them back through fromString. The response has no
 * id of its own, so getId returns null.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarResponse extends Model
{
    /**
     * Both maps start empty rather than null, so a response lacking either key can still be
     * iterated.
     */
    public Map<String, CalendarItem> items = new HashMap<>();
    public Map<String, List<CalendarDay.CalendarDayItem>> days = new HashMap<>();

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateTimeDeserializer.class)
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date startDate;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateTimeDeserializer.class)
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date endDate;

    /**
     * Starts empty, so an absent rejectedItems key leaves an empty list rather than null.
     */
    public List<RejectedItem> rejectedItems = new ArrayList<>();

    @Override
    public String getId()
    {
        return null;
    }

    public static class RejectedItem
    {
        public String id;
        public String error;

        @JsonSerialize(using = RejectedItemOperationSerializer.class)
        @JsonDeserialize(using = RejectedItemOperationDeserializer.class)
        public RejectedItemOperation operation;

        @JsonSerialize(using = RejectedItemTypeSerializer.class)
        @JsonDeserialize(using = RejectedItemTypeDeserializer.class)
        public RejectedItemType itemType;

        public enum RejectedItemOperation
        {
            /**
             * toString gives the lowercase wire value; the serializer writes that value and
             * fromString matches it.
             */
            CREATE("create"), EDIT("edit"), DELETE("delete");

            private final String mOperation;

            RejectedItemOperation(String operation)
            {
                mOperation = operation;
            }

            @Override
            public String toString()
            {
                return mOperation;
            }

            public static RejectedItemOperation fromString(String value)
            {
                // Matching is exact and case-sensitive. Any unrecognized string, such as "Edit" or
                // "update", falls back to DELETE, and a null value throws NullPointerException at
                // the first equals call.
                RejectedItemOperation enumVal = DELETE;

                if (value.equals(CREATE.toString()))
                {
                    enumVal = CREATE;
                }
                else if (value.equals(EDIT.toString()))
                {
                    enumVal = EDIT;
                }
                else if (value.equals(DELETE.toString()))
                {
                    enumVal = DELETE;
                }

                return enumVal;
            }
        }

        public enum RejectedItemType
        {
            APPOINTMENT("appointment"), TODO("todo");

            private final String mType;

            RejectedItemType(String type)
            {
                mType = type;
            }

            @Override
            public String toString()
            {
                return mType;
            }

            public static RejectedItemType fromString(String value)
            {
                RejectedItemType enumVal = APPOINTMENT;

                if (value.equals(APPOINTMENT.toString()))
                {
                    enumVal = APPOINTMENT;
                }
                else if (value.equals(TODO.toString()))
                {
                    enumVal = TODO;
                }

                return enumVal;
            }
        }

        public static class RejectedItemTypeSerializer extends JsonSerializer<RejectedItemType>
        {
            @Override
            public void serialize(RejectedItemType value, JsonGenerator jgen, SerializerProvider provider) throws IOException
            {
                jgen.writeString(value.toString());
            }
        }

        public static class RejectedItemTypeDeserializer extends JsonDeserializer<RejectedItemType>
        {
            @Override
            public RejectedItemType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
            {
                // Maps the current token's text through fromString, so an unknown value becomes
                // APPOINTMENT instead of failing deserialization.
                return RejectedItemType.fromString(jp.getText());
            }
        }

        public static class RejectedItemOperationSerializer extends JsonSerializer<RejectedItemOperation>
        {
            @Override
            public void serialize(RejectedItemOperation value, JsonGenerator jgen, SerializerProvider provider) throws IOException
            {
                jgen.writeString(value.toString());
            }
        }

        public static class RejectedItemOperationDeserializer extends JsonDeserializer<RejectedItemOperation>
        {
            @Override
            public RejectedItemOperation deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
            {
                // Unknown operation text deserializes as DELETE, because fromString starts from
                // that default.
                return RejectedItemOperation.fromString(jp.getText());
            }
        }
    }
}
