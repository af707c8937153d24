package com.app.ui.importer;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCursorReaderTest {
    @Test
    public void resolutionWithoutXOrNumberIsUnknown() {
        // "WxH" gives {width, height}. A value with no x, or with parts that are not numbers,
        // gives {0, 0}.
        assertArrayEquals(new int[] { 1280, 720 }, VideoCursorReader.parseDimensions("1280x720"));
        assertArrayEquals(new int[] { 0, 0 }, VideoCursorReader.parseDimensions("1920"));
        assertArrayEquals(new int[] { 0, 0 }, VideoCursorReader.parseDimensions("axb"));
    }
}
