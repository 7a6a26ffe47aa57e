/*
 * Holds the fields of a registration request as strings. Gson annotations map each field to a JSON
 * key, and the object can move between Android components either by Java serialization or as a
 * Parcel. writeToParcel writes the eleven fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Callers build an instance with the
 * no-argument constructor and the setters.
 */
package com.torvaza.deltacorepro.ui.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoRegisterRequest implements Serializable, Parcelable
{

/**
 * Fixes the serialized form's version, so Java deserialization accepts earlier streams only while
 * this value stays the same.
 */
private static final long serialVersionUID = -2010994049020871744L;
/**
 * SerializedName gives the JSON key Gson uses, so renaming the Java field leaves the wire name
 * unchanged. Expose marks the field for inclusion when Gson is set to honour only exposed fields.
 */
@SerializedName("yourname")
@Expose
private String yourname;
@SerializedName("emailid")
@Expose
private String emailid;
@SerializedName("mobile")
@Expose
private String mobile;
@SerializedName("imei")
@Expose
private String imei;
@SerializedName("password")
@Expose
private String password;
@SerializedName("u_dob")
@Expose
private String uDob;
@SerializedName("u_aniversary")
@Expose
private String uAniversary;
@SerializedName("retid")
@Expose
private String retid;
@SerializedName("w_devmodel")
@Expose
private String wDevmodel;
@SerializedName("w_invamt")
@Expose
private String wInvamt;
@SerializedName("w_invno")
@Expose
private String wInvno;
/**
 * Android needs this public static CREATOR to rebuild the object from a Parcel. newArray only
 * allocates a null-filled array of the given size.
 */
public final static Parcelable.Creator<DoRegisterRequest> CREATOR = new Creator<DoRegisterRequest>() {


@SuppressWarnings({
"unchecked"
})
public DoRegisterRequest createFromParcel(Parcel in) {
return new DoRegisterRequest(in);
}

public DoRegisterRequest[] newArray(int size) {
return (new DoRegisterRequest[size]);
}

}
;

/**
 * Reads values in exactly the order writeToParcel writes them, and reordering either side shifts
 * every later field. A null field is written as a null value and read back as null.
 */
protected DoRegisterRequest(Parcel in) {
this.yourname = ((String) in.readValue((String.class.getClassLoader())));
this.emailid = ((String) in.readValue((String.class.getClassLoader())));
this.mobile = ((String) in.readValue((String.class.getClassLoader())));
this.imei = ((String) in.readValue((String.class.getClassLoader())));
this.password = ((String) in.readValue((String.class.getClassLoader())));
this.uDob = ((String) in.readValue((String.class.getClassLoader())));
this.uAniversary = ((String) in.readValue((String.class.getClassLoader())));
this.retid = ((String) in.readValue((String.class.getClassLoader())));
this.wDevmodel = ((String) in.readValue((String.class.getClassLoader())));
this.wInvamt = ((String) in.readValue((String.class.getClassLoader())));
this.wInvno = ((String) in.readValue((String.class.getClassLoader())));
}

public DoRegisterRequest() {
}

public String getYourname() {
return yourname;
}

public void setYourname(String yourname) {
this.yourname = yourname;
}

public String getEmailid() {
return emailid;
}

public void setEmailid(String emailid) {
this.emailid = emailid;
}

public String getMobile() {
return mobile;
}

public void setMobile(String mobile) {
this.mobile = mobile;
}

public String getImei() {
return imei;
}

public void setImei(String imei) {
this.imei = imei;
}

public String getPassword() {
return password;
}

public void setPassword(String password) {
this.password = password;
}

public String getUDob() {
return uDob;
}

public void setUDob(String uDob) {
this.uDob = uDob;
}

public String getUAniversary() {
return uAniversary;
}

public void setUAniversary(String uAniversary) {
this.uAniversary = uAniversary;
}

public String getRetid() {
return retid;
}

public void setRetid(String retid) {
this.retid = retid;
}

public String getWDevmodel() {
return wDevmodel;
}

public void setWDevmodel(String wDevmodel) {
this.wDevmodel = wDevmodel;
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
 * writeValue tags each value with its type, which lets both null and String fields round-trip
 * through readValue.
 */
public void writeToParcel(Parcel dest, int flags) {
dest.writeValue(yourname);
dest.writeValue(emailid);
dest.writeValue(mobile);
dest.writeValue(imei);
dest.writeValue(password);
dest.writeValue(uDob);
dest.writeValue(uAniversary);
dest.writeValue(retid);
dest.writeValue(wDevmodel);
dest.writeValue(wInvamt);
dest.writeValue(wInvno);
}

/**
 * Zero says the parcel carries no file descriptors.
 */
public int describeContents() {
return 0;
}

}
