/*
 * Payload-free EditChoreEvent singleton; only one instance of it ever exists.
 */
package com.cyrazo.android.home.lists.chore.list.event

data object NavBackEvent : EditChoreEvent()
