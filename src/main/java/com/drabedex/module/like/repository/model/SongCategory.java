/*
 * Pairs a display title with its ordered list of songs. The presenter builds one per cached
 * category. Serialization succeeds only if the song objects in the list are serializable.
 */
package com.drabedex.module.like.repository.model;

import com.drabedex.module.common.bean.SongEntity;

import java.io.Serializable;
import java.util.List;

public class SongCategory implements Serializable {

    String title;

    List<SongEntity> list;

    /**
     * Holds -1 until setSongAd assigns a value.
     */
    private int songAd = -1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SongEntity> getList() {
        return list;
    }

    public void setList(List<SongEntity> list) {
        this.list = list;
    }

    public int getSongAd() {
        return songAd;
    }

    public void setSongAd(int songAd) {
        this.songAd = songAd;
    }
}
