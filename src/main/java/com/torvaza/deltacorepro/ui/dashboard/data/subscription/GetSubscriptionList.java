/*
 * Holds the list of subscription records and an attributes object that Gson reads from the
 * responseList and attributes JSON keys, and lets the result be written to and restored from a
 * Parcel. The Parcel layout puts attributes first and the list second. Each ResponseList element
 * is rebuilt through its own CREATOR.
 */
package com.torvaza.deltacorepro.ui.dashboard.data.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetSubscriptionList implements Serializable, Parcelable {

    /**
     * Stays null until Gson sets it or a Parcel is read, so a JSON reply without this key leaves
     * it null.
     */
    @SerializedName("responseList")
    @Expose
    private List<ResponseList> responseList = null;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    private final static long serialVersionUID = -8360200486517928218L;
    public static final Creator<GetSubscriptionList> CREATOR = new Creator<GetSubscriptionList>() {
        @SuppressWarnings({
                "unchecked"
        })
        public GetSubscriptionList createFromParcel(Parcel in) {
            return new GetSubscriptionList(in);
        }

        public GetSubscriptionList[] newArray(int size) {
            return (new GetSubscriptionList[size]);
        }

    };

    public GetSubscriptionList() {
    }

    /**
     * Reads in the order writeToParcel writes; a null list written by writeList comes back here as
     * an empty list, not null.
     */
    protected GetSubscriptionList(Parcel in) {
        this.attributes = ((Attributes) in.readValue((Attributes.class.getClassLoader())));
        // readList adds into the given list, so it must exist first
        this.responseList = new ArrayList<>();
        in.readList(this.responseList, (ResponseList.class.getClassLoader()));
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public List<ResponseList> getResponseList() {
        return responseList;
    }

    public void setResponseList(List<ResponseList> responseList) {
        this.responseList = responseList;
    }

    /**
     * Swapping these two calls without also swapping them in the constructor would make readValue
     * take list data as the attributes value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(attributes);
        dest.writeList(responseList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
