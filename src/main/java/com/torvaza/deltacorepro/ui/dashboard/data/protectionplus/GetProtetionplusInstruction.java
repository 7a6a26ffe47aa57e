/*
 * Carries one response object and one attributes object, which Gson fills from the JSON keys
 * responseList and attributes, and lets the pair be written to and restored from a Parcel or Java
 * serialization. A Parcel stores no field names, so writeToParcel and the Parcel constructor must
 * handle the two fields in the same order.
 */
package com.torvaza.deltacorepro.ui.dashboard.data.protectionplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetProtetionplusInstruction implements Serializable, Parcelable {

    /**
     * This key maps to a single object, not a list as in the subscription payload, and stays null
     * when the JSON has no responseList key.
     */
    @SerializedName("responseList")
    @Expose
    private ResponseList responseList = null;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    private final static long serialVersionUID = -9133322181003743885L;
    public static final Creator<GetProtetionplusInstruction> CREATOR = new Creator<GetProtetionplusInstruction>() {
        @SuppressWarnings({
                "unchecked"
        })
        public GetProtetionplusInstruction createFromParcel(Parcel in) {
            return new GetProtetionplusInstruction(in);
        }

        public GetProtetionplusInstruction[] newArray(int size) {
            return (new GetProtetionplusInstruction[size]);
        }

    };

    public ResponseList getResponseList() {
        return responseList;
    }

    public void setResponseList(ResponseList responseList) {
        this.responseList = responseList;
    }

    public GetProtetionplusInstruction() {
    }

    /**
     * Reads responseList first and attributes second, matching writeToParcel; readValue gives back
     * null for a null that writeValue wrote.
     */
    protected GetProtetionplusInstruction(Parcel in) {
        this.responseList = ((ResponseList) in.readValue((ResponseList.class.getClassLoader())));
        this.attributes = ((Attributes) in.readValue((Attributes.class.getClassLoader())));
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(responseList);
        dest.writeValue(attributes);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
