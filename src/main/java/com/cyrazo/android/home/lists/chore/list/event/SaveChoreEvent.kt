/*
 * Singleton EditChoreEvent with no payload, so every reference is one object.
 */
package com.cyrazo.android.home.lists.chore.list.event

data object SaveChoreEvent : EditChoreEvent()
