/*
 * Payload-free EditChoreEvent singleton, a type kept distinct from NavBackEvent.
 */
package com.cyrazo.android.home.lists.chore.list.event

data object NavCloseEvent : EditChoreEvent()
