package com.drabedex.module.common.base;

/** The views' side of a contract: the presenter hands itself over. */
public interface BasePresenter<T> {
    void setPresenter(T presenter);
}
