/*
 * Static lookup from an integer itag to the container, video codec, audio codec and resolution of
 * that stream format. The table is built once when the class loads, and the private constructor
 * means the entries in FORMATS are the only instances. The container field holds a file extension
 * such as "mp4" or "webm"; video-only entries have an empty audioCodec, and audio-only entries an
 * empty codec.
 */
package com.b.a.video.extract;

import java.util.HashMap;
import java.util.Map;

public class VideoFormat {
    public final String container;
    public final String codec;
    public final String audioCodec;
    /**
     * For audio-only entries this holds a bitrate such as "128k" rather than a pixel height.
     */
    public final String resolution;

    public static final Map<Integer, VideoFormat> FORMATS = buildTable();



    /**
     * Each key is put once; a repeated put would silently replace the earlier entry.
     */
    private static Map<Integer, VideoFormat> buildTable() {
        final Map<Integer, VideoFormat> FORMATS = new HashMap<Integer, VideoFormat>();

        FORMATS.put(5, new VideoFormat("flv", "H263", "MP3", "240p"));
        FORMATS.put(6, new VideoFormat("flv", "H263", "MP3", "270p"));
        FORMATS.put(17, new VideoFormat("3gp", "H264", "AAC", "144p"));
        FORMATS.put(18, new VideoFormat("mp4", "H264", "AAC", "360p"));
        FORMATS.put(22, new VideoFormat("mp4", "H264", "AAC", "720p"));
        FORMATS.put(34, new VideoFormat("flv", "H264", "AAC", "360p"));
        FORMATS.put(35, new VideoFormat("flv", "H264", "AAC", "480p"));
        FORMATS.put(36, new VideoFormat("3gp", "H264", "AAC", "240p"));
        FORMATS.put(37, new VideoFormat("mp4", "H264", "AAC", "1080p"));
        FORMATS.put(38, new VideoFormat("mp4", "H264", "AAC", "3072p"));
        FORMATS.put(43, new VideoFormat("webm", "VP8", "Vorbis", "360p"));
        FORMATS.put(44, new VideoFormat("webm", "VP8", "Vorbis", "480p"));
        FORMATS.put(45, new VideoFormat("webm", "VP8", "Vorbis", "720p"));
        FORMATS.put(46, new VideoFormat("webm", "VP8", "Vorbis", "1080p"));
        FORMATS.put(82, new VideoFormat("mp4", "H264", "AAC", "360p"));
        FORMATS.put(83, new VideoFormat("mp4", "H264", "AAC", "240p"));
        FORMATS.put(84, new VideoFormat("mp4", "H264", "AAC", "720p"));
        FORMATS.put(85, new VideoFormat("mp4", "H264", "AAC", "520p"));
        FORMATS.put(100, new VideoFormat("webm", "VP8", "Vorbis", "360p"));
        FORMATS.put(101, new VideoFormat("webm", "VP8", "Vorbis", "360p"));
        FORMATS.put(102, new VideoFormat("webm", "VP8", "Vorbis", "720p"));

        // Video only
        FORMATS.put(133, new VideoFormat("m4v", "H264", "", "240p"));
        FORMATS.put(134, new VideoFormat("m4v", "H264", "", "360p"));
        FORMATS.put(135, new VideoFormat("m4v", "H264", "", "480p"));
        FORMATS.put(136, new VideoFormat("m4v", "H264", "", "720p"));
        FORMATS.put(137, new VideoFormat("m4v", "H264", "", "1080p"));

        // Audio only
        FORMATS.put(139, new VideoFormat("m4a", "", "AAC", "48k"));
        FORMATS.put(140, new VideoFormat("m4a", "", "AAC", "128k"));
        FORMATS.put(141, new VideoFormat("m4a", "", "AAC", "256k"));

        return FORMATS;
    }

    private VideoFormat(String ext, String codec, String audioCodec, String resolution) {
        // The first argument is stored as container, e.g. "mp4" for key 18.
        this.container = ext;
        this.codec = codec;
        this.audioCodec = audioCodec;
        this.resolution = resolution;
    }
}
