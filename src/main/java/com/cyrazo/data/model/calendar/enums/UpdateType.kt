/*
 * Kinds of change to a calendar item: create, edit or delete.
 */
package com.cyrazo.data.model.calendar.enums

enum class UpdateType {
    create,
    edit,
    delete;
}
