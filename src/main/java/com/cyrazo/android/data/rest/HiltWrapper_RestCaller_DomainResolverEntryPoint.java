/*
 * Adds no members of its own; it re-declares the nested RestCaller entry point interface as a
 * top-level type.
 */
package com.cyrazo.android.data.rest;

public interface HiltWrapper_RestCaller_DomainResolverEntryPoint extends RestCaller.DomainResolverEntryPoint {
}
