/*
 * Holds the table name that the RestRow entity annotation refers to.
 */
package com.cyrazo.database.model

const val REST_TABLE_NAME = "rest_data"
