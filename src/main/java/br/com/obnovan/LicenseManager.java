/*
 * Keeps the subscription state in private SharedPreferences: an expiry time, the last check time,
 * the used code nonces and a first-run flag. Release codes have the form
 * DURATION-NONCE-DEVICEID-SIGNATURE, where the signature is three MD5 bytes in hex over those
 * parts plus SECRET_KEY. ativarChave checks each part and moves the expiry forward.
 * isAssinaturaValida first sets up the first-run state with expiry 0, rejects a clock far behind
 * the last check and records the current time. The remaining-time helpers only read the expiry.
 */
package br.com.obnovan;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LicenseManager {

    /**
     * Appended to every signature input in gerarAssinatura, so a code verifies only if it was made
     * with the same value.
     */
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String CHAVE_PIX = "51900000000";
    public static final String VALOR_MENSAL = "R$ 5,00";
    public static final String WHATSAPP_CONTATO = "5551900000000";

    private static final String PREF_NAME = "ObnoVanLicencaPrefs";
    private static final String KEY_EXPIRY = "license_expiry";
    private static final String KEY_LAST_TIME = "last_seen_timestamp";
    /**
     * Each successful activation adds its nonce here, so the same code cannot be activated twice.
     */
    private static final String KEY_USED_NONCES = "used_nonces";
    private static final String KEY_TRIAL_INIT = "trial_initialized";

    private static final long HORA_MS = 60L * 60L * 1000L;
    private static final long DIA_MS = 24L * HORA_MS;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Takes the first three bytes of the MD5 of ANDROID_ID as six upper-case hex characters. A
     * missing or blank ANDROID_ID is hashed as a fixed fallback string, and any exception returns
     * a fixed ID. The result stays the same as long as ANDROID_ID does, which is what lets codes
     * be bound to one device.
     */
    public static String getDeviceId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null || androidId.trim().isEmpty()) androidId = "DEVICE_FALLBACK_ID";
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                hexString.append(String.format("%02X", digest[i]));
            }
            return hexString.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            return "ORC101";
        }
    }

    /**
     * Runs only while the flag is unset, so a fresh install starts with expiry 0 and has no valid
     * subscription until a code is activated.
     */
    public static void inicializarTrialSeNecessario(Context context) {
        SharedPreferences prefs = getPrefs(context);
        boolean trialJaIniciado = prefs.getBoolean(KEY_TRIAL_INIT, false);
        if (!trialJaIniciado) {
            prefs.edit()
                    .putBoolean(KEY_TRIAL_INIT, true)
                    .putLong(KEY_EXPIRY, 0L)
                    .putLong(KEY_LAST_TIME, System.currentTimeMillis())
                    .apply();
        }
    }

    public static boolean isAssinaturaValida(Context context) {
        inicializarTrialSeNecessario(context);
        SharedPreferences prefs = getPrefs(context);

        long expiry = prefs.getLong(KEY_EXPIRY, 0L);
        long agora = System.currentTimeMillis();
        long lastSeen = prefs.getLong(KEY_LAST_TIME, 0L);

        // Relógio atrasado mais de 24 dias em relação ao último acesso
        if (agora < lastSeen - (24L * DIA_MS)) return false;

        // Saved even when the subscription has expired, so the clock reference always moves
        // forward to the latest plausible time.
        prefs.edit().putLong(KEY_LAST_TIME, agora).apply();
        // With the first-run expiry of 0 this is false for any real current time.
        return agora < expiry;
    }

    public static long getTempoRestanteMs(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long expiry = prefs.getLong(KEY_EXPIRY, 0L);
        long agora = System.currentTimeMillis();
        if (agora >= expiry) return 0L;
        return expiry - agora;
    }

    public static long getTempoRestanteDias(Context context) {
        long ms = getTempoRestanteMs(context);
        if (ms <= 0L) return 0L;
        // Partial days round up: 1 ms left gives 1 day, and exactly 24 h left gives 1 + 1 = 2.
        return (ms / DIA_MS) + 1L;
    }

    public static String getTempoRestanteFormatado(Context context) {
        long ms = getTempoRestanteMs(context);
        if (ms <= 0L) return "Expirado";

        long horasTotal = ms / HORA_MS;
        long dias = horasTotal / 24L;
        long horas = horasTotal % 24L;
        // Minutes come from what is left inside the current hour.
        long minutos = (ms % HORA_MS) / (60L * 1000L);

        // Example: 50 h 30 min gives "2d 2h" and drops the minutes, 48 h 30 min gives "2d 30min",
        // and exactly 48 h gives "2 dias".
        if (dias > 0L && horas > 0L) return dias + "d " + horas + "h";
        if (dias > 0L) {
            if (minutos > 0L) return dias + "d " + minutos + "min";
            return dias + " dias";
        }
        if (horas > 0L) {
            if (minutos > 0L) return horas + "h " + minutos + "min";
            return horas + " hora(s)";
        }
        // Used below one hour, and shows "0 min" when less than a minute remains.
        return minutos + " min";
    }

    public static String getDataValidadeFormatada(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long expiry = prefs.getLong(KEY_EXPIRY, 0L);
        if (expiry <= 0L) return "Não ativado";
        // Uses the default locale and time zone, so the date reads in the user's local time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return sdf.format(new Date(expiry));
    }

    /**
     * The duration is hashed exactly as given, so "7" and "07" produce different signatures even
     * though both mean 7 days. The result is six hex characters, or "ERR" if hashing fails.
     */
    public static String gerarAssinatura(String duracao, String nonce, String deviceId) {
        try {
            String base = duracao + "-" + nonce + "-" + deviceId + "-" + SECRET_KEY;
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(base.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                hexString.append(String.format("%02X", digest[i]));
            }
            return hexString.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            return "ERR";
        }
    }

    /**
     * Gives the same signature as the string overload called with the decimal form of dias.
     */
    public static String gerarAssinatura(int dias, String nonce, String deviceId) {
        return gerarAssinatura(String.valueOf(dias), nonce, deviceId);
    }

    /**
     * A trailing H means hours and anything else means days: "12H" gives 12 hours and "30" gives
     * 30 days. Empty, non-numeric, zero or negative input gives -1.
     */
    private static long duracaoEmMs(String duracao) {
        String valor = duracao == null ? "" : duracao.trim().toUpperCase(Locale.US);
        if (valor.endsWith("H")) {
            Integer horas = parseInt(valor.substring(0, valor.length() - 1));
            if (horas == null || horas <= 0) return -1L;
            // The int is multiplied by a long constant, so the product is computed in long and
            // large counts do not overflow int.
            return horas * HORA_MS;
        }

        Integer dias = parseInt(valor);
        if (dias == null || dias <= 0) return -1L;
        return dias * DIA_MS;
    }

    /**
     * Returns null instead of throwing, so bad text is treated as an invalid duration.
     */
    private static Integer parseInt(String valor) {
        try {
            return Integer.parseInt(valor);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean ativarChave(Context context, String chaveLiberacao) {
        if (chaveLiberacao == null) return false;
        // Upper-casing makes the whole code case-insensitive. Because the code is split on '-', no
        // part may itself contain a hyphen.
        String[] partes = chaveLiberacao.trim().toUpperCase(Locale.US).split("-");
        if (partes.length != 4) return false;

        try {
            String diasStr = partes[0];
            String nonce = partes[1];
            String targetDeviceId = partes[2];
            String signature = partes[3];

            long duracaoMs = duracaoEmMs(diasStr);
            if (duracaoMs < 0L) return false;

            String currentDeviceId = getDeviceId(context);
            if (!currentDeviceId.equalsIgnoreCase(targetDeviceId)) return false;

            // The signature is recomputed from the upper-cased parts as typed, so only the exact
            // duration text that was signed matches.
            String esperado = gerarAssinatura(diasStr, nonce, targetDeviceId);
            if (!esperado.equalsIgnoreCase(signature)) return false;

            SharedPreferences prefs = getPrefs(context);
            // Copied into a new set before adding, because a set returned by SharedPreferences
            // must not be changed in place.
            Set<String> usados = prefs.getStringSet(KEY_USED_NONCES, new HashSet<>());
            if (usados.contains(nonce)) return false;

            long agora = System.currentTimeMillis();
            long expiryAtual = prefs.getLong(KEY_EXPIRY, 0L);
            // Time stacks: with 3 days left, a 30-day code sets expiry to 33 days from now; after
            // expiry, counting starts from now.
            long novaExpiracao = Math.max(agora, expiryAtual) + duracaoMs;

            Set<String> novosUsados = new HashSet<>(usados);
            novosUsados.add(nonce);

            // Expiry, nonce set and last-seen time are written in one edit, so they are applied
            // together.
            prefs.edit()
                    .putLong(KEY_EXPIRY, novaExpiracao)
                    .putStringSet(KEY_USED_NONCES, novosUsados)
                    .putLong(KEY_LAST_TIME, agora)
                    .apply();

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
