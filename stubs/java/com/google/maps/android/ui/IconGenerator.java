// Stand-in for the maps utility IconGenerator: draws a text centred on a background into a marker bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class IconGenerator {

    private final float mDensity;
    private Drawable mBackground;

    public IconGenerator(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public Bitmap makeIcon(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * mDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        int size = (int) Math.max(40 * mDensity, paint.measureText(text) + 16 * mDensity);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBackground != null) {
            mBackground.setBounds(0, 0, size, size);
            mBackground.draw(canvas);
        }
        canvas.drawText(text, size / 2f, (size - paint.ascent() - paint.descent()) / 2f, paint);
        return bitmap;
    }
}
