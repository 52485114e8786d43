/*
 * Plain holder for update info: a version code and name, a description, a URL, a force flag, and a
 * stop version code with its reason.
 */
package com.mirozo.qzqfightoutside.http.HttpResultData;

public class UpdateBean {
    public int versionCode;
    public String versionName;
    public String info;
    public String url;
    public boolean force;
    public int stopVersionCode;
    public String stopVersionReason;
}
