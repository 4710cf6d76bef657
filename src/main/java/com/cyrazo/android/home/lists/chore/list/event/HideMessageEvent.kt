/*
 * Top-level EditChoreEvent, a different type from ChoreUIEvent.HideMessageEvent despite the name.
 */
package com.cyrazo.android.home.lists.chore.list.event

data object HideMessageEvent : EditChoreEvent()
