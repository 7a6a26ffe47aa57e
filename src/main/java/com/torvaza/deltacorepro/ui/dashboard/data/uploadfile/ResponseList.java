/*
 * Holds the "filePath" string that Gson reads from a response item, left null when that key is
 * missing from the JSON.
 */
package com.torvaza.deltacorepro.ui.dashboard.data.uploadfile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseList implements Serializable {

    @SerializedName("filePath")
    @Expose
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
