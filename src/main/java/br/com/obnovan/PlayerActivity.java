/*
 * Plays one video on a black frame. onCreate builds the VideoView and its controller in code, then
 * hands the "url" extra to StreamResolver.resolve on a single-thread executor and returns to the
 * UI thread to set the stream and start it. A failure from resolve and an error reported by the
 * VideoView both go through fail(), which shows a toast and closes the screen. onDestroy stops the
 * executor.
 */
package br.com.obnovan;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Toca o vídeo dos extras "title" e "url"; a URL passa antes pelo StreamResolver. */
public class PlayerActivity extends AppCompatActivity {
    private final ExecutorService exec = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        setTitle(title != null ? title : "Vídeo");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setOnErrorListener((mp, what, extra) -> {
            fail();
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own on top of the toast.
            return true;
        });

        exec.execute(() -> {
            try {
                // For page URLs, resolve blocks on network work, hence the background thread. A
                // null url makes the pattern match throw, and that also ends in fail().
                String stream = StreamResolver.resolve(this, url);
                runOnUiThread(() -> {
                    video.setVideoURI(Uri.parse(stream));
                    video.start();
                });
            } catch (Exception e) {
                runOnUiThread(this::fail);
            }
        });
    }

    private void fail() {
        Toast.makeText(this, "Não foi possível reproduzir o vídeo.", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exec.shutdownNow();
    }
}
