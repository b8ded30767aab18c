/*
 * Robolectric tests that drive MoviesActivity, SeriesActivity and SeriesDetailActivity against the
 * site from TestSupport.site(). They poll with waitUntil because every list load and resolve runs
 * on a background executor. Static helpers read the grid's attached card titles, a poster's
 * top-left pixel, the visible error text and the next started activity, and PlayerTest reuses
 * several of them. Native graphics mode gives bitmaps real pixels for the poster checks.
 */
package br.com.obnovan;

import static br.com.obnovan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** The films, series and series-detail screens on the stand-in site (stubs/site). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteScreensTest {
    /**
     * AZUL is the pixel expected from the poster-azul image, and CINZA is the pixel expected from
     * the placeholder drawable.
     */
    private static final int AZUL = 0xFF1E5AB4, CINZA = 0xFF9E9E9E;
    private static String base;

    @BeforeClass
    public static void serve() throws Exception {
        base = TestSupport.site();
    }

    static List<String> shown(Activity a) {
        RecyclerView r = a.findViewById(R.id.recycler);
        // Only cards currently attached to the RecyclerView are read, so this reflects what is
        // laid out rather than the adapter's full list.
        String[] out = new String[r.getChildCount()];
        for (int i = 0; i < out.length; i++) out[i] = ((TextView) r.getChildAt(i).findViewById(R.id.title)).getText().toString();
        return Arrays.asList(out);
    }

    /** The colour of a card's poster: the stand-in's posters and the placeholder are solid. */
    static int poster(Activity a, int position) {
        ImageView p = ((RecyclerView) a.findViewById(R.id.recycler)).getChildAt(position).findViewById(R.id.poster);
        // The cast to BitmapDrawable means the placeholder resource must decode to a bitmap as
        // well.
        return ((BitmapDrawable) p.getDrawable()).getBitmap().getPixel(0, 0);
    }

    static void tap(Activity a, int position) {
        ((RecyclerView) a.findViewById(R.id.recycler)).getChildAt(position).performClick();
    }

    static String error(Activity a) {
        TextView e = a.findViewById(R.id.tvError);
        // Returns empty text while tvError is hidden, so callers can poll for a non-empty result.
        return e.getVisibility() == View.VISIBLE ? e.getText().toString() : "";
    }

    static Intent started(Activity a) throws InterruptedException {
        // peek waits without consuming the intent; the get that follows consumes it, so the next
        // call waits for a new start.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void filmsGridPlaysAFilmAndReportsOneWithoutVideo() throws Exception {
        MoviesActivity a = Robolectric.setupActivity(MoviesActivity.class);
        assertEquals("Filmes", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        waitUntil(() -> shown(a).size() == 3);
        assertEquals(Arrays.asList("A Arca", "O Bom Pastor", "Em Breve"), shown(a));
        // Posters download independently of the list, so the colour is polled on its own.
        waitUntil(() -> poster(a, 0) == AZUL);

        tap(a, 0);
        Intent play = started(a);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("A Arca", play.getStringExtra("title"));
        assertEquals("https://www.youtube.com/watch?v=aRcA1234567", play.getStringExtra("url"));

        // Em Breve resolves to no url, so MoviesActivity shows its error message instead of
        // starting the player.
        tap(a, 2);
        waitUntil(() -> !error(a).isEmpty());
        assertEquals("Não foi possível carregar o filme.", error(a));
    }

    @Test
    public void filmsListFailureIsShown() throws Exception {
        // The flag is cleared in finally so that later tests in the same JVM see the site as up.
        System.setProperty(TestSupport.SITE_DOWN, "true");
        try {
            MoviesActivity a = Robolectric.setupActivity(MoviesActivity.class);
            waitUntil(() -> !error(a).isEmpty());
            assertEquals("Falha ao carregar filmes.", error(a));
        } finally {
            System.clearProperty(TestSupport.SITE_DOWN);
        }
    }

    @Test
    public void seriesGridOpensTheSeries() throws Exception {
        SeriesActivity a = Robolectric.setupActivity(SeriesActivity.class);
        waitUntil(() -> shown(a).size() == 2);
        assertEquals(Arrays.asList("Os Apóstolos", "Parábolas"), shown(a));
        waitUntil(() -> poster(a, 0) == AZUL);
        // Parábolas has an empty image, so its card keeps the placeholder.
        assertEquals(CINZA, poster(a, 1));
        tap(a, 0);
        Intent detail = started(a);
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Os Apóstolos", detail.getStringExtra("title"));
        assertEquals(base + "/series/os-apostolos", detail.getStringExtra("pageUrl"));
    }

    private static SeriesDetailActivity detail(String title, String path) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class)
                .putExtra("title", title).putExtra("pageUrl", base + path);
        return Robolectric.buildActivity(SeriesDetailActivity.class, i).setup().get();
    }

    private static AlertDialog dialog(String title) throws InterruptedException {
        // The wait checks the title too, because a dialog from an earlier step stays the latest
        // one until the new dialog is built.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void seriesDetailWalksSeasonsEpisodesAndSwitchesSeries() throws Exception {
        SeriesDetailActivity a = detail("Os Apóstolos", "/series/os-apostolos");
        waitUntil(() -> shown(a).size() == 2);
        assertEquals(Arrays.asList("Temporada 1", "Temporada 2"), shown(a));
        TextView season = a.findViewById(R.id.btnChooseSeason);
        assertEquals(View.VISIBLE, season.getVisibility());

        tap(a, 0);
        // Tapping a season replaces the grid's contents with that season's episodes.
        waitUntil(() -> shown(a).equals(Arrays.asList("O Chamado", "Episódio 2")));

        season.performClick();
        shadowOf(dialog("Escolher Temporada")).clickOnItem(1);
        waitUntil(() -> shown(a).equals(Arrays.asList("Pentecostes")));
        tap(a, 0);
        Intent play = started(a);
        assertEquals("Pentecostes", play.getStringExtra("title"));
        assertEquals("https://www.youtube.com/watch?v=xy_Z-987654", play.getStringExtra("url"));

        a.findViewById(R.id.btnSwitchSeries).performClick();
        shadowOf(dialog("Trocar Série")).clickOnItem(1);
        waitUntil(() -> shown(a).equals(Arrays.asList("O Semeador", "O Filho Pródigo")));
        assertEquals("Parábolas", ((TextView) a.findViewById(R.id.tvSeriesTitle)).getText().toString());
        // Parábolas has no seasons, so switching to it hides the season chooser and lists its
        // episodes directly.
        assertEquals(View.GONE, season.getVisibility());
    }

    @Test
    public void seriesDetailReportsAPageThatCannotBeRead() throws Exception {
        SeriesDetailActivity a = detail("Sumida", "/series/sumida");
        waitUntil(() -> !error(a).isEmpty());
        // An unreadable series page shows an error message instead of a grid.
        assertEquals("Falha ao carregar episódios.", error(a));
    }
}
