/*
 * Holds an account's numeric id, account name, token and four boolean permission flags as public
 * mutable fields.
 */
package com.mirozo.qzqfightoutside.me.setting.bean;

public class QzqLoginBean {
    public int _id;
    public String account;
    public String token;
    public boolean powerArticle;//文章的权限
    public boolean powerOrg;//组织的权限
    public boolean powerHardware;//硬件的权限
    public boolean powerPwdCard;//密码卡的权限
}
