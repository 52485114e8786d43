/*
 * Response envelope with a numeric status, a payload of type T and a message; getStatusValue
 * returns true only for statuses 200 to 299.
 */
package com.mirozo.qzqfightoutside.http.HttpResultData;

public class BaseResultBean <T> {

    public int status;
    public T data;
    public String message;
    public static boolean getStatusValue(int statusRes) {
        if (statusRes >= 200 && statusRes < 300) {
            return true;
        } else {
            return false;
        }
    }
}
