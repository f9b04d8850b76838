/*
 * Carries up to three song lists. VipListRepository sets the first to catid 2212 songs and the
 * second to catid 2213 songs. thirdList has a getter but no setter, so only same-package code can
 * assign it, through the field.
 */
package com.drabedex.module.like.repository.model;

import com.drabedex.module.common.bean.SongEntity;

import java.util.List;

public class SongBundle {

    List<SongEntity> firstList;

    List<SongEntity> secondList;

    List<SongEntity> thirdList;

    public List<SongEntity> getThirdList() {
        return thirdList;
    }

    public List<SongEntity> getFirstList() {
        return firstList;
    }

    public void setFirstList(List<SongEntity> firstList) {
        this.firstList = firstList;
    }

    public List<SongEntity> getSecondList() {
        return secondList;
    }

    public void setSecondList(List<SongEntity> secondList) {
        this.secondList = secondList;
    }
}
