/*
 * Holds a calendar query result as Jackson maps it: items keyed by string, per-day lists of day
 * entries keyed by string, the start and end of the covered range, and any items the server
 * rejected. Nested serializer and deserializer classes convert the rejected-item type and
 * operation to and from lowercase strings through each enum's toString and fromString, so a value
 * written out reads back as the same constant. Unknown strings never fail to parse; they fall back
 * to a default constant.
 */
package com.cyrazo.data.model;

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

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CalendarResponse extends Model {
    /**
     * Starts empty so callers can iterate without a null check when the payload omits the field;
     * NON_NULL only drops null values, so an empty map is still written.
     */
    public Map<String, CalendarItem> items = new HashMap<String, CalendarItem>();
    public Map<String, List<CalendarDay.CalendarDayItem>> days = new HashMap<String, List<CalendarDay.CalendarDayItem>>();
    /**
     * Both bounds use the model's date-time converter pair.
     */
    @JsonDeserialize(using = DateTimeDeserializer.class)
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date startDate;
    @JsonDeserialize(using = DateTimeDeserializer.class)
    @JsonSerialize(using = DateTimeSerializer.class)
    public Date endDate;
    /**
     * Each entry names the rejected item's id, its kind, the operation attempted and the error
     * text.
     */
    public List<RejectedItem> rejectedItems = new ArrayList<RejectedItem>();

    /**
     * A response has no identity of its own, so the id is always null.
     */
    @Override
    public String getId() {
        return null;
    }

    public static class RejectedItem {
        @JsonDeserialize(using = RejectedItemTypeDeserializer.class)
        @JsonSerialize(using = RejectedItemTypeSerializer.class)
        public RejectedItemType itemType;

        @JsonDeserialize(using = RejectedItemOperationDeserializer.class)
        @JsonSerialize(using = RejectedItemOperationSerializer.class)
        public RejectedItemOperation operation;

        public String id;
        public String error;


        public static class RejectedItemTypeDeserializer extends JsonDeserializer<RejectedItemType> {
            @Override
            public RejectedItemType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                // Reads the current token's text and maps it through fromString, so an
                // unrecognised type becomes APPOINTMENT instead of raising an error.
                return RejectedItemType.fromString(jp.getText());
            }
        }

        public static class RejectedItemTypeSerializer extends JsonSerializer<RejectedItemType> {
            @Override
            public void serialize(RejectedItemType rejectedItemType, JsonGenerator jgen, SerializerProvider provider) throws IOException {
                jgen.writeString(rejectedItemType.toString());
            }
        }

        public static class RejectedItemOperationDeserializer extends JsonDeserializer<RejectedItemOperation> {
            @Override
            public RejectedItemOperation deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                // Unrecognised operation strings become DELETE through fromString.
                return RejectedItemOperation.fromString(jp.getText());
            }
        }

        public static class RejectedItemOperationSerializer extends JsonSerializer<RejectedItemOperation> {
            @Override
            public void serialize(RejectedItemOperation rejectedItemOperation, JsonGenerator jgen, SerializerProvider provider) throws IOException {
                jgen.writeString(rejectedItemOperation.toString());
            }
        }

        /*
        "itemType": "string" (One of appointment or todo)
        "operation": "string" (One of create, edit, delete)
         */
        public enum RejectedItemType {
            APPOINTMENT("appointment"),
            TODO("todo");

            private final String mType;

            private RejectedItemType(String type) {
                mType = type;
            }

            @Override
            public String toString() {
                return mType;
            }

            public static RejectedItemType fromString(String type) {
                if (type.equals(APPOINTMENT.mType)) {
                    return APPOINTMENT;
                } else if (type.equals(TODO.mType)) {
                    return TODO;
                }
                return APPOINTMENT;
            }
        }

        public enum RejectedItemOperation {
            CREATE("create"),
            EDIT("edit"),
            DELETE("delete");

            private final String mOperation;

            private RejectedItemOperation(String operation) {
                mOperation = operation;
            }

            @Override
            public String toString() {
                return mOperation;
            }

            public static RejectedItemOperation fromString(String operation) {
                // Checked in the order create, edit, delete with case-sensitive equals; "Edit" or
                // any other text returns DELETE.
                if (operation.equals(CREATE.mOperation)) {
                    return CREATE;
                } else if (operation.equals(EDIT.mOperation)) {
                    return EDIT;
                } else if (operation.equals(DELETE.mOperation)) {
                    return DELETE;
                }
                return DELETE;
            }
        }
    }
}
