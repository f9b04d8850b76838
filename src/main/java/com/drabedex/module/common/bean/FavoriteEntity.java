package com.drabedex.module.common.bean;

/** A favourite song (liked in either player); its own table, keyed by md5. */
public class FavoriteEntity extends SongEntity {
}
