/*
 * Payload-free EditChoreEvent singleton, a separate type from DismissCancelMessageEvent.
 */
package com.cyrazo.android.home.lists.chore.list.event

data object DismissDeleteMessageEvent : EditChoreEvent()
