/*
 * Carries a numeric userid and five strings (username, emailid, dob, aniversary, retid) under
 * Gson's SerializedName keys, and implements both Serializable and Parcelable. Unlike the
 * string-only request types beside it, userid is a boxed Integer, so it serialises as a JSON
 * number and can be null. writeToParcel and the Parcel constructor share one field order, which
 * starts with userid.
 */
package com.torvaza.deltacorepro.ui.dashboard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateDataRequest implements Serializable, Parcelable
{

    /**
     * By default Gson leaves out null fields, so an unset userid is omitted from the JSON instead
     * of being sent as 0.
     */
    @SerializedName("userid")
    @Expose
    private Integer userid;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("emailid")
    @Expose
    private String emailid;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("aniversary")
    @Expose
    private String aniversary;
    @SerializedName("retid")
    @Expose
    private String retid;
    /**
     * Static factory that Android requires for Parcelable; it rebuilds instances through the
     * protected Parcel constructor.
     */
    public final static Creator<UpdateDataRequest> CREATOR = new Creator<UpdateDataRequest>() {


        @SuppressWarnings({
                "unchecked"
        })
        public UpdateDataRequest createFromParcel(Parcel in) {
            return new UpdateDataRequest(in);
        }

        public UpdateDataRequest[] newArray(int size) {
            return (new UpdateDataRequest[size]);
        }

    }
            ;
    private final static long serialVersionUID = -7847484224992673780L;

    /**
     * userid is read with Integer's class loader and cast back. writeValue stored it as a tagged
     * int or as null, so a missing id comes back as null after the round trip.
     */
    protected UpdateDataRequest(Parcel in) {
        this.userid = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.username = ((String) in.readValue((String.class.getClassLoader())));
        this.emailid = ((String) in.readValue((String.class.getClassLoader())));
        this.dob = ((String) in.readValue((String.class.getClassLoader())));
        this.aniversary = ((String) in.readValue((String.class.getClassLoader())));
        this.retid = ((String) in.readValue((String.class.getClassLoader())));
    }

    public UpdateDataRequest() {
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getAniversary() {
        return aniversary;
    }

    public void setAniversary(String aniversary) {
        this.aniversary = aniversary;
    }

    public String getRetid() {
        return retid;
    }

    public void setRetid(String retid) {
        this.retid = retid;
    }

    /**
     * Writes userid first; the Parcel constructor depends on this exact sequence of six values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(userid);
        dest.writeValue(username);
        dest.writeValue(emailid);
        dest.writeValue(dob);
        dest.writeValue(aniversary);
        dest.writeValue(retid);
    }

    public int describeContents() {
        return 0;
    }

}
