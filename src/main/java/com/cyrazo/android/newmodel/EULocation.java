/*
 * getId ignores instance state and returns ID_EU_LOCATION, so every EULocation carries the same id
 * whatever mIsEU holds.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer of the geolocation check, cached as one model under a fixed id by
 * EULocationStatusProvider.
 */
public class EULocation extends Model
{
    public static final String ID_EU_LOCATION = "euLocationId";

    /** Whether the check found the device in the EU. */
    @JsonProperty("isEU")
    public boolean mIsEU;

    @Override
    public String getId()
    {
        return ID_EU_LOCATION;
    }
}
