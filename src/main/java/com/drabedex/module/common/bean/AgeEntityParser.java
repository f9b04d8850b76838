package com.drabedex.module.common.bean;

import java.util.List;

/** A list's categories wrapped as {"data": [...]}. */
public class AgeEntityParser {

    private List<AgeEntity> data;

    public List<AgeEntity> getData() {
        return data;
    }
}
