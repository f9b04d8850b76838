package com.drabedex.module.common.bean;

/** The answer of the user/ and app/task/ calls: retcode "0" is success. */
public class GsonResult {

    private String retcode;
    private DataResult data;

    public String getRetcode() {
        return retcode;
    }

    public DataResult getData() {
        return data;
    }
}
