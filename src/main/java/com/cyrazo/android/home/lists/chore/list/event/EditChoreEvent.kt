package com.cyrazo.android.home.lists.chore.list.event

/**
 * Sealed root of the edit events; subclasses must stay in this package and module.
 */
sealed class EditChoreEvent
