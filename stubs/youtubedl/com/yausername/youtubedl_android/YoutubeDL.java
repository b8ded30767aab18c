/*
 * Stand-in for the youtubedl-android library's engine, which no registry here serves. It has only
 * the members that br.com.obnovan.StreamResolver calls and hands the work to this machine's
 * yt-dlp program (on the PATH).
 */
package com.yausername.youtubedl_android;

import android.content.Context;

import com.yausername.youtubedl_android.mapper.VideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YoutubeDL {
    private static final YoutubeDL INSTANCE = new YoutubeDL();

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    /** Checks that the program runs. */
    public void init(Context appContext) throws IOException, InterruptedException {
        run("--version");
    }

    /** The program's self-update; offline it fails and says why. */
    public void updateYoutubeDL(Context appContext) throws IOException, InterruptedException {
        run("-U");
    }

    /** The stream URL of the best single format of the page. */
    public VideoInfo getInfo(String url) throws IOException, InterruptedException {
        String[] lines = run("-q", "--no-warnings", "--no-playlist", "-f", "b", "-g", url).trim().split("\n");
        return new VideoInfo(lines[lines.length - 1].trim());
    }

    private static String run(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("yt-dlp");
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("yt-dlp " + String.join(" ", args) + ": " + text.trim());
        return text;
    }
}
