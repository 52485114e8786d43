/*
 * User record returned by login; LoginActivity copies its token, id, account, four permission
 * flags, sex, name and photo into preferences.
 */
package com.mirozo.qzqfightoutside.http.HttpResultData;

public class ResultUserBean {
    public String password;
    public String token;
    public int sex;
    public String bio = "";
    public int userId;
    public String userName;
    public String userPhoto;
    public String account;
    public String level;

    public boolean powerSA;
    public boolean powerUser;
    public boolean powerFight;
    public boolean powerArticle;

    /**
     * Prints each field except the four power flags; userId appears under the label user and
     * userPhoto under the label photo.
     */
    @Override
    public String toString() {
        return "ResultUserBean{" +
                "password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", sex='" + sex + '\'' +
                ", bio='" + bio + '\'' +
                ", user=" + userId +
                ", userName='" + userName + '\'' +
                ", photo='" + userPhoto + '\'' +
                ", account=" + account +
                ", level=" + level +
                '}';
    }
}
