/*
 * Jackson model of a clickable action with a label, icon key, target url, in-app flag and an
 * AppointmentDetails payload under dataJson; getId returns the id field.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.data.model.AppointmentDetails;
import com.cyrazo.data.model.Model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ClickAction extends Model {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    public String id;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("label")
    public String label;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("buttonIconKey")
    public String buttonIconKey;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("url")
    public String url;

    /**
     * NON_NULL has no effect on a primitive, so inApp is always written, as false when unset.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("inApp")
    public boolean inApp;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("dataJson")
    public AppointmentDetails dataJson;

    @Override
    public String getId() {
        return id;
    }

}
