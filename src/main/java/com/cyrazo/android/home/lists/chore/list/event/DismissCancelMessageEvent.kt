/*
 * Payload-free EditChoreEvent singleton, matched by type in a `when`.
 */
package com.cyrazo.android.home.lists.chore.list.event

data object DismissCancelMessageEvent : EditChoreEvent()
