/*
 * One gallery work as read from the server. Its like count stays a string. Because the class is
 * Serializable, a work can be put whole into an Intent or a Bundle.
 */
package com.drabedex.module.common.bean;

import java.io.Serializable;

/** A work of the gallery as the server sends it. */
public class GalleryWorkEntity implements Serializable {

    private long id;
    private String title;
    private String pic;
    private String pics;
    private String like_num;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getPics() {
        return pics;
    }

    public String getLike_num() {
        return like_num;
    }
}
