/*
 * Draws the default close button as a bitmap: a black disc, a thin white ring inside it and a
 * white X, all laid out in a 40-unit square scaled to the bitmap's pixel size. create asks for 80
 * dip; render converts that to pixels, sets up the canvas and scale, then draws the layers in
 * order, each over the one before.
 */
package com.b.a.j;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

class CloseIcon {
    static Bitmap create(Context context) {
        return new CloseIconRenderer().render(context, 80);
    }

    static class CloseIconRenderer {
        private RectF bounds;
        private Paint paint;
        private float scale;
        private Canvas canvas;
        private float size = 40f;

        private Bitmap render(Context context, int px) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The cast truncates: 80 dip at density 1.5 gives 120 px, and at density 2.0 gives 160
            // px.
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, metrics);

            Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
            // With the display density on the bitmap, a BitmapDrawable built from the same
            // resources draws it without rescaling.
            bitmap.setDensity(metrics.densityDpi);

            canvas = new Canvas(bitmap);

            // Shapes use 40x40 coordinates; at 160 px the scale is 4, so an inset of 12 becomes 48
            // px.
            scale = px / size;
            canvas.scale(scale, scale);

            bounds = new RectF(0, 0, size, size);
            paint = new Paint();
            paint.setAntiAlias(true);

            drawBackground();
            drawOuterRing();
            drawInnerRing();
            drawCross();

            return bitmap;
        }

        private RectF shrinkRect(RectF rect, float s) {
            return insetRect(rect, s, s);
        }

        private RectF insetRect(RectF rect, float dx, float dy) {
            RectF r = new RectF(rect);
            r.inset(dx, dy);
            return r;
        }

        private void drawBackground() {
            Paint p = new Paint(paint);
            p.setColor(Color.TRANSPARENT);
            p.setStyle(Paint.Style.FILL);
            canvas.drawRect(bounds, p);
        }

        private void drawOuterRing() {
            Paint p = new Paint(paint);
            p.setColor(Color.BLACK);
            p.setStyle(Paint.Style.FILL);

            // Inset 0.5 keeps the disc's edge inside the bitmap, from 0.5 to 39.5.
            canvas.drawOval(shrinkRect(bounds, 0.5f), p);
        }

        private void drawInnerRing() {
            Paint p = new Paint(paint);
            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2.4f);
            // The ring follows the 3..37 box, and its 2.4-unit stroke is centered on that line, so
            // it lies over the black disc.
            canvas.drawOval(shrinkRect(bounds, 3f), p);
        }

        private void drawCross() {
            Paint p = new Paint(paint);
            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(6);

            // The cross fills the 12..28 box: two corner-to-corner diagonals, each 6 units wide.
            RectF crossArea = shrinkRect(bounds, 12f);
            Path path = new Path();
            path.moveTo(crossArea.left, crossArea.top);
            path.lineTo(crossArea.right, crossArea.bottom);
            path.moveTo(crossArea.right, crossArea.top);
            path.lineTo(crossArea.left, crossArea.bottom);

            canvas.drawPath(path, p);
        }
    }
}
