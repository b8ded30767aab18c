package br.com.obnovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, through the manifest's launcher intent, with Robolectric as its
 * host, and prints the screen that shows. Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity shown = open(intent);
        // A screen that finishes at once hands on to the one it started.
        while (shown.isFinishing() && (intent = shadowOf(shown).getNextStartedActivity()) != null) {
            shown = open(intent);
        }
        System.out.println("Tela: " + shown.getClass().getSimpleName() + " - " + shown.getTitle());
        print(shown.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) System.out.println("  [campo: " + ((EditText) v).getHint() + "]");
        else if (v instanceof Button) System.out.println("  [" + ((Button) v).getText() + "]");
        else if (v instanceof TextView && ((TextView) v).length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
