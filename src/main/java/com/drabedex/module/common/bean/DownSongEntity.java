package com.drabedex.module.common.bean;

/** A downloaded (status 7) or downloading (status 1) song; its own table, keyed by md5. */
public class DownSongEntity extends SongEntity {
}
