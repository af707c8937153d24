package app;

import com.a.a.slideshow.SlideShowContainerActivity;

/**
 * The slide show screen of this app: the index of image lists or the image picker.
 */
public class SlideShowActivity extends SlideShowContainerActivity {
}
