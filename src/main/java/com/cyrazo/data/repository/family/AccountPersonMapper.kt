package com.cyrazo.data.repository.family

import com.cyrazo.data.model.AccountPerson
import com.cyrazo.data.model.Settings
import com.cyrazo.data.model.family.AccountPersonCalendarSettingsEntity
import com.cyrazo.data.model.family.AccountPersonEmailSettingsEntity
import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.family.AccountPersonSettingsEntity

/**
 * Copies every field onto a freshly created legacy AccountPerson, so later changes to it never
 * touch the entity. Inside apply, name, email and colorIndex would read the new AccountPerson's own
 * getters, so those are taken from the entity by name.
 */
fun AccountPersonEntity.mapToOldDomain(): AccountPerson = AccountPerson().apply {
    mEmail = this@mapToOldDomain.email
    mVersion = version
    mSettings = settings.mapToOldDomain()
    mPersonType = accountPersonType
    // The legacy model holds an array, so the list is copied into a new typed array.
    mNotifiableFeatures = notifiableFeatures.toTypedArray()
    mColorIndex = this@mapToOldDomain.colorIndex
    mNotifiable = notifiable
    mPersonId = accountPersonId
    mIsAdult = isAdult
    mEmailStatus = emailStatus
    mName = this@mapToOldDomain.name
    mPhoneNumberKey = phoneNumberKey
}

/**
 * Daily and weekly agendas map to email-only settings, while notification and reminder map to full
 * communication settings.
 */
fun AccountPersonSettingsEntity.mapToOldDomain(): Settings = Settings().apply {
    mDailyAgenda = dailyAgenda.mapToOldDomain()
    mWeeklyAgenda = weeklyAgenda.mapToOldDomain()
    mCalendarItemNotification = calendarItemNotification.mapToOldDomain()
    mCalendarItemReminder = calendarItemReminder.mapToOldDomain()
}

/**
 * Only the email flag carries over to the legacy type.
 */
fun AccountPersonEmailSettingsEntity.mapToOldDomain() =
    Settings.EmailCommunicationSetting().apply {
        mEmailEnabled = emailEnabled
    }

/**
 * All three flags carry over, so push and send-by-default keep their entity values.
 */
fun AccountPersonCalendarSettingsEntity.mapToOldDomain() =
    Settings.CommunicationSetting().apply {
        mEmailEnabled = emailEnabled
        mPushEnabled = pushEnabled
        mSendByDefault = sendByDefault
    }
