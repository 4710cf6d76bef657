/*
 * Payload-free singleton EditChoreEvent, compared and printed by its name alone.
 */
package com.cyrazo.android.home.lists.chore.list.event

data object ShowDeleteMessageEvent : EditChoreEvent()
