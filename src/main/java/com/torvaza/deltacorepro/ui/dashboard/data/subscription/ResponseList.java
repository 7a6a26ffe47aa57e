/*
 * Holds one subscription record as Gson builds it from a JSON object, keeping every value as the
 * raw string or integer the server sent, with no parsing of dates or codes. The fifteen fields are
 * matched to JSON by their @SerializedName keys, so Java field and getter names can change without
 * affecting JSON reading, but the key strings cannot. writeToParcel and the Parcel constructor
 * list the fields in one fixed order that both must keep.
 */
package com.torvaza.deltacorepro.ui.dashboard.data.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseList implements Serializable, Parcelable {

    /**
     * Validity bounds and the other dates stay plain strings, and this class does no parsing, so
     * any ordering or comparison of them is left to the code that reads them.
     */
    @SerializedName("validity_start")
    @Expose
    private String validityStart;
    @SerializedName("u_device")
    @Expose
    private String uDevice;
    @SerializedName("u_mobile")
    @Expose
    private String uMobile;
    @SerializedName("u_name")
    @Expose
    private String uName;
    @SerializedName("u_pack_code")
    @Expose
    private String uPackCode;
    @SerializedName("u_email_id")
    @Expose
    private String uEmailId;
    @SerializedName("u_activ_code")
    @Expose
    private String uActivCode;
    @SerializedName("validity_end")
    @Expose
    private String validityEnd;
    @SerializedName("u_date_of_birth")
    @Expose
    private String uDateOfBirth;
    @SerializedName("u_pass")
    @Expose
    private String uPass;
    @SerializedName("u_aniversary")
    @Expose
    private String uAniversary;
    @SerializedName("u_imei")
    @Expose
    private String uImei;
    /**
     * Boxed Integer, so a record without u_id keeps null instead of 0; unboxing it without a check
     * throws NullPointerException.
     */
    @SerializedName("u_id")
    @Expose
    private Integer uId;
    @SerializedName("u_date")
    @Expose
    private String uDate;
    @SerializedName("u_ret_code")
    @Expose
    private String uRetCode;
    /**
     * Fixed so that Java serialization still accepts instances written before any compatible field
     * change.
     */
    private final static long serialVersionUID = 3333609576367534705L;
    /**
     * Android finds this field by name when unparceling a ResponseList, including each element
     * that GetSubscriptionList reads with readList.
     */
    public static final Creator<ResponseList> CREATOR = new Creator<ResponseList>() {
        public ResponseList createFromParcel(Parcel in) {
            return new ResponseList(in);
        }

        public ResponseList[] newArray(int size) {
            return (new ResponseList[size]);
        }

    };

    /**
     * Each readValue call takes the next tagged value from the Parcel, so these lines must stay in
     * the same order as writeToParcel, and a new field must go in at the same position in both.
     */
    protected ResponseList(Parcel in) {
        this.validityStart = ((String) in.readValue((String.class.getClassLoader())));
        this.uDevice = ((String) in.readValue((String.class.getClassLoader())));
        this.uMobile = ((String) in.readValue((String.class.getClassLoader())));
        this.uName = ((String) in.readValue((String.class.getClassLoader())));
        this.uPackCode = ((String) in.readValue((String.class.getClassLoader())));
        this.uEmailId = ((String) in.readValue((String.class.getClassLoader())));
        this.uActivCode = ((String) in.readValue((String.class.getClassLoader())));
        this.validityEnd = ((String) in.readValue((String.class.getClassLoader())));
        this.uDateOfBirth = ((String) in.readValue((String.class.getClassLoader())));
        this.uPass = ((String) in.readValue((String.class.getClassLoader())));
        this.uAniversary = ((String) in.readValue((String.class.getClassLoader())));
        this.uImei = ((String) in.readValue((String.class.getClassLoader())));
        // readValue returns an Integer or null here, matching how writeValue tagged uId, so a null
        // id survives the round trip.
        this.uId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.uDate = ((String) in.readValue((String.class.getClassLoader())));
        this.uRetCode = ((String) in.readValue((String.class.getClassLoader())));
    }

    /**
     * Gson uses this no-argument constructor when building records from JSON, so any key missing
     * from the object leaves its field null.
     */
    public ResponseList() {
    }

    public String getValidityStart() {
        return validityStart;
    }

    public void setValidityStart(String validityStart) {
        this.validityStart = validityStart;
    }

    public String getUDevice() {
        return uDevice;
    }

    public void setUDevice(String uDevice) {
        this.uDevice = uDevice;
    }

    public String getUMobile() {
        return uMobile;
    }

    public void setUMobile(String uMobile) {
        this.uMobile = uMobile;
    }

    public String getUName() {
        return uName;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public String getUPackCode() {
        return uPackCode;
    }

    public void setUPackCode(String uPackCode) {
        this.uPackCode = uPackCode;
    }

    public String getUEmailId() {
        return uEmailId;
    }

    public void setUEmailId(String uEmailId) {
        this.uEmailId = uEmailId;
    }

    public String getUActivCode() {
        return uActivCode;
    }

    public void setUActivCode(String uActivCode) {
        this.uActivCode = uActivCode;
    }

    public String getValidityEnd() {
        return validityEnd;
    }

    public void setValidityEnd(String validityEnd) {
        this.validityEnd = validityEnd;
    }

    public String getUDateOfBirth() {
        return uDateOfBirth;
    }

    public void setUDateOfBirth(String uDateOfBirth) {
        this.uDateOfBirth = uDateOfBirth;
    }

    public String getUPass() {
        return uPass;
    }

    public void setUPass(String uPass) {
        this.uPass = uPass;
    }

    public String getUAniversary() {
        return uAniversary;
    }

    public void setUAniversary(String uAniversary) {
        this.uAniversary = uAniversary;
    }

    public String getUImei() {
        return uImei;
    }

    public void setUImei(String uImei) {
        this.uImei = uImei;
    }

    public Integer getUId() {
        return uId;
    }

    public void setUId(Integer uId) {
        this.uId = uId;
    }

    public String getUDate() {
        return uDate;
    }

    public void setUDate(String uDate) {
        this.uDate = uDate;
    }

    public String getURetCode() {
        return uRetCode;
    }

    public void setURetCode(String uRetCode) {
        this.uRetCode = uRetCode;
    }

    /**
     * Writes all fifteen fields with writeValue, which stores a type tag with each value, so nulls
     * are kept; for example, a record with only u_name set writes fourteen null tags and one
     * string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(validityStart);
        dest.writeValue(uDevice);
        dest.writeValue(uMobile);
        dest.writeValue(uName);
        dest.writeValue(uPackCode);
        dest.writeValue(uEmailId);
        dest.writeValue(uActivCode);
        dest.writeValue(validityEnd);
        dest.writeValue(uDateOfBirth);
        dest.writeValue(uPass);
        dest.writeValue(uAniversary);
        dest.writeValue(uImei);
        dest.writeValue(uId);
        dest.writeValue(uDate);
        dest.writeValue(uRetCode);
    }

    /**
     * No file descriptors are held, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
