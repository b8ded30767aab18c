/*
 * Home screen whose buttons open the movies, series and cartoons screens, gated by the license.
 * onResume runs after onCreate and on every return to the screen. Whenever the license check fails
 * there, it sends the user to AssinaturaActivity and finishes this screen. onCreate also calls
 * StreamResolver.ensureUpdated.
 */
package br.com.obnovan;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Checking in onResume catches a subscription that ran out while the app was in the
        // background.
        if (!LicenseManager.isAssinaturaValida(this)) {
            Intent intent = new Intent(this, AssinaturaActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override protected void onCreate(Bundle b){
        super.onCreate(b);
        setContentView(R.layout.activity_main);
        Button filmes = findViewById(R.id.btnFilmes);
        Button series = findViewById(R.id.btnSeries);
        Button desenhos = findViewById(R.id.btnDesenhos);

        filmes.setOnClickListener(v -> startActivity(new Intent(this, MoviesActivity.class)));
        series.setOnClickListener(v -> startActivity(new Intent(this, SeriesActivity.class)));
        desenhos.setOnClickListener(v -> startActivity(new Intent(this, DesenhosActivity.class)));

        // Called on every creation of this screen, including re-creation after a configuration
        // change.
        StreamResolver.ensureUpdated(this);
    }
}
