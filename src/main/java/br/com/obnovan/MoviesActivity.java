/*
 * Lists films in the shared grid and, on a tap, resolves the film's page on the inherited
 * single-thread executor before starting PlayerActivity with the title and resolved url. The
 * progress and error views inherited from SiteListActivity are toggled around that work.
 */
package br.com.obnovan;

import android.content.Intent;
import android.view.View;

import java.util.List;

public class MoviesActivity extends SiteListActivity {

    public MoviesActivity() {
        super("Filmes", "Nenhum filme encontrado.", "Falha ao carregar filmes.");
    }

    @Override
    protected List<VideoItem> load() throws Exception {
        return SiteApi.listMovies();
    }

    /** Resolve a página do filme e abre o player, como SeriesDetailActivity.playEpisode. */
    @Override
    protected void open(VideoItem item) {
        progress.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);

        exec.execute(() -> {
            try {
                SiteApi.resolveEmbed(item);
                // resolveEmbed can leave url null when a page has nothing playable, and
                // SiteApiTest expects exactly that for em-breve. Throwing here sends that case to
                // the same error message as a network failure.
                if (item.url == null || item.url.isEmpty()) {
                    throw new IllegalStateException("Sem vídeo disponível.");
                }
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    Intent i = new Intent(this, PlayerActivity.class);
                    i.putExtra("title", item.title);
                    i.putExtra("url", item.url);
                    startActivity(i);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    showError("Não foi possível carregar o filme.");
                });
            }
        });
    }
}
