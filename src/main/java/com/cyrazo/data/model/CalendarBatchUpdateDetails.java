/*
 * Carries the settings for one change applied to a batch of calendar entries: the people to
 * notify, how far the change reaches, and the selected day. It reads and writes JSON, and null
 * fields are left out. Extent goes through its own serializer and deserializer pair as lowercase
 * strings, while the day goes through date-only converters. getId returns null, so the object has
 * no identity of its own.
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
import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CalendarBatchUpdateDetails extends Model {

	public enum Extent {
		ALL("all"),
		FORWARD("forward"),
		DAY("day");

		private final String mType;

		Extent(String type) {
			mType = type;
		}

		@Override
		public String toString() {
			return mType;
		}

		/**
		 * The match is exact and case-sensitive, so any other text, such as "All" or "", falls
		 * back to DAY. A null argument throws NullPointerException from type.equals.
		 */
		public static Extent fromString(String type) {
			if (type.equals(ALL.mType)) {
				return ALL;
			} else if (type.equals(FORWARD.mType)) {
				return FORWARD;
			} else if (type.equals(DAY.mType)) {
				return DAY;
			} 

			return DAY;
		}
	}

	public static class ExtentDeserializer extends JsonDeserializer<Extent> {
		@Override
		public Extent deserialize(JsonParser jp, DeserializationContext ctxt)
				throws IOException {
			// The current token's text goes through fromString, so an unknown JSON value becomes
			// DAY instead of failing the parse.
			return Extent.fromString(jp.getText());
		}
	}

	public static class ExtentSerializer extends JsonSerializer<Extent> {
		@Override
		public void serialize(Extent value, JsonGenerator gen,
				SerializerProvider serializers) throws IOException {
			// toString gives the lowercase name, so FORWARD is written as "forward" and reads back
			// through ExtentDeserializer as FORWARD.
			gen.writeString(value.toString());
		}
	}

	public String[] notifyPersons;

	@JsonDeserialize(using = ExtentDeserializer.class)
	@JsonSerialize(using=ExtentSerializer.class)
	public Extent extent;

	@JsonDeserialize(using=DateOnlyDeserializer.class)
	@JsonSerialize(using=DateOnlySerializer.class)
	public Date selectedDay;

	@Override
	public String getId() {
		return null;
	}


}
