/*
 * Robolectric tests for DesenhosActivity and PlayerActivity that reuse SiteScreensTest's grid
 * helpers and poll with waitUntil for work done on background threads. They cover cartoons played
 * from the grid and from the choice dialog, direct media reaching the VideoView unchanged, a site
 * page resolved to its media URL, and a page with nothing playable ending in the failure toast.
 */
package br.com.obnovan;

import static br.com.obnovan.SiteScreensTest.shown;
import static br.com.obnovan.SiteScreensTest.started;
import static br.com.obnovan.SiteScreensTest.tap;
import static br.com.obnovan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

/** The cartoons screen and the player, with the engine's stand-in (stubs/youtubedl). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String BUNNY = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8";

    @Test
    public void cartoonsFromThePlaylistPlayFromGridAndDialog() throws Exception {
        DesenhosActivity a = Robolectric.setupActivity(DesenhosActivity.class);
        // The grid fills only after the background load, so the test polls until three cards are
        // attached.
        waitUntil(() -> shown(a).size() == 3);
        assertEquals(Arrays.asList("Big Buck Bunny", "Sintel", "Desenho 3"), shown(a));

        tap(a, 0);
        assertEquals(BUNNY, started(a).getStringExtra("url"));

        a.findViewById(R.id.btnChoose).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Escolher Desenho", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(2);
        Intent play = started(a);
        assertEquals("Desenho 3", play.getStringExtra("title"));
        assertTrue(play.getStringExtra("url").endsWith("/ElephantsDream.mp4"));
    }

    private static PlayerActivity play(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("title", "Vídeo de teste").putExtra("url", url);
        // setup() runs create, start and resume, so the background resolve started in onCreate is
        // already queued on return.
        return Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
    }

    private static String playing(PlayerActivity p) {
        ViewGroup root = p.findViewById(android.R.id.content);
        // This walks from the content view to the FrameLayout that PlayerActivity sets as content,
        // then to its only child, the VideoView. Changing that layout means changing this path.
        VideoView video = (VideoView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        String uri = shadowOf(video).getVideoURIString();
        // Returns null until start() has been called, so callers can poll on it.
        return shadowOf(video).getCurrentVideoState() == ShadowVideoView.START ? uri : null;
    }

    @Test
    public void directMediaPlaysAsItIs() throws Exception {
        PlayerActivity p = play(BUNNY);
        assertEquals("Vídeo de teste", p.getTitle().toString());
        waitUntil(() -> playing(p) != null);
        // The .m3u8 suffix matches StreamResolver's direct-media pattern, so the URL is played
        // exactly as given.
        assertEquals(BUNNY, playing(p));
    }

    @Test
    public void aPageIsResolvedThroughTheEngine() throws Exception {
        String base = TestSupport.site();
        PlayerActivity p = play(base + "/movies/o-bom-pastor");
        waitUntil(() -> playing(p) != null);
        assertEquals(base + "/media/clip.mp4", playing(p));
    }

    @Test
    public void thePlayerTellsTheUserWhenNothingResolves() throws Exception {
        PlayerActivity p = play(TestSupport.site() + "/movies/em-breve");
        // Nothing resolves for this page, so fail() shows the toast and finishes the player. The
        // test polls isFinishing because this happens on a later UI turn.
        waitUntil(p::isFinishing);
        assertEquals("Não foi possível reproduzir o vídeo.", ShadowToast.getTextOfLatestToast());
    }
}
