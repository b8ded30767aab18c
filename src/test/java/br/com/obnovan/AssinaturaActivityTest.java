/*
 * Robolectric tests of the subscription gate and screen. They check that MainActivity redirects to
 * AssinaturaActivity and finishes when no subscription is stored. They also check that
 * AssinaturaActivity shows the device id, copies LicenseManager.CHAVE_PIX to the clipboard and
 * opens a WhatsApp link carrying the id, and that it refuses empty and wrong release codes while
 * Back closes it.
 */
package br.com.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssinaturaActivityTest {

    @Test
    public void launchWithoutSubscriptionOpensTheSubscriptionScreen() {
        // setup() drives the activity to the resumed state, so whatever it starts on launch is
        // already queued as the next started activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AssinaturaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void showsTheIdCopiesThePixKeyAndSendsTheProof() {
        AssinaturaActivity a = Robolectric.setupActivity(AssinaturaActivity.class);
        String id = LicenseManager.getDeviceId(a);
        assertEquals("Seu ID: " + id, ((TextView) a.findViewById(R.id.idTextView)).getText().toString());

        a.findViewById(R.id.btnCopiarPix).performClick();
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        assertEquals(LicenseManager.CHAVE_PIX, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Chave PIX copiada: " + LicenseManager.CHAVE_PIX, ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btnEnviarComprovante).performClick();
        Intent whatsapp = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        Uri uri = whatsapp.getData();
        assertEquals("api.whatsapp.com", uri.getHost());
        assertEquals(LicenseManager.WHATSAPP_CONTATO, uri.getQueryParameter("phone"));
        // Only containment is checked for the message text, so the wording around the id can
        // change without breaking this test.
        assertTrue(uri.getQueryParameter("text").contains("Meu ID é: " + id));
    }

    @Test
    public void refusesEmptyAndWrongCodesAndBackLeavesTheApp() {
        AssinaturaActivity a = Robolectric.setupActivity(AssinaturaActivity.class);
        a.findViewById(R.id.btnAtivar).performClick();
        assertEquals("Digite o código de liberação", ShadowToast.getTextOfLatestToast());

        EditText codigo = a.findViewById(R.id.editCodigoLiberacao);
        // This code is well formed and carries this device's id but is still wrong. It must get
        // the invalid-code toast rather than the empty-code one, start nothing, and leave the
        // screen open.
        codigo.setText("30-N1-" + LicenseManager.getDeviceId(a) + "-000000");
        a.findViewById(R.id.btnAtivar).performClick();
        assertEquals("Código inválido ou já utilizado.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
