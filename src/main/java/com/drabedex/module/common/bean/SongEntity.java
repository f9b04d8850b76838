/*
 * Each field serves as a JSON key for Gson and, because the class extends LitePal's DataSupport,
 * as a column of the stored table. Renaming a field therefore changes both what it parses and
 * where it is stored. The server fills conid, title, the play URLs, the pictures, hits and
 * vip_type. The device sets md5, status, progress, the times and the category fields.
 * DownloadManager finds a song's rows by md5 when it writes download status and progress.
 */
package com.drabedex.module.common.bean;

import org.litepal.crud.DataSupport;
import java.io.Serializable;

/**
 * A song or video of a list, as the server sends it (field names are its JSON keys), and the row
 * the lists keep on the device. songAd -1 is a song; the adapters use 0-3 for ad rows. status is 1
 * while downloading and 7 when done.
 */
public class SongEntity extends DataSupport implements Serializable {

    private int conid;
    private int catid;
    private String title;
    private String pic_s;
    private String playurl;
    private String playurl_h;
    private String pic_bh;
    private int star;
    private int hits;
    private String vip_type;
    /**
     * Gson runs the implicit constructor, so a song parsed without this key keeps -1 and counts as
     * a real song rather than an ad row.
     */
    private int songAd = -1;
    private int bh;
    private int isDown;
    /**
     * DownloadManager also writes 0 here when a download fails. Alongside it, progress holds a
     * whole percent from 0 to 100.
     */
    private int status;
    private int progress;
    private long down_time;
    private long createDate;
    private int playHits;
    private int playType;
    /**
     * DownloadManager updates rows whose md5 equals StringUtils.md5 of playurl. A row gets
     * download status and progress only if this field was set to that same hash.
     */
    private String md5;
    private String catName;
    private int parentid;
    private int catStar;
    private int category;
    private int catCount;
    private int songType;
    /**
     * Being transient keeps this out of Java serialization and out of Gson, so it is a view-only
     * selection flag that reads false whenever the object is rebuilt.
     */
    private transient boolean select;

    public int getConid() {
        return conid;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic_s() {
        return pic_s;
    }

    public void setPic_s(String pic_s) {
        this.pic_s = pic_s;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public String getPlayurl_h() {
        return playurl_h;
    }

    public String getPic_bh() {
        return pic_bh;
    }

    public int getHits() {
        return hits;
    }

    public String getVip_type() {
        return vip_type;
    }

    public int getSongAd() {
        return songAd;
    }

    public void setSongAd(int songAd) {
        this.songAd = songAd;
    }

    public int getBh() {
        return bh;
    }

    public void setBh(int bh) {
        this.bh = bh;
    }

    public void setIsDown(int isDown) {
        this.isDown = isDown;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDown_time(long down_time) {
        this.down_time = down_time;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getPlayHits() {
        return playHits;
    }

    public void setPlayHits(int playHits) {
        this.playHits = playHits;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public void setCatStar(int catStar) {
        this.catStar = catStar;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCatCount(int catCount) {
        this.catCount = catCount;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
