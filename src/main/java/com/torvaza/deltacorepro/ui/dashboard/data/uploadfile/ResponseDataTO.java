/*
 * Fieldless type: Gson reads any JSON object into a blank instance, and its Parcel form holds
 * nothing beyond what writeValue adds around it.
 */
package com.torvaza.deltacorepro.ui.dashboard.data.uploadfile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ResponseDataTO implements Serializable, Parcelable {

    private final static long serialVersionUID = -6651776541895094150L;
    public static final Creator<ResponseDataTO> CREATOR = new Creator<ResponseDataTO>() {
        public ResponseDataTO createFromParcel(Parcel in) {
            return new ResponseDataTO(in);
        }

        public ResponseDataTO[] newArray(int size) {
            return (new ResponseDataTO[size]);
        }
    };

    protected ResponseDataTO(Parcel in) {

    }

    public ResponseDataTO() {

    }

    /**
     * Writes nothing, so the constructor must read nothing; any field added later needs matching
     * write and read calls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
