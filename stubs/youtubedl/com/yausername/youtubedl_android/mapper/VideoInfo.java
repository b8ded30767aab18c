/* Stand-in for the youtubedl-android library's VideoInfo: only the stream URL that StreamResolver reads. */
package com.yausername.youtubedl_android.mapper;

public class VideoInfo {
    private final String url;

    public VideoInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
