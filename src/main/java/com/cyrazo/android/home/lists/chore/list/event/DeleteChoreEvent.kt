/*
 * Payload-free EditChoreEvent singleton; its toString prints just the name.
 */
package com.cyrazo.android.home.lists.chore.list.event

data object DeleteChoreEvent: EditChoreEvent()
