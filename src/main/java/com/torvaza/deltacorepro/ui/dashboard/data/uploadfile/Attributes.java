/*
 * Holds the "status" string that Gson reads from a response; the protectionplus and subscription
 * Attributes classes inherit it unchanged.
 */
package com.torvaza.deltacorepro.ui.dashboard.data.uploadfile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Attributes implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
