/*
 * Draws the current song time as white text over a SeekBar, centred on the thumb so that it moves
 * with progress. A 90dp padding, split evenly left and right, leaves room for the text at both
 * ends, and seek events are passed on to a SeekBarListener set by the caller.
 */
package com.drabedex.module.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.SeekBar;

import com.drabedex.module.music.R;

/**
 * @description: Superposition SeekBar, Progress Bar, text.
 */
public class SeekBarAndText extends AppCompatSeekBar {
    private SeekBarListener listener;
    private Rect textBounds;
    private Paint textPaint;
    /**
     * Total horizontal padding in pixels; half of it goes on each side, and onDraw uses the full
     * value to place the text.
     */
    private int padding;
    private SongTimeCallback songTimeCallback;
    public  SeekBarAndText(Context context) {
        this(context,null);
    }

    public SeekBarAndText(Context context,AttributeSet attrs){
        this( context, attrs,R.attr.seekBarStyle);
    }

    /**
     * padding must be computed before init, which applies it with setPadding.
     */
    public SeekBarAndText(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        textBounds =  new Rect();
        padding =dpToPx(90);   // setPadding
        init();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String songTime = "";
        // Without a callback an empty string is measured and drawn, so no text shows.
        if (songTimeCallback != null)
        songTime = songTimeCallback.getSongTime();
        textPaint.getTextBounds(songTime, 0, songTime.length(), textBounds);
        float scale = 1.0f * getProgress() / getMax();
        // Together with the next line this reduces to padding/2 - textWidth/2 + scale * (width -
        // padding), which is the thumb centre minus half the text width. Example: width 1000,
        // padding 270, text 100 wide, progress 50 of 100 gives 85 - 135 + 500 = 450, so the text
        // spans 450 to 550 around a thumb at 500.
        float thumbOffset = (padding - textBounds.width()) / 2 - padding * scale;
        float textStart = thumbOffset + scale * (getWidth());
        // Adding half the text height to the vertical centre places the baseline so the text sits
        // roughly in the middle.
        float baselineY = getHeight() / 2.0f + textBounds.height() / 2.0f;
        if (scale > 0) {
            canvas.drawText(songTime, textStart, baselineY, textPaint);
            textBounds.offsetTo((int) textStart, (int) baselineY);
        } else {
            // At zero progress the text is centred in the left padding area, which is where the
            // formula above places it when scale is 0.
            canvas.drawText(songTime, (padding - textBounds.width()) / 2, baselineY, textPaint);
        }
    }


    private void init() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(spToPx(14));   // text size
        setPadding(padding / 2, 0, padding / 2, 0);
        // The platform listener is registered once here and only forwards to listener; the public
        // setOnSeekBarChangeListener below is an overload taking SeekBarListener, so it changes
        // the target without replacing this forwarder.
        this.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener!=null)
                    listener.onSeekProgress(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener!=null) {
                    listener.onSeekStart(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener!=null) listener.onSeekStop(seekBar);
            }
        });
    }

    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
    private int spToPx(float sp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp, displayMetrics);
    }

    public interface SeekBarListener {
        void onSeekStart(SeekBar seekBar);
        void onSeekProgress(SeekBar seekBar, int currentProgress, boolean fromUser);
        void onSeekStop(SeekBar seekBar);
    }
    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }
    
    /**
     * @description: Interface to get the current playing time.
     */
    public interface SongTimeCallback{
        String getSongTime();
    }

    public void setSongTimeCallBack(SongTimeCallback songTimeCallback) {
        this.songTimeCallback = songTimeCallback;
    }
}
