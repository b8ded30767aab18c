/*
 * Base for the grid screens: subclasses pass the title and two messages to the constructor and
 * supply load() and open(). onCreate wires a two-column RecyclerView to a VideoAdapter whose
 * clicks call open(). It then runs load() on a single-thread executor that subclasses share, and
 * posts the result back to the UI thread, either filling the adapter or showing a message in
 * tvError. onDestroy interrupts that executor.
 */
package br.com.obnovan;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Tela de lista do site: grade de 2 colunas carregada fora da thread de UI. */
public abstract class SiteListActivity extends AppCompatActivity {
    /**
     * Because there is one thread, work a subclass queues in open() runs after the initial load
     * instead of alongside it.
     */
    protected final ExecutorService exec = Executors.newSingleThreadExecutor();
    protected ProgressBar progress;
    protected TextView tvError;
    private final String titulo, vazio, falha;

    protected SiteListActivity(String titulo, String vazio, String falha) {
        this.titulo = titulo;
        this.vazio = vazio;
        this.falha = falha;
    }

    /** Roda fora da thread de UI. */
    protected abstract List<VideoItem> load() throws Exception;

    protected abstract void open(VideoItem item);

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_list);

        TextView title = findViewById(R.id.tvTitle);
        title.setText(titulo);
        title.setTextSize(20);

        progress = findViewById(R.id.progress);
        tvError = findViewById(R.id.tvError);

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        VideoAdapter adapter = new VideoAdapter();
        adapter.setListener((item, position) -> open(item));
        recycler.setAdapter(adapter);

        progress.setVisibility(View.VISIBLE);
        exec.execute(() -> {
            try {
                List<VideoItem> items = load();
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    // An empty list shows vazio instead of an empty grid, and an exception from
                    // load shows falha. In both cases the progress bar is hidden first.
                    if (items.isEmpty()) showError(vazio);
                    else adapter.setItems(items);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    showError(falha);
                });
            }
        });
    }

    protected void showError(String msg) {
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exec.shutdownNow();
    }
}
