package com.drabedex.module.me.taskCenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.drabedex.module.me.R;

/**
 * The task centre header's background: a rectangle whose bottom edge bows down in an arc.
 */
public class ArcRectangleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArcRectangleView(Context context) {
        this(context, null);
    }

    public ArcRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float sideHeight = height * 0.8f;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, sideHeight);
        // The curve's lowest point, half-way across, touches the bottom edge.
        path.quadTo(width / 2, 2 * height - sideHeight, 0, sideHeight);
        path.close();
        canvas.drawPath(path, paint);
    }
}
