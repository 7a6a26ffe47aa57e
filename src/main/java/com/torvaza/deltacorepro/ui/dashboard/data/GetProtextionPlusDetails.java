/*
 * Models a JSON response made of a status code, a message, user fields and a nested invoice_dtls
 * object, all mapped by Gson through the SerializedName keys. It is both Serializable and
 * Parcelable, and the nested InvoiceDtls is both as well, so the whole tree can travel through
 * either mechanism. writeToParcel and the Parcel constructor must list the eleven fields in the
 * same order. CREATOR is the entry point Android uses to rebuild an instance.
 */
package com.torvaza.deltacorepro.ui.dashboard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetProtextionPlusDetails implements Serializable, Parcelable
{

    /**
     * Boxed, so a response without status parses to null. Code that compares it must handle null
     * instead of assuming 0.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("u_name")
    @Expose
    private String uName;
    @SerializedName("u_email_id")
    @Expose
    private String uEmailId;
    @SerializedName("u_imei")
    @Expose
    private String uImei;
    @SerializedName("u_activ_code")
    @Expose
    private String uActivCode;
    @SerializedName("u_mobile")
    @Expose
    private String uMobile;
    @SerializedName("u_pack_code")
    @Expose
    private String uPackCode;
    /**
     * Both dates are kept as raw strings; nothing in this class parses or compares them.
     */
    @SerializedName("protection_date")
    @Expose
    private String protectionDate;
    @SerializedName("protection_valid_upto")
    @Expose
    private String protectionValidUpto;
    @SerializedName("invoice_dtls")
    @Expose
    private InvoiceDtls invoiceDtls;
    /**
     * Static factory that Android requires for Parcelable; it delegates to the protected Parcel
     * constructor.
     */
    public final static Creator<GetProtextionPlusDetails> CREATOR = new Creator<GetProtextionPlusDetails>() {


        @SuppressWarnings({
                "unchecked"
        })
        public GetProtextionPlusDetails createFromParcel(Parcel in) {
            return new GetProtextionPlusDetails(in);
        }

        public GetProtextionPlusDetails[] newArray(int size) {
            return (new GetProtextionPlusDetails[size]);
        }

    }
            ;
    /**
     * Serializable also covers invoiceDtls, which declares its own fixed id. Changing either id
     * stops earlier serialized copies from being read.
     */
    private final static long serialVersionUID = 1885346239822812985L;

    /**
     * Reads the ten scalar values first and the nested invoice last, mirroring writeToParcel
     * exactly. Any reordering shifts values into the wrong fields.
     */
    protected GetProtextionPlusDetails(Parcel in) {
        this.status = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.msg = ((String) in.readValue((String.class.getClassLoader())));
        this.uName = ((String) in.readValue((String.class.getClassLoader())));
        this.uEmailId = ((String) in.readValue((String.class.getClassLoader())));
        this.uImei = ((String) in.readValue((String.class.getClassLoader())));
        this.uActivCode = ((String) in.readValue((String.class.getClassLoader())));
        this.uMobile = ((String) in.readValue((String.class.getClassLoader())));
        this.uPackCode = ((String) in.readValue((String.class.getClassLoader())));
        this.protectionDate = ((String) in.readValue((String.class.getClassLoader())));
        this.protectionValidUpto = ((String) in.readValue((String.class.getClassLoader())));
        // Passing InvoiceDtls' class loader lets readValue find the nested Parcelable's CREATOR. A
        // null invoiceDtls that was written reads back as null.
        this.invoiceDtls = ((InvoiceDtls) in.readValue((InvoiceDtls.class.getClassLoader())));
    }

    public GetProtextionPlusDetails() {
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

    public String getUName() {
        return uName;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public String getUEmailId() {
        return uEmailId;
    }

    public void setUEmailId(String uEmailId) {
        this.uEmailId = uEmailId;
    }

    public String getUImei() {
        return uImei;
    }

    public void setUImei(String uImei) {
        this.uImei = uImei;
    }

    public String getUActivCode() {
        return uActivCode;
    }

    public void setUActivCode(String uActivCode) {
        this.uActivCode = uActivCode;
    }

    public String getUMobile() {
        return uMobile;
    }

    public void setUMobile(String uMobile) {
        this.uMobile = uMobile;
    }

    public String getUPackCode() {
        return uPackCode;
    }

    public void setUPackCode(String uPackCode) {
        this.uPackCode = uPackCode;
    }

    public String getProtectionDate() {
        return protectionDate;
    }

    public void setProtectionDate(String protectionDate) {
        this.protectionDate = protectionDate;
    }

    public String getProtectionValidUpto() {
        return protectionValidUpto;
    }

    public void setProtectionValidUpto(String protectionValidUpto) {
        this.protectionValidUpto = protectionValidUpto;
    }

    /**
     * Returns null when the parsed JSON had no invoice_dtls object, because Gson leaves absent
     * fields unset.
     */
    public InvoiceDtls getInvoiceDtls() {
        return invoiceDtls;
    }

    public void setInvoiceDtls(InvoiceDtls invoiceDtls) {
        this.invoiceDtls = invoiceDtls;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
        dest.writeValue(msg);
        dest.writeValue(uName);
        dest.writeValue(uEmailId);
        dest.writeValue(uImei);
        dest.writeValue(uActivCode);
        dest.writeValue(uMobile);
        dest.writeValue(uPackCode);
        dest.writeValue(protectionDate);
        dest.writeValue(protectionValidUpto);
        // writeValue sees a Parcelable, so it writes the class name and then that object's own
        // writeToParcel output. InvoiceDtls' field order therefore governs this part of the
        // stream.
        dest.writeValue(invoiceDtls);
    }

    public int describeContents() {
        return 0;
    }

}
