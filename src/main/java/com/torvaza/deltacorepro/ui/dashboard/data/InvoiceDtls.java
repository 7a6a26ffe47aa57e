/*
 * Holds two strings under the JSON keys w_invamt and w_invno, and appears nested inside
 * GetProtextionPlusDetails as its invoice_dtls object. When the parent is parcelled, this class's
 * writeToParcel and Parcel constructor handle their own slice of the stream.
 */
package com.torvaza.deltacorepro.ui.dashboard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceDtls implements Serializable, Parcelable
{

    @SerializedName("w_invamt")
    @Expose
    private String wInvamt;
    @SerializedName("w_invno")
    @Expose
    private String wInvno;

    public final static Creator<InvoiceDtls> CREATOR = new Creator<InvoiceDtls>() {


        @SuppressWarnings({
                "unchecked"
        })
        public InvoiceDtls createFromParcel(Parcel in) {
            return new InvoiceDtls(in);
        }

        public InvoiceDtls[] newArray(int size) {
            return (new InvoiceDtls[size]);
        }

    }
            ;
    private final static long serialVersionUID = 5162324468169735487L;

    /**
     * Reads w_invamt first and then w_invno, the same order writeToParcel uses; either value may
     * be null.
     */
    protected InvoiceDtls(Parcel in) {
        this.wInvamt = ((String) in.readValue((String.class.getClassLoader())));
        this.wInvno = ((String) in.readValue((String.class.getClassLoader())));
    }

    public InvoiceDtls() {
    }

    public String getWInvamt() {
        return wInvamt;
    }

    public void setWInvamt(String wInvamt) {
        this.wInvamt = wInvamt;
    }

    public String getWInvno() {
        return wInvno;
    }

    public void setWInvno(String wInvno) {
        this.wInvno = wInvno;
    }

    /**
     * The order here must match the Parcel constructor. Swapping these two lines would put the
     * w_invamt value into wInvno, and the other way round.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(wInvamt);
        dest.writeValue(wInvno);
    }

    public int describeContents() {
        return 0;
    }

}
