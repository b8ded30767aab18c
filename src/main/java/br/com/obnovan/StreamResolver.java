package br.com.obnovan;

import android.content.Context;
import android.util.Log;

import com.yausername.youtubedl_android.YoutubeDL;

import java.util.regex.Pattern;

/**
 * Transforma a URL recebida em algo que o VideoView toca: mídia direta passa como está; páginas
 * (YouTube, Vimeo, Dailymotion e outros embeds) passam pelo motor yt-dlp.
 */
public final class StreamResolver {
    private static final String TAG = "StreamResolver";
    private static final Pattern DIRECT =
            Pattern.compile("(?i)^[^?#]+\\.(mp4|m4v|webm|mkv|mov|3gp|ts|m3u8|mpd|mp3|aac)([?#].*)?$");
    private static boolean ready;
    private static boolean updateStarted;

    private StreamResolver() {}

    /** Prepara o motor e pede que ele se atualize, uma vez por execução, em segundo plano. */
    public static synchronized void ensureUpdated(Context context) {
        if (updateStarted) return;
        updateStarted = true;
        Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                init(app);
                YoutubeDL.getInstance().updateYoutubeDL(app);
            } catch (Exception e) {
                // Sem rede a atualização falha; o motor já instalado continua servindo.
                Log.w(TAG, "Falha ao atualizar o yt-dlp", e);
            }
        }, "yt-dlp-update").start();
    }

    private static synchronized void init(Context app) throws Exception {
        if (!ready) {
            YoutubeDL.getInstance().init(app);
            ready = true;
        }
    }

    /** Bloqueia: chame fora da thread de UI. */
    public static String resolve(Context context, String url) throws Exception {
        if (DIRECT.matcher(url).matches()) return url;
        init(context.getApplicationContext());
        String stream = YoutubeDL.getInstance().getInfo(url).getUrl();
        if (stream == null || stream.isEmpty()) throw new IllegalStateException("Sem stream em " + url);
        return stream;
    }
}
