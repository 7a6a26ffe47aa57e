/*
 * Carries a password reset body whose Gson names are "password" and "userid". Because userid is a
 * boxed Integer, it may stay null, and Serializable lets the object travel as an Intent or Bundle
 * extra.
 */
package com.torvaza.deltacorepro.ui.dashboard.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResetPasswordRequest implements Serializable {

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("userid")
    @Expose
    private Integer userid;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }
}
