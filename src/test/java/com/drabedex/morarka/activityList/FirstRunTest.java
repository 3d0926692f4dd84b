/*
 * Drives the app's first screens through Host: the launch activity, SelectLanguage and the
 * LoginView that follows it. Each test starts from Host.setUp. It reads the outcome from the
 * activity each screen tried to start, from the last toast, or from the texts on screen. The first
 * test checks two cases. Offline and with no stored e-mail, the launch screen only shows its
 * message. With a stored e-mail, the launch leads on to MainActivity.
 */
package com.drabedex.morarka.activityList;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabedex.morarka.Host;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.models.LangModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void aStoredEmailGoesStraightToMainAndOfflineTheSplashStays() {
        Host.offline();
        Activity offline = Host.launch();
        assertTrue(Host.waitFor(() -> Host.shows(offline.getWindow().getDecorView(), "No internet connection")));
        // Five seconds of app time pass, so a delayed start would already have happened before the
        // null check below.
        Host.run(5000);
        assertNull(shadowOf(offline).getNextStartedActivity());

        // Only the stored e-mail changes between the two launches. It is written under the key
        // named by the sh_email string resource.
        Host.prefs().edit().putString(offline.getString(R.string.sh_email), "demo@museum.test").commit();
        Activity splash = Host.launch();
        assertEquals(MainActivity.class.getName(), Host.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void proceedingWithoutALanguageIsRefused() {
        Activity select = Host.start(new Intent(RuntimeEnvironment.getApplication(), SelectLanguage.class));
        Spinner languages = select.findViewById(R.id.select_lang);
        // Once loaded, the spinner holds three entries. Position 0 stays selected here, so the
        // click below is refused with a toast.
        assertTrue(Host.waitFor(() -> languages.getCount() == 3));
        select.findViewById(R.id.proceed).performClick();
        assertEquals("Please Select Language", Host.lastToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void languageChosenOnFirstRunGivesTheSignInScreenItsTexts() {
        Activity splash = Host.launch();
        Activity select = Host.start(Host.nextStarted(splash));
        assertTrue(select instanceof SelectLanguage);
        Spinner languages = select.findViewById(R.id.select_lang);
        assertTrue(Host.waitFor(() -> languages.getCount() == 3));
        // Position 1 is English and position 2 has the code fr, so selecting 2 below switches the
        // next screen to French.
        assertEquals("English", ((LangModel) languages.getItemAtPosition(1)).getName());
        assertEquals("fr", ((LangModel) languages.getItemAtPosition(2)).getCode());

        languages.setSelection(2);
        select.findViewById(R.id.proceed).performClick();
        Activity loginView = Host.start(Host.nextStarted(select));
        TextView signIn = loginView.findViewById(R.id.sign_in);
        assertTrue(Host.waitFor(() -> signIn.getText().toString().equals("Se connecter")));
        assertEquals("S'inscrire", ((TextView) loginView.findViewById(R.id.sign_up)).getText().toString());
        assertEquals("Se connecter avec Google", ((TextView) loginView.findViewById(R.id.gmail_login_txt)).getText().toString());
        assertEquals(View.GONE, loginView.findViewById(R.id.progress_bar).getVisibility());
    }
}
