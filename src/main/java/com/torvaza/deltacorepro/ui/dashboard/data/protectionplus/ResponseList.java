/*
 * Holds one "logo" and "text" pair read by Gson; a key missing from the JSON leaves its field
 * null, and Serializable lets items travel as Intent or Bundle extras.
 */
package com.torvaza.deltacorepro.ui.dashboard.data.protectionplus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseList implements Serializable {

    @SerializedName("logo")
    @Expose
    private String logo;

    @SerializedName("text")
    @Expose
    private String text;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
