/*
 * Serializable holder for one music entry's title, image, URL and category name. The fields are
 * package-private, so classes in the same package can read and set them directly as well as
 * through the getters and setters.
 */
package com.drabedex.module.music.model;

import java.io.Serializable;

public class MusicItem implements Serializable {

    String title;
    String img;
    String url;
    String catName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }
}
