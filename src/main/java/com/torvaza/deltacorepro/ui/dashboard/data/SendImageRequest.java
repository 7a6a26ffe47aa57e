/*
 * Bundles an image_url string and an emailid string for JSON through Gson's SerializedName keys,
 * and can be handed between Android components as a Parcelable or a Serializable. The Parcel
 * constructor, used by CREATOR, reads the two values in the order writeToParcel wrote them.
 */
package com.torvaza.deltacorepro.ui.dashboard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendImageRequest implements Serializable, Parcelable
{

    /**
     * The JSON key image_url differs from the field name imageUrl; Gson uses the annotation value,
     * not the field name.
     */
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("emailid")
    @Expose
    private String emailid;
    public final static Creator<SendImageRequest> CREATOR = new Creator<SendImageRequest>() {


        @SuppressWarnings({
                "unchecked"
        })
        public SendImageRequest createFromParcel(Parcel in) {
            return new SendImageRequest(in);
        }

        public SendImageRequest[] newArray(int size) {
            return (new SendImageRequest[size]);
        }

    }
            ;
    private final static long serialVersionUID = 8304531561564605113L;

    /**
     * The order imageUrl then emailid must match writeToParcel, and both come back as nullable
     * values.
     */
    protected SendImageRequest(Parcel in) {
        this.imageUrl = ((String) in.readValue((String.class.getClassLoader())));
        this.emailid = ((String) in.readValue((String.class.getClassLoader())));
    }

    public SendImageRequest() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    /**
     * Writes imageUrl first; the Parcel constructor depends on this two-value order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(imageUrl);
        dest.writeValue(emailid);
    }

    public int describeContents() {
        return 0;
    }

}
