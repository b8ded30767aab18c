/*
 * Tests SiteApi's parsing of the site served by TestSupport.site(). Film, series, season and
 * episode lists come back in page order with absolute page and poster URLs, and untitled episodes
 * are named from their URL. resolveEmbed tries an iframe embed, then a video tag, then a bare
 * YouTube id, leaving url null when none is found.
 */
package br.com.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SiteApi on the stand-in site's pages (stubs/site). */
@RunWith(RobolectricTestRunner.class)
public class SiteApiTest {
    private static String base;

    @BeforeClass
    public static void serve() throws Exception {
        // The site is served once for the class, and every expected URL below is built on this
        // base.
        base = TestSupport.site();
    }

    static List<String> titles(List<VideoItem> items) {
        List<String> out = new ArrayList<>();
        for (VideoItem v : items) out.add(v.title);
        return out;
    }

    private static String resolve(String path) throws Exception {
        // The item starts with url and image null, so any url read back was filled in by
        // resolveEmbed from the page.
        return SiteApi.resolveEmbed(new VideoItem("x", null, null, base + path)).url;
    }

    @Test
    public void listsKeepTheFirstTitledLinkPerPageInPageOrder() throws Exception {
        List<VideoItem> movies = SiteApi.listMovies();
        assertEquals(Arrays.asList("A Arca", "O Bom Pastor", "Em Breve"), titles(movies));
        assertEquals(base + "/movies/a-arca", movies.get(0).pageUrl);
        // List entries carry only the page, and url stays null until resolveEmbed runs on a tap.
        assertNull(movies.get(0).url);
        assertEquals(base + "/img/poster-azul.png", movies.get(0).image);
        assertEquals(base + "/img/poster-verde.png", movies.get(1).image);

        List<VideoItem> series = SiteApi.listSeries();
        assertEquals(Arrays.asList("Os Apóstolos", "Parábolas"), titles(series));
        assertEquals(base + "/img/poster-azul.png", series.get(0).image);
        // A series without a poster gets an empty string rather than null, and VideoAdapter then
        // keeps the placeholder.
        assertEquals("", series.get(1).image);

        List<VideoItem> seasons = SiteApi.listSeasons(series.get(0).pageUrl);
        assertEquals(Arrays.asList("Temporada 1", "Temporada 2"), titles(seasons));
        assertEquals(base + "/series/os-apostolos/seasons/temporada-1", seasons.get(0).pageUrl);
        // A series page with no seasons yields an empty list rather than an exception.
        assertTrue(SiteApi.listSeasons(series.get(1).pageUrl).isEmpty());
    }

    @Test
    public void untitledEpisodesAreNamedFromTheirUrlOrDropped() throws Exception {
        List<VideoItem> eps = SiteApi.listEpisodes(base + "/series/os-apostolos/seasons/temporada-1");
        assertEquals(Arrays.asList("O Chamado", "Episódio 2"), titles(eps));
        assertEquals(base + "/series/os-apostolos/temporada-1/episodio-2", eps.get(1).pageUrl);
        assertEquals(Arrays.asList("O Semeador", "O Filho Pródigo"),
                titles(SiteApi.listEpisodes(base + "/series/parabolas")));
    }

    @Test
    public void embedsBecomeWatchUrls() throws Exception {
        assertEquals("https://www.youtube.com/watch?v=aRcA1234567", resolve("/movies/a-arca"));
        assertEquals("https://www.youtube.com/watch?v=pRoD1g0abcd", resolve("/series/parabolas/episodio-2"));
        assertEquals("https://vimeo.com/76979871", resolve("/series/os-apostolos/temporada-1/episodio-1"));
        assertEquals("https://www.dailymotion.com/video/x8abc12",
                resolve("/series/os-apostolos/temporada-1/episodio-2"));
    }

    @Test
    public void withoutIframeTheVideoTagThenARawYouTubeIdServe() throws Exception {
        assertEquals(base + "/media/clip.mp4", resolve("/movies/o-bom-pastor"));
        assertEquals("https://www.youtube.com/watch?v=xy_Z-987654",
                resolve("/series/os-apostolos/temporada-2/episodio-1"));
        // A page with no playable source gives a null url rather than an exception, which is why
        // MoviesActivity checks url after resolving.
        assertNull(resolve("/movies/em-breve"));
    }
}
