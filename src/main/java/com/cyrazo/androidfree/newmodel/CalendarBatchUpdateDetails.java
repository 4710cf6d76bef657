/*
 * Carries the optional selected day and extent for a batch calendar change, along with the Jackson
 * converters that write Extent as its lowercase text and read it back. CalendarBatchUpdate copies
 * both fields and reuses these Extent converters.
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
import java.util.Date;

public class CalendarBatchUpdateDetails extends Model {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = DateOnlyDeserializer.class)
    @JsonSerialize(using = DateOnlySerializer.class)
    public Date selectedDay;
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(using = ExtentDeserializer.class)
    @JsonSerialize(using = ExtentSerializer.class)
    public Extent extent;
    
    @Override
    public String getId() {
        return null;
    }
    
    // Extent is written to and read from JSON as its lowercase string value.
    
    public enum Extent {
        ALL("all"),
        FORWARD("forward"),
        DAY("day");

        /**
         * This text is used both by toString and in JSON, and fromString matches it exactly, so
         * case matters.
         */
        private String mType;

        private Extent(String type) { 
            mType = type;
        }
        
        @Override
        public String toString() {
            return mType;
        }
        
        // Unknown values fall back to DAY.
        public static Extent fromString(String type) {
            // For example, "forward" gives FORWARD, while "Forward" or "week" match nothing and
            // become DAY; type must be non-null because equals is called on it.
            return type.equals(Extent.ALL.mType) ? ALL : 
                type.equals(Extent.FORWARD.mType) ? FORWARD : 
                    type.equals(Extent.DAY.mType) ? DAY : 
                        DAY;
        }   
    }  
    
    public static class ExtentDeserializer extends JsonDeserializer<Extent> {
        @Override
        public Extent deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

            // Reads the current token's text, so any string maps to some Extent without a parse
            // error, and unmatched text yields DAY.
            return Extent.fromString(jp.getText());
        }
     }
    
    public static class ExtentSerializer extends JsonSerializer<Extent> {
        @Override
        public void serialize(Extent extent, JsonGenerator jgen, SerializerProvider provider)
              throws IOException, JsonProcessingException {

            // Writes the lowercase value rather than the constant name; null fields never reach
            // this method because NON_NULL drops them first.
            jgen.writeString(extent.toString());
        }
     }
}
