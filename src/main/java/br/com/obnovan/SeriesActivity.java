/*
 * Lists series in the shared grid. Unlike the film list, a tap resolves nothing here and only
 * passes the series title and pageUrl to SeriesDetailActivity as extras.
 */
package br.com.obnovan;

import android.content.Intent;

import java.util.List;

public class SeriesActivity extends SiteListActivity {

    public SeriesActivity() {
        super("Séries", "Nenhuma série encontrada.", "Falha ao carregar séries.");
    }

    @Override
    protected List<VideoItem> load() throws Exception {
        return SiteApi.listSeries();
    }

    @Override
    protected void open(VideoItem item) {
        Intent i = new Intent(this, SeriesDetailActivity.class);
        i.putExtra("title", item.title);
        i.putExtra("pageUrl", item.pageUrl);
        startActivity(i);
    }
}
