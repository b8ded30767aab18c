/*
 * Shows the subscription screen that MainActivity opens when the stored license is not valid. It
 * displays the device ID from LicenseManager and lets the user copy the PIX key. It also opens a
 * WhatsApp link prefilled with that ID so the user can send proof of payment. A typed release code
 * goes to LicenseManager.ativarChave, and on success the screen starts MainActivity and finishes
 * itself; pressing back leaves the app.
 */
package br.com.obnovan;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AssinaturaActivity extends AppCompatActivity {

    private TextView idTextView;
    private Button btnCopiarPix, btnEnviarComprovante, btnAtivar;
    private EditText editCodigoLiberacao;
    /**
     * Computed once in onCreate and reused by the WhatsApp message; a release code only activates
     * if its third part matches this value.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura);

        idTextView = findViewById(R.id.idTextView);
        btnCopiarPix = findViewById(R.id.btnCopiarPix);
        btnEnviarComprovante = findViewById(R.id.btnEnviarComprovante);
        btnAtivar = findViewById(R.id.btnAtivar);
        editCodigoLiberacao = findViewById(R.id.editCodigoLiberacao);

        // Exibe o ID do dispositivo do usuário
        deviceId = LicenseManager.getDeviceId(this);
        // The value shown is the six hex characters from LicenseManager.getDeviceId, the same one
        // a release code has to carry.
        idTextView.setText("Seu ID: " + deviceId);

        // Botão Copiar Chave PIX
        btnCopiarPix.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // "PIX" is only the clip label; the text placed on the clipboard is the key itself.
            ClipData clip = ClipData.newPlainText("PIX", LicenseManager.CHAVE_PIX);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Chave PIX copiada: " + LicenseManager.CHAVE_PIX, Toast.LENGTH_SHORT).show();
        });

        // Botão Enviar Comprovante pelo WhatsApp
        btnEnviarComprovante.setOnClickListener(v -> {
            String texto = "Olá! Fiz o PIX para liberar o ObnoVan.\nMeu ID é: " + deviceId + "\nSegue o meu comprovante de pagamento:";
            // Uri.encode escapes the spaces and newlines of the message so it travels as the
            // single text query parameter.
            String url = "https://api.whatsapp.com/send?phone=" + LicenseManager.WHATSAPP_CONTATO + "&text=" + Uri.encode(texto);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // If no app can open the link, startActivity throws and the user gets a toast instead
            // of a crash.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "WhatsApp não instalado", Toast.LENGTH_SHORT).show();
            }
        });

        // Botão Ativar código de liberação
        btnAtivar.setOnClickListener(v -> {
            // Trimmed here, and ativarChave also upper-cases it, so the letter case the user types
            // does not matter.
            String codigo = editCodigoLiberacao.getText().toString().trim();
            if (codigo.isEmpty()) {
                Toast.makeText(this, "Digite o código de liberação", Toast.LENGTH_SHORT).show();
                return;
            }

            // False covers every rejection at once: wrong format, bad duration, another device's
            // ID, wrong signature or an already used nonce.
            boolean ativado = LicenseManager.ativarChave(this, codigo);
            if (ativado) {
                Toast.makeText(this, "Assinatura ativada com sucesso!", Toast.LENGTH_LONG).show();
                // Entra na home do ObnoVan
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so back from MainActivity does not return here.
                finish();
            } else {
                Toast.makeText(this, "Código inválido ou já utilizado.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also finishes the other activities of this app in the task, so back exits
        // instead of showing a screen behind this one.
        finishAffinity(); // Sai de vez do app
    }
}
