package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AgendaEmailSettings extends Model
{
	/**
	 * Fixed id: there is only one agenda email settings object per account.
	 */
	private static final String ID_AGENDA_EMAILS        = "agendaEmailsId";
	public static final String	WEEKLY_AGENDA	    = "weeklyagenda";
	public static final String	DAILY_AGENDA	    = "dailyagenda";

	public static class Periodical
    {       
        /** Which period this recipient should receive agenda emails. Use {@link AgendaEmailSettings#WEEKLY_AGENDA} or {@link AgendaEmailSettings#DAILY_AGENDA} */
        @JsonProperty ( "periodical" ) public String period;
        /** enabled or not */
        @JsonProperty ( "enabled" ) public boolean  isEnabled;
        
    }
	
	public static class Recipient
    {
        /** recipient id */
        @JsonProperty ( "recipientId" ) public String       recipientId;
        /** periodicals for this recipient (e.g. weekly and daily) */
        @JsonProperty ( "periodicals" ) public Periodical[] periodicals;
        
        /**
         * Return whether or not this recipient is an agenda email recipient.
         * 
         * @return true if an enabled daily or weekly agenda periodical exists
         */
        public @JsonIgnore boolean isAgendaEmailRecipient()
        {
        	// True if any periodical is enabled for daily or weekly. Periods are compared exactly,
        	// so other values or other cases do not count.
        	boolean recipient = false;
        	if (periodicals != null)
        	{
	        	for (Periodical periodical : periodicals)
				{
					// A null element in periodicals throws here.
					if (periodical.isEnabled && (DAILY_AGENDA.equals(periodical.period) || WEEKLY_AGENDA.equals(periodical.period)))
					{
						recipient = true;
					}
				}
        	}
            return recipient;
        }
    }

	/** The account recipients list, containing settings for each one of them */
	@JsonProperty("recipients")         public Recipient[] mRecipients;

	@Override
	public String getId()
	{
		return ID_AGENDA_EMAILS;
	}

}
