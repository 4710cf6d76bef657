package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;

/**
 * The answer of the geolocation check, cached as one model under a fixed id by
 * EULocationStatusProvider.
 */
public class EULocation extends Model
{
    public static final String ID_EU_LOCATION = "euLocationId";

    @Override
    public String getId()
    {
        return ID_EU_LOCATION;
    }
}
