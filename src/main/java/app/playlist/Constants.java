package app.playlist;

/**
 * IMAGE_CACHE_SIZE is 4 << 20 = 4,194,304 bytes, 4 MiB per loader.
 */
public final class Constants {
    /** Bytes of decoded thumbnails kept in memory by each image loader. */
    public static final int IMAGE_CACHE_SIZE = 4 << 20;

    private Constants() {
    }
}
