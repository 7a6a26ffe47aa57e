/*
 * Holds a status integer and a msg string parsed from JSON under the keys status and msg, and
 * moves between components as a Parcelable. status is a boxed Integer, so when Gson parses a
 * response without that key it stays null rather than 0.
 */
package com.torvaza.deltacorepro.ui.dashboard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddProtectionResponse implements Serializable, Parcelable
{

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("msg")
    @Expose
    private String msg;
    public final static Creator<AddProtectionResponse> CREATOR = new Creator<AddProtectionResponse>() {


        @SuppressWarnings({
                "unchecked"
        })
        public AddProtectionResponse createFromParcel(Parcel in) {
            return new AddProtectionResponse(in);
        }

        public AddProtectionResponse[] newArray(int size) {
            return (new AddProtectionResponse[size]);
        }

    }
            ;
    /**
     * Fixes the Java serialization identity, so Serializable copies stay readable for as long as
     * this constant is unchanged.
     */
    private final static long serialVersionUID = -8016620911699131155L;

    /**
     * Reads status first and then msg, matching the order in writeToParcel. readValue gives back
     * the boxed Integer, or null if null was written.
     */
    protected AddProtectionResponse(Parcel in) {
        this.status = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.msg = ((String) in.readValue((String.class.getClassLoader())));
    }

    public AddProtectionResponse() {
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
        dest.writeValue(msg);
    }

    public int describeContents() {
        return 0;
    }

}
