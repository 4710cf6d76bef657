/*
 * Hilt wrapper for the AccountFacade auth repository entry point.
 */
package com.cyrazo.android.data;

public interface HiltWrapper_AccountFacade_AuthRepositoryEntryPoint extends AccountFacade.AuthRepositoryEntryPoint {
}
