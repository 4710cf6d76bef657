/*
 * Hilt wrapper for the AccountFacade auth local data source entry point.
 */
package com.cyrazo.android.data;

public interface HiltWrapper_AccountFacade_AuthLocalDataSourceEntryPoint extends AccountFacade.AuthLocalDataSourceEntryPoint {
}
