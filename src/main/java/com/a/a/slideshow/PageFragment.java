/*
 * Shows one slideshow image whose file path is stored in the fragment arguments. When the view is
 * created it decodes the file off the main thread in two passes, the first only to choose a
 * downsampling factor. It then sets the bitmap on the image view and hides the loading indicator
 * once a bitmap exists. Keeping the path in arguments lets a recreated fragment reload the same
 * image.
 */
package com.a.a.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.ui.res.AppResources;
import com.drasator.core.TaskExecutor;

import java.io.File;

public class PageFragment extends Fragment {
    private ImageView imageView;
    private View loadingIndicator;

    public static PageFragment newInstance(String imagePath) {
        return newInstance(new File(imagePath));
    }

    public static PageFragment newInstance(File file) {
        Bundle args = new Bundle();
        // Stores the absolute path, so the String and File forms of newInstance produce the same
        // argument.
        args.putString("imagePath", file.getAbsolutePath());

        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.slideshow__fragment_page, container, false);

        imageView = (ImageView) view.findViewById(AppResources.ViewIds.imageView);
        loadingIndicator = view.findViewById(AppResources.ViewIds.loading_indicator);

        // The load starts only after both views are found, because showBitmap writes to them when
        // decoding ends.
        loadImageFromArguments();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadImageFromArguments() {
        String imagePath = getArguments().getString("imagePath");
        loadImage(new File(imagePath));
    }

    private void loadImage(File file) {
        TaskExecutor.execute(null, new LoadBitmapTask(), new File[]{file});
    }

    private void showBitmap(final Bitmap bitmap) {
        Log.d("SlideShowPageFragment", "loaded " + bitmap);

        imageView.setImageBitmap(bitmap);

        // On a failed decode the bitmap is null: the image view is cleared and the loading
        // indicator stays visible.
        if (bitmap != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    private class LoadBitmapTask extends AsyncTask<File, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(File... files) {
            Bitmap bitmap = null;
            try {
                Log.d("SlideShowPageFragment", "load " + files[0]);
                bitmap = decodeSampled(files[0].getAbsolutePath());
            } catch (Exception e) {
                Log.w("SlideShowPageFragment", e);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        private Bitmap decodeSampled(String filename) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions without allocating pixels. A file that
            // cannot be decoded leaves them non-positive, so the method returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);

            int width = options.outWidth;
            int height = options.outHeight;

            Bitmap bitmap = null;

            if (width > 0 && height > 0) {
                int maxTexDim = 1024;
                int sampleSize = 1;
                // Double the sample size until the scaled image fits within maxTexDim (capped at 64)
                while ((width > maxTexDim || height > maxTexDim) && sampleSize < 64) {
                    // Example: a 3000x2000 image goes to sample size 2 (1500x1000), then to 4
                    // (750x500), and stops at 4. Width and height are halved here only to test the
                    // loop condition.
                    sampleSize *= 2;

                    width /= 2;
                    height /= 2;
                }

                // A fresh Options object clears inJustDecodeBounds, so the second pass decodes
                // real pixels at the chosen sample size.
                options = new BitmapFactory.Options();
                if (sampleSize > 1) {
                    options.inSampleSize = sampleSize;
                }

                bitmap = BitmapFactory.decodeFile(filename, options);
            }

            return bitmap;
        }
    }
}
