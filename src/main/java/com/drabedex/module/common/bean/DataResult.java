package com.drabedex.module.common.bean;

/** The data of a GsonResult; t is the server time in seconds. */
public class DataResult {

    private String point;
    private UserEntity user;
    private String t;

    public String getPoint() {
        return point;
    }

    public UserEntity getUser() {
        return user;
    }

    public String getT() {
        return t;
    }
}
