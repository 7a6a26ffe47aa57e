/*
 * Carries three strings, activecode, emailid and appname, under the JSON keys named in
 * SerializedName, and can be passed between Android components as a Parcelable or a Serializable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so both sides must change together.
 */
package com.torvaza.deltacorepro.ui.dashboard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivationCodeRequest implements Serializable, Parcelable
{

    @SerializedName("activecode")
    @Expose
    private String activecode;
    @SerializedName("emailid")
    @Expose
    private String emailid;
    @SerializedName("appname")
    @Expose
    private String appname;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel and to
     * allocate typed arrays of them.
     */
    public final static Creator<ActivationCodeRequest> CREATOR = new Creator<ActivationCodeRequest>() {


        @SuppressWarnings({
                "unchecked"
        })
        public ActivationCodeRequest createFromParcel(Parcel in) {
            return new ActivationCodeRequest(in);
        }

        public ActivationCodeRequest[] newArray(int size) {
            return (new ActivationCodeRequest[size]);
        }

    }
            ;
    private final static long serialVersionUID = -9120049031552263087L;

    /**
     * readValue turns null entries back into null. The order activecode, emailid, appname must
     * mirror writeToParcel, or values land in the wrong fields.
     */
    protected ActivationCodeRequest(Parcel in) {
        this.activecode = ((String) in.readValue((String.class.getClassLoader())));
        this.emailid = ((String) in.readValue((String.class.getClassLoader())));
        this.appname = ((String) in.readValue((String.class.getClassLoader())));
    }

    public ActivationCodeRequest() {
    }

    public String getActivecode() {
        return activecode;
    }

    public void setActivecode(String activecode) {
        this.activecode = activecode;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(activecode);
        dest.writeValue(emailid);
        dest.writeValue(appname);
    }

    public int describeContents() {
        return 0;
    }

}
