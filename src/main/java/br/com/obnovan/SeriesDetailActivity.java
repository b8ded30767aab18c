/*
 * Shows one series as a two-column grid of its seasons or episodes and plays a tapped episode.
 * Every network fetch runs on one single-thread executor, so fetches run one at a time in the
 * order they were queued, and each result is applied to views and lists on the UI thread via
 * runOnUiThread. seriesTitle and seriesPageUrl are the shared state: the series picker rewrites
 * them and reloads seasons, and the season-less fallback reads seriesPageUrl. Playing an episode
 * resolves its video URL and then starts PlayerActivity. The executor is shut down in onDestroy.
 */
package br.com.obnovan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tela de uma série.
 *
 * Fluxo:
 *  1. Botão "Escolher Temporada" abre um diálogo com a lista de temporadas.
 *  2. Ao selecionar, carrega os episódios daquela temporada na grade.
 *  3. Episódios usam VideoAdapter (grid 2 colunas).
 */
public class SeriesDetailActivity extends AppCompatActivity {
    private String seriesTitle;
    private String seriesPageUrl;

    private TextView tvTitle;
    private Button btnChooseSeason;
    private RecyclerView recycler;
    private ProgressBar progress;
    private TextView tvError;

    /**
     * One worker thread, so the series-list fetch queued in onCreate completes before the seasons
     * fetch starts, and a later tap's fetch waits behind any fetch still running.
     */
    private final java.util.concurrent.ExecutorService exec = java.util.concurrent.Executors.newSingleThreadExecutor();
    private VideoAdapter adapter;
    /**
     * Written only on the UI thread by loadSeasons; the season dialog maps the tapped position
     * straight back into this list.
     */
    private final List<VideoItem> seasons = new ArrayList<>();
    /**
     * Cache for the series picker; it stays empty if the startup fetch fails, and then the picker
     * fetches again on each open.
     */
    private final List<VideoItem> allSeries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_series_detail);

        seriesTitle = getIntent().getStringExtra("title");
        seriesPageUrl = getIntent().getStringExtra("pageUrl");

        tvTitle = findViewById(R.id.tvSeriesTitle);
        tvTitle.setText(seriesTitle != null ? seriesTitle : "Série");

        Button btnSwitchSeries = findViewById(R.id.btnSwitchSeries);
        btnSwitchSeries.setOnClickListener(v -> openSeriesPicker());

        btnChooseSeason = findViewById(R.id.btnChooseSeason);
        btnChooseSeason.setOnClickListener(v -> openSeasonPicker());

        progress = findViewById(R.id.progress);
        tvError = findViewById(R.id.tvError);

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new VideoAdapter();
        // The grid holds either seasons or episodes, so the tap is routed by URL: a pageUrl
        // containing "/seasons/" loads that season's episodes, and anything else is played.
        adapter.setListener((item, index) -> {
            // Se o item aponta para uma temporada, navega para os episódios diretamente
            if (item.pageUrl != null && item.pageUrl.contains("/seasons/")) {
                loadEpisodes(item);
            } else {
                playEpisode(item);
            }
        });
        recycler.setAdapter(adapter);

        // Both calls queue on the same executor, so the series list is fetched first and the
        // seasons of the current page second.
        loadSeriesList();
        loadSeasons();
    }

    private void loadSeriesList() {
        // Any failure is swallowed and leaves allSeries empty; openSeriesPicker covers that case
        // by fetching on demand.
        exec.execute(() -> {
            try {
                List<VideoItem> series = SiteApi.listSeries();
                runOnUiThread(() -> {
                    allSeries.clear();
                    allSeries.addAll(series);
                });
            } catch (Exception ignored) {}
        });
    }

    private void openSeriesPicker() {
        exec.execute(() -> {
            List<VideoItem> items;
            try {
                // Uses the cache when it has entries, otherwise fetches now; a fetched list is
                // used for this dialog only and is not stored in allSeries.
                items = allSeries.isEmpty() ? SiteApi.listSeries() : allSeries;
            } catch (Exception e) {
                runOnUiThread(() -> showError("Falha ao carregar lista de séries."));
                return;
            }
            runOnUiThread(() -> {
                // An empty list shows neither a dialog nor an error.
                if (items.isEmpty()) return;
                String[] names = new String[items.size()];
                for (int i = 0; i < items.size(); i++) names[i] = items.get(i).title;
                new AlertDialog.Builder(this)
                        .setTitle("Trocar Série")
                        .setItems(names, (dialog, which) -> {
                            VideoItem chosen = items.get(which);
                            seriesTitle = chosen.title;
                            seriesPageUrl = chosen.pageUrl;
                            tvTitle.setText(chosen.title != null ? chosen.title : "Série");
                            // The new seriesPageUrl drives the reload, which replaces the grid
                            // with the new series' seasons or episodes.
                            loadSeasons();
                        })
                        .setNegativeButton("Cancelar", null)
                        .show();
            });
        });
    }

    private void openSeasonPicker() {
        // Empty when the series has no seasons or the seasons fetch failed, so an error is shown
        // instead of an empty dialog.
        if (seasons.isEmpty()) {
            showError("Sem temporadas disponíveis.");
            return;
        }
        String[] names = new String[seasons.size()];
        for (int i = 0; i < seasons.size(); i++) names[i] = seasons.get(i).title;
        new AlertDialog.Builder(this)
                .setTitle("Escolher Temporada")
                .setItems(names, (dialog, which) -> loadEpisodes(seasons.get(which)))
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Shows seasons as grid items so a tap goes through the listener to loadEpisodes. When the
     * page lists no seasons or the fetch throws, it falls back to reading episodes straight from
     * the series page.
     */
    private void loadSeasons() {
        progress.setVisibility(android.view.View.VISIBLE);
        tvError.setVisibility(android.view.View.GONE);

        exec.execute(() -> {
            try {
                List<VideoItem> list = SiteApi.listSeasons(seriesPageUrl);
                runOnUiThread(() -> {
                    progress.setVisibility(android.view.View.GONE);
                    if (list.isEmpty()) {
                        // Sem submenu de temporadas: carrega episódios direto desta página
                        loadEpisodesFromCurrentPage();
                    } else {
                        seasons.clear();
                        seasons.addAll(list);
                        btnChooseSeason.setVisibility(android.view.View.VISIBLE);
                        // With exactly one season the button shows that season's title, for
                        // example "Temporada 1", instead of the generic label.
                        if (list.size() == 1) {
                            // Apenas 1 temporada: o botão mostra o nome dela
                            btnChooseSeason.setText(list.get(0).title);
                        } else {
                            btnChooseSeason.setText("Escolher Temporada");
                        }
                        adapter.setItems(list);
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    progress.setVisibility(android.view.View.GONE);
                    loadEpisodesFromCurrentPage();
                });
            }
        });
    }

    /** Carrega episódios diretamente da página atual (quando não há temporadas). */
    private void loadEpisodesFromCurrentPage() {
        // The fallback hides the season button because there are no seasons to pick. On failure it
        // empties the grid, so no items from an earlier series stay visible.
        progress.setVisibility(android.view.View.VISIBLE);
        exec.execute(() -> {
            try {
                List<VideoItem> list = SiteApi.listEpisodes(seriesPageUrl);
                runOnUiThread(() -> {
                    progress.setVisibility(android.view.View.GONE);
                    btnChooseSeason.setVisibility(android.view.View.GONE);
                    adapter.setItems(list);
                    if (list.isEmpty()) showError("Nenhum episódio encontrado.");
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    progress.setVisibility(android.view.View.GONE);
                    btnChooseSeason.setVisibility(android.view.View.GONE);
                    adapter.setItems(new ArrayList<>());
                    showError("Falha ao carregar episódios.");
                });
            }
        });
    }

    private void loadEpisodes(VideoItem season) {
        progress.setVisibility(android.view.View.VISIBLE);
        tvError.setVisibility(android.view.View.GONE);

        exec.execute(() -> {
            try {
                List<VideoItem> list = SiteApi.listEpisodes(season.pageUrl);
                runOnUiThread(() -> {
                    progress.setVisibility(android.view.View.GONE);
                    // Unlike the fallback, an empty result leaves the grid as it was, for example
                    // still showing the seasons, and only the error text appears.
                    if (list.isEmpty()) {
                        showError("Nenhum episódio encontrado.");
                    } else {
                        adapter.setItems(list);
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    progress.setVisibility(android.view.View.GONE);
                    showError("Falha ao carregar episódios.");
                });
            }
        });
    }

    private void playEpisode(VideoItem item) {
        progress.setVisibility(android.view.View.VISIBLE);
        tvError.setVisibility(android.view.View.GONE);

        exec.execute(() -> {
            try {
                // resolveEmbed writes the URL into item.url in place. A null or empty result is
                // turned into an exception, so it reaches the same error message as a network
                // failure.
                SiteApi.resolveEmbed(item);
                if (item.url == null || item.url.isEmpty()) {
                    throw new IllegalStateException("Sem vídeo disponível.");
                }
                runOnUiThread(() -> {
                    progress.setVisibility(android.view.View.GONE);
                    // PlayerActivity gets the episode through the "title" and "url" extras.
                    Intent i = new Intent(SeriesDetailActivity.this, PlayerActivity.class);
                    i.putExtra("title", item.title);
                    i.putExtra("url", item.url);
                    startActivity(i);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    progress.setVisibility(android.view.View.GONE);
                    showError("Não foi possível carregar o episódio.");
                });
            }
        });
    }

    private void showError(String msg) {
        tvError.setVisibility(android.view.View.VISIBLE);
        tvError.setText(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the fetch in progress and drops queued ones, so no new network
        // work starts after the screen is gone.
        exec.shutdownNow();
    }
}
