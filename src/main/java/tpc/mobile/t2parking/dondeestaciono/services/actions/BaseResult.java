/*
 * Common reply fields shared by most results: a status string that defaults to "0" and an error
 * text read from the JSON key "errors".
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResult implements Serializable {
    public String status = "0";
    @SerializedName("errors")
    public String error = null;

    @Override
    public String toString() {
        return "{" +
                "status=" + status +
                ", errors=" + error +
                '}';
    }
}
