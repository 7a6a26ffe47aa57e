/*
 * Wraps the upload reply that Gson builds from the responseList, responseDataTO and attributes
 * JSON keys, and lets it be written to and restored from a Parcel. The Parcel layout is
 * responseDataTO, then attributes, then the list, and the constructor reads them back in that
 * order.
 */
package com.torvaza.deltacorepro.ui.dashboard.data.uploadfile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatImageResponse implements Serializable, Parcelable {

    @SerializedName("responseList")
    @Expose
    private List<ResponseList> responseList = null;
    /**
     * ResponseDataTO has no fields, so any content under this key is dropped and only whether the
     * object was present or null is kept.
     */
    @SerializedName("responseDataTO")
    @Expose
    private ResponseDataTO responseDataTO;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    private final static long serialVersionUID = -2951282602613379165L;
    public static final Creator<ChatImageResponse> CREATOR = new Creator<ChatImageResponse>() {
        public ChatImageResponse createFromParcel(Parcel in) {
            return new ChatImageResponse(in);
        }

        public ChatImageResponse[] newArray(int size) {
            return (new ChatImageResponse[size]);
        }

    };

    public ChatImageResponse() {

    }

    /**
     * A null list written by writeList comes back as an empty list, so after a Parcel round trip
     * getResponseList returns an empty list where it returned null before.
     */
    protected ChatImageResponse(Parcel in) {
        this.responseDataTO = ((ResponseDataTO) in.readValue((ResponseDataTO.class.getClassLoader())));
        this.attributes = ((Attributes) in.readValue((Attributes.class.getClassLoader())));
        // readList adds into the given list, so it must exist first
        this.responseList = new ArrayList<>();
        in.readList(this.responseList, (ResponseList.class.getClassLoader()));
    }

    public ResponseDataTO getResponseDataTO() {
        return responseDataTO;
    }

    public void setResponseDataTO(ResponseDataTO responseDataTO) {
        this.responseDataTO = responseDataTO;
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
     * writeList passes each element to writeValue, which only accepts types that Parcel supports.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(responseDataTO);
        dest.writeValue(attributes);
        dest.writeList(responseList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
