/*
 * Loads cartoon entries from the bundled desenhos.m3u8 asset into a two-column grid and opens
 * PlayerActivity with the chosen title and URL. Parsing runs on a single background thread, and
 * the results are posted back with runOnUiThread. There they fill the adapter and are also copied
 * into the desenhos list that the "Escolher Desenho" dialog reads. The picker does nothing until
 * that list has items, and the executor is shut down in onDestroy.
 */
package br.com.obnovan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DesenhosActivity extends AppCompatActivity {
    /**
     * One thread is enough for the single playlist load; shutdownNow in onDestroy interrupts it if
     * the screen closes first.
     */
    private final ExecutorService exec = Executors.newSingleThreadExecutor();
    private VideoAdapter adapter;
    /**
     * Written only on the UI thread after loading; the picker uses it to map a dialog index back
     * to an item.
     */
    private final List<VideoItem> desenhos = new ArrayList<>();

    @Override protected void onCreate(Bundle b){
        super.onCreate(b);
        setContentView(R.layout.activity_list);

        TextView title = findViewById(R.id.tvTitle);
        title.setText("Desenhos");
        title.setTextSize(20);

        Button btn = findViewById(R.id.btnChoose);
        btn.setVisibility(View.VISIBLE);
        btn.setText("Escolher Desenho");
        btn.setOnClickListener(v -> openPicker());

        RecyclerView recycler = findViewById(R.id.recycler);
        ProgressBar progress = findViewById(R.id.progress);
        TextView error = findViewById(R.id.tvError);

        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new VideoAdapter();
        // Grid taps and picker choices both end in play, so the Intent is built in one place.
        adapter.setListener((item, position) -> play(item));
        recycler.setAdapter(adapter);

        progress.setVisibility(View.VISIBLE);
        exec.execute(() -> {
            try {
                List<VideoItem> items = readPlaylist();
                // Views are touched only on the main thread; an empty result shows the not-found
                // message rather than an empty grid.
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    if (items.isEmpty()) {
                        error.setVisibility(View.VISIBLE);
                        error.setText("Nenhum desenho encontrado.");
                    } else {
                        desenhos.clear();
                        desenhos.addAll(items);
                        adapter.setItems(items);
                    }
                });
            } catch (Exception e) {
                // Any failure while opening or reading the asset, such as a missing file, ends
                // here with the load error shown.
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    error.setText("Falha ao carregar a lista de desenhos.");
                });
            }
        });
    }

    private void openPicker() {
        // Before the background load finishes, or when it found nothing, the button does nothing.
        if (desenhos.isEmpty()) return;
        String[] titles = new String[desenhos.size()];
        for (int i = 0; i < desenhos.size(); i++) titles[i] = desenhos.get(i).title;
        new AlertDialog.Builder(this)
                .setTitle("Escolher Desenho")
                .setItems(titles, (dialog, w) -> play(desenhos.get(w)))
                .setNegativeButton("Cancelar", null)
                .show();
    }

    private void play(VideoItem item){
        Intent i = new Intent(this, PlayerActivity.class);
        i.putExtra("title", item.title);
        // Only title and URL are passed; the playlist entries are built with null for the other
        // two VideoItem fields.
        i.putExtra("url", item.url);
        startActivity(i);
    }

    private List<VideoItem> readPlaylist() throws Exception {
        List<VideoItem> out = new ArrayList<>();
        InputStream in = getAssets().open("desenhos.m3u8");
        // No charset is given, so the platform default is used, which is UTF-8 on Android.
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        String line; String pending=null;
        while((line=r.readLine())!=null){
            line = line.trim();
            if(line.isEmpty()) continue;
            if(line.equalsIgnoreCase("#EXTM3U")) continue;
            if(line.startsWith("#EXTINF")){
                int c = line.indexOf(',');
                // An #EXTINF without a comma clears the pending title, so the following URL gets a
                // numbered name.
                pending = c>=0? line.substring(c+1).trim(): null;
            } else if(!line.startsWith("#")){
                if(line.startsWith("http")){
                    // Fallback names count accepted items: with two items already read, an
                    // untitled URL becomes "Desenho 3".
                    if(pending==null || pending.isEmpty()) pending = "Desenho " + (out.size()+1);
                    out.add(new VideoItem(pending, line, null, null));
                    // Cleared so one title is used for only one URL.
                    pending=null;
                }
            }
        }
        r.close();
        return out;
    }

    @Override protected void onDestroy(){ super.onDestroy(); exec.shutdownNow(); }
}
