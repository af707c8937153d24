/*
 * Encodes bitmaps to bytes and resizes them to a target size under one of three scale modes.
 * scale() and createResizer() both go through ResizeBuilder, which keeps the source, the target
 * size and the config. build() picks a Creator for the ScaleType, which supplies the output bitmap
 * size and the rectangle the whole source is drawn into, and render draws the source onto a
 * Canvas. withConfig must be called before build() to take effect; otherwise ARGB_8888 is used.
 */
package com.mirezo.core.bitmap;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static enum ScaleType {

        Fill, AspectFill, AspectFit,
    }

    public static byte[] compressToBytes(Bitmap bitmap, CompressFormat format, int quality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Returns null when Bitmap.compress reports failure, rather than a partial array.
        return !bitmap.compress(format, quality, output) ? null : output.toByteArray();
    }

    /**
     * Resize <code>source</code> to the given size, using <code>ARGB_8888</code>.
     * 
     * @see #scale(Bitmap, int, int, ScaleType, Config)
     */
    public static Bitmap scale(Bitmap source, int width, int height, ScaleType scaleType) {
        return scale(source, width, height, scaleType, Config.ARGB_8888);
    }

    /**
     * Resize <code>source</code> to the given size with the given <code>config</code>.
     * 
     * @param source the image to resize
     * @param width the target width
     * @param height the target height
     * @param scaleType how to scale the bitmap to the given width &amp; height
     * @param config the desired bitmap configuration
     */
    public static Bitmap scale(Bitmap source, int width, int height, ScaleType scaleType, Config config) {
        return createResizer(source, width, height, scaleType).withConfig(config).build();
    }

    /**
     * Returns a <code>Resizer</code> to create the scaled bitmap.
     * 
     * @see Resizer#withConfig(Config)
     * @see Resizer#build()
     */
    public static Resizer createResizer(Bitmap source, int width, int height, ScaleType scaleType) {
        return new ResizeBuilder(source, width, height, scaleType);
    }

    public static interface Resizer {

        /**
         * Sets the configuration of the resulting bitmap.
         * 
         * @param config the configuration of the resulting bitmap
         */
        Resizer withConfig(Config config);

        Bitmap build();
    }

    private static class ResizeBuilder implements Resizer {

        private Bitmap source;
        private int targetWidth, targetHeight;
        private ScaleType scaleType;

        private Paint paint;
        private Bitmap.Config config = Bitmap.Config.ARGB_8888;

        @SuppressWarnings("unused")
        private ResizeBuilder() {
        }

        public ResizeBuilder(Bitmap source, int targetWidth, int targetHeight, ScaleType scaleType) {
            this.source = source;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.scaleType = scaleType;
        }

        @Override
        public Resizer withConfig(Config config) {
            this.config = config;
            return this;
        }

        @Override
        public Bitmap build() {
            return render(null);
        }

        /**
         * When dest is null, a new bitmap of the creator's size is made; a caller-supplied dest
         * keeps its own size and the computed size goes unused. A null destination rectangle means
         * stretching to the whole canvas, and the null source rectangle draws the entire source.
         */
        public Bitmap render(Bitmap dest) {
            RectF rect = null;
            Creator creator;
            switch (scaleType) {
            case AspectFit:
                creator = new AspectFitCreator();
                break;
            case AspectFill:
                creator = new AspectFillCreator();
                break;
            case Fill:
                creator = new FillCreator();
                break;
            default:
                return null;
            }

            Size size = creator.getSize();
            int width = size.width, height = size.height;
            // A width or height that truncates to 0 makes Bitmap.createBitmap throw. For example,
            // AspectFit of a 1000x10 source into 50x50 gives 50x0.
            if (dest == null) {
                dest = Bitmap.createBitmap(width, height, config);
            }
            Canvas canvas = new Canvas(dest);

            rect = creator.getDest();
            if (rect == null) {
                rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            }
            canvas.drawBitmap(source, null, rect, paint);
            return dest;
        }

        private static class Size {

            int width, height;

            public Size(int width, int height) {
                this.width = width;
                this.height = height;
            }
        }

        static interface Creator {

            Size getSize();

            RectF getDest();
        }

        /**
         * The output shrinks to the source's aspect ratio. A 400x200 source into 100x100 uses
         * scale min(0.25, 0.5) = 0.25 and gives a 100x50 bitmap that the source fills entirely;
         * fractional sizes are truncated.
         */
        private class AspectFitCreator implements Creator {

            @Override
            public Size getSize() {
                int width, height;
                int iw = source.getWidth(), ih = source.getHeight();
                int ow = targetWidth, oh = targetHeight;

                float scale = Math.min((float)ow / iw, (float)oh / ih);
                width = (int)(iw * scale);
                height = (int)(ih * scale);

                return new Size(width, height);
            }

            @Override
            public RectF getDest() {
                return null;
            }
        }

        /**
         * The output is exactly the target size; the source is scaled to cover it and centered, so
         * any overflow is cropped by the canvas.
         */
        private class AspectFillCreator implements Creator {

            @Override
            public Size getSize() {
                return new Size(targetWidth, targetHeight);
            }

            @Override
            public RectF getDest() {
                RectF dest;
                int iw = source.getWidth(), ih = source.getHeight();
                int ow = targetWidth, oh = targetHeight;

                // For 400x200 into 100x100 the scale is max(0.25, 0.5) = 0.5, giving a 200x100
                // rect offset by (-50, 0), so 50 pixels are cut from each side.
                float scale = Math.max((float)ow / iw, (float)oh / ih);
                float width = iw * scale, height = ih * scale;

                dest = new RectF(0f, 0f, width, height);
                dest.offset((ow - dest.width()) / 2, (oh - dest.height()) / 2);
                return dest;
            }
        }

        /**
         * Stretches the source to exactly the target size, ignoring aspect ratio; the null rect
         * selects the full canvas in render.
         */
        private class FillCreator implements Creator {

            @Override
            public Size getSize() {
                return new Size(targetWidth, targetHeight);
            }

            @Override
            public RectF getDest() {
                return null;
            }
        }
    }
}
