/*
 * Plain data holder for a user's name, photo, sex, account and id.
 */
package com.mirozo.qzqfightoutside.me.modifyUser.bean;

public class MeInformationBean {

    public String userName;
    public String photo;
    public int sex;
    public String account;
    public int userId;
}
