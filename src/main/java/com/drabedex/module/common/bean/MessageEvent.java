package com.drabedex.module.common.bean;

/** An EventBus message between screens. */
public class MessageEvent {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public MessageEvent(String msg) {
        this.msg = msg;
    }
}
