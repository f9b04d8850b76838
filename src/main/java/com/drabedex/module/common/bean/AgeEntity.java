/*
 * Holds one category as read from JSON. It has getters and no setters, so whatever fills it writes
 * the fields directly, and their names must match the JSON keys.
 */
package com.drabedex.module.common.bean;

import java.util.List;

/** A category of a list, with its songs. */
public class AgeEntity {

    private int catid;
    private String catname;
    private int parentid;
    private int orders;
    private String catpic;
    /**
     * Gson leaves this null, not empty, when the JSON has no cat_contents key.
     */
    private List<SongEntity> cat_contents;

    public int getCatid() {
        return catid;
    }

    public String getCatname() {
        return catname;
    }

    public int getParentid() {
        return parentid;
    }

    public int getOrders() {
        return orders;
    }

    public String getCatpic() {
        return catpic;
    }

    public List<SongEntity> getCat_contents() {
        return cat_contents;
    }
}
