package com.drabedex.morarka.activityList;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabedex.morarka.Host;
import com.drabedex.morarka.R;
import com.drabedex.morarka.models.LangModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void languageChosenOnFirstRunGivesTheSignInScreenItsTexts() {
        Activity splash = Host.launch();
        Activity select = Host.start(Host.nextStarted(splash));
        assertTrue(select instanceof SelectLanguage);
        Spinner languages = select.findViewById(R.id.select_lang);
        assertTrue(Host.waitFor(() -> languages.getCount() == 3));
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
