/*
 * Lists the recipients of agenda emails, each with periodicals that can be enabled or disabled. A
 * recipient counts as an agenda-email recipient when any enabled periodical is daily or weekly.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AgendaEmailSettings extends Model{
	private static final String ID_AGENDA_EMAILS = "agendaEmailsId";
	public static final String DAILY_AGENDA = "dailyagenda";
	public static final String WEEKLY_AGENDA = "weeklyagenda";
	
	@JsonProperty("recipients")
	public Recipient[] mRecipients;

	@Override
	public String getId() {
		// A constant id, so every instance of these settings shares the same identity.
		return ID_AGENDA_EMAILS;
	}
	
	public static class Recipient {
		@JsonProperty("recipientId")
		public String recipientId;
		
		@JsonProperty("periodicals")
		public Periodical[] periodicals;

		@JsonIgnore
		public boolean isAgendaEmailRecipient() {		
			if (periodicals != null) {
				for (Periodical p : periodicals) {
					// Periods other than the two agenda constants are ignored, as are disabled
					// entries, and the first match returns true.
					if ( p.isEnabled && ( DAILY_AGENDA.equals(p.period) || WEEKLY_AGENDA.equals(p.period) ) )
						return true;
				}
			} 
			return false;
		}
	}

	public static class Periodical {
		@JsonProperty("enabled")
		public boolean isEnabled;
		
		@JsonProperty("periodical")
		public String period;
	}
}
