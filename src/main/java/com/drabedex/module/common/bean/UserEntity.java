/*
 * Holds the user as read from the server. Every field is a String, including the points, the VIP
 * flag and the times, so callers parse them. The stored row also keeps the password. point is the
 * only field with a setter, so the local row's points can change without a new fetch.
 */
package com.drabedex.module.common.bean;

import org.litepal.crud.DataSupport;

/** The logged-in user as the server sends it; the device keeps one row. Times are in seconds. */
public class UserEntity extends DataSupport {

    private String uid;
    private String password;
    /**
     * The only writable field; after setting it a caller must save the row for the change to
     * persist.
     */
    private String point;
    private String vip;
    private String vip_time;
    private String vip_time2;
    private String avater;
    private String mobile;
    private String baby_nikename;
    private String baby_birth;
    private String baby_sex;
    private String sign_days;

    public String getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getVip() {
        return vip;
    }

    public String getVip_time() {
        return vip_time;
    }

    public String getVip_time2() {
        return vip_time2;
    }

    public String getAvater() {
        return avater;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBaby_nikename() {
        return baby_nikename;
    }

    public String getBaby_birth() {
        return baby_birth;
    }

    public String getBaby_sex() {
        return baby_sex;
    }

    public String getSign_days() {
        return sign_days;
    }
}
