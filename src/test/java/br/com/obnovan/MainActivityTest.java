/*
 * Checks that each home button starts its screen. The buttons and screens arrays are paired by
 * index, so their orders must match.
 */
package br.com.obnovan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Created but not resumed, so the licence gate in onResume has not run yet. */
    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        int[] botoes = {R.id.btnFilmes, R.id.btnSeries, R.id.btnDesenhos};
        Class<?>[] telas = {MoviesActivity.class, SeriesActivity.class, DesenhosActivity.class};
        for (int i = 0; i < botoes.length; i++) {
            home.findViewById(botoes[i]).performClick();
            // getNextStartedActivity consumes the intent, so each iteration sees only the activity
            // its own click started.
            assertEquals(telas[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
