/*
 * Robolectric tests of LicenseManager against its "ObnoVanLicencaPrefs" preferences. They cover a
 * stable six-hex-digit device id, no subscription on a fresh install, validity that depends on the
 * expiry and on how far the clock appears to have moved back, the remaining-time texts, and the
 * refusal of bad activation codes. expiraEm writes the keys directly, so each case places the
 * expiry and last-seen time at exact offsets from now.
 */
package br.com.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
    /**
     * These are in milliseconds: MIN is 60 000, HORA is 3 600 000 and DIA is 86 400 000.
     */
    private static final long MIN = 60_000L, HORA = 60 * MIN, DIA = 24 * HORA;
    private final Context ctx = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("ObnoVanLicencaPrefs", Context.MODE_PRIVATE);
    }

    /** Sets the stored expiry and last-seen time, as they stand after an activation. */
    private void expiraEm(long restante, long vistoHa) {
        long agora = System.currentTimeMillis();
        // commit() writes synchronously, so the LicenseManager call that follows reads the new
        // values.
        prefs().edit().putBoolean("trial_initialized", true)
                .putLong("license_expiry", agora + restante)
                .putLong("last_seen_timestamp", agora - vistoHa).commit();
    }

    @Test
    public void freshInstallHasAStableIdAndNoValidSubscription() {
        String id = LicenseManager.getDeviceId(ctx);
        assertTrue(id, id.matches("[0-9A-F]{6}"));
        assertEquals(id, LicenseManager.getDeviceId(ctx));

        assertFalse(LicenseManager.isAssinaturaValida(ctx));
        // The first validity check on a fresh install is expected to set trial_initialized, even
        // though it returns false.
        assertTrue(prefs().getBoolean("trial_initialized", false));
        assertEquals("Expirado", LicenseManager.getTempoRestanteFormatado(ctx));
        assertEquals(0L, LicenseManager.getTempoRestanteDias(ctx));
        assertEquals("Não ativado", LicenseManager.getDataValidadeFormatada(ctx));
    }

    @Test
    public void validUntilExpiryUnlessTheClockWasSetBackMoreThan24Days() {
        expiraEm(10 * DIA, 0);
        assertTrue(LicenseManager.isAssinaturaValida(ctx));

        // A negative vistoHa puts the last-seen time in the future, as if the clock had been set
        // back. Going 23 days back is tolerated, 25 days back voids an otherwise valid expiry, and
        // an expiry 1 ms in the past is invalid regardless.
        expiraEm(10 * DIA, -23 * DIA);
        assertTrue(LicenseManager.isAssinaturaValida(ctx));

        expiraEm(10 * DIA, -25 * DIA);
        assertFalse(LicenseManager.isAssinaturaValida(ctx));

        expiraEm(-1, 0);
        assertFalse(LicenseManager.isAssinaturaValida(ctx));
    }

    @Test
    public void remainingTimeTexts() {
        // The 30-second margin absorbs the time between writing the expiry and reading it, so 2d
        // 3h does not slip to 2d 2h 59min before formatting.
        long folga = 30_000L;
        expiraEm(2 * DIA + 3 * HORA + folga, 0);
        assertEquals("2d 3h", LicenseManager.getTempoRestanteFormatado(ctx));
        // Day counts are expected to round up: 2 days 3 hours gives 3, and 45 minutes gives 1.
        assertEquals(3L, LicenseManager.getTempoRestanteDias(ctx));
        expiraEm(2 * DIA + 5 * MIN + folga, 0);
        assertEquals("2d 5min", LicenseManager.getTempoRestanteFormatado(ctx));
        expiraEm(2 * DIA + folga, 0);
        assertEquals("2 dias", LicenseManager.getTempoRestanteFormatado(ctx));
        expiraEm(3 * HORA + 20 * MIN + folga, 0);
        assertEquals("3h 20min", LicenseManager.getTempoRestanteFormatado(ctx));
        expiraEm(3 * HORA + folga, 0);
        assertEquals("3 hora(s)", LicenseManager.getTempoRestanteFormatado(ctx));
        expiraEm(45 * MIN + folga, 0);
        assertEquals("45 min", LicenseManager.getTempoRestanteFormatado(ctx));
        assertEquals(1L, LicenseManager.getTempoRestanteDias(ctx));
    }

    @Test
    public void activationRefusesMalformedForeignAndUnsignedCodes() {
        String id = LicenseManager.getDeviceId(ctx);
        String outro = id.equals("ABCDEF") ? "FEDCBA" : "ABCDEF";
        for (String codigo : new String[]{null, "", "30-N1-" + id, "30-N1-" + id + "-000000-X",
                "0-N1-" + id + "-000000", "0H-N1-" + id + "-000000", "TRINTA-N1-" + id + "-000000",
                "30-N1-" + outro + "-000000", "30-N1-" + id + "-000000", "12H-N1-" + id + "-000000"}) {
            assertFalse(codigo, LicenseManager.ativarChave(ctx, codigo));
        }
        // Refused codes must leave no trace: no expiry is written and no used_nonces key is
        // created.
        assertEquals(0L, prefs().getLong("license_expiry", 0L));
        assertFalse(prefs().contains("used_nonces"));
        assertFalse(LicenseManager.isAssinaturaValida(ctx));
    }
}
