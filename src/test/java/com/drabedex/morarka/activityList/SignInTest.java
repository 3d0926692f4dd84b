/*
 * Signs in through LoginActivity and asks for a new password through ForgotPassword, both answered
 * by the in-process server that Host.setUp returns, with English texts stored first. The signIn
 * helper starts a fresh LoginActivity for each attempt, so each attempt's started activity is its
 * own. The tests cover where a good sign-in leads and what it stores, the keyboard's action key,
 * each refusal in order, sign-in without stored texts, the password-strength score and the
 * forgot-password answers.
 */
package com.drabedex.morarka.activityList;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.drabedex.morarka.Host;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import restserver.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Application app;
    private RestServer server;

    @Before
    public void setUp() {
        // The server is kept so the forgot-password test can read the requests it received.
        server = Host.setUp();
        Host.texts("en");
        app = RuntimeEnvironment.getApplication();
    }

    private Activity signIn(String email, String password) {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Each attempt settles before it returns, so the caller can read that attempt's toast and
        // next started activity.
        Host.settle();
        return login;
    }

    @Test
    public void registeredGuestSignsInAndMainShowsTheirName() {
        Activity login = signIn("demo@museum.test", "Museum2024");
        assertEquals("Signed in successfully", Host.lastToast());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("demo@museum.test", Host.prefs().getString(app.getString(R.string.sh_email), ""));
        // Only the e-mail is kept in preferences; nothing at all is stored under the password key.
        assertFalse(Host.prefs().contains(app.getString(R.string.sh_pwd)));

        Activity main = Host.start(next);
        // The drawer shows the name the server holds for this account, which was never typed in.
        assertEquals("Demo Guest", ((TextView) main.findViewById(R.id.tv_drawe_name)).getText().toString());
    }

    @Test
    public void theKeyboardsActionKeySignsIn() {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.email)).setText("demo@museum.test");
        TextView password = login.findViewById(R.id.password);
        password.setText("Museum2024");
        // A keyboard sends the field's own action id when the field labels its action key.
        EditorInfo keyboard = new EditorInfo();
        // When the field has no action label, the keyboard sends the action bits of imeOptions,
        // picked out with IME_MASK_ACTION.
        password.onCreateInputConnection(keyboard).performEditorAction(
                keyboard.actionLabel != null ? keyboard.actionId : keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        Host.settle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInFormIsCheckedBeforeAndByTheServer() {
        signIn("", "Museum2024");
        assertEquals("Please enter your e-mail", Host.lastToast());
        signIn("demo@museum.test", "");
        assertEquals("Please enter your password", Host.lastToast());
        Activity invalid = signIn("demo@museum", "Museum2024");
        assertEquals("Please enter a valid e-mail", Host.lastToast());
        assertNull(shadowOf(invalid).getNextStartedActivity());
        // The password museum, with no capital and no digit, is refused as not strong enough.
        // Museum2025 passes that check and is then refused as incorrect.
        signIn("demo@museum.test", "museum");
        assertEquals("The password is not strong enough", Host.lastToast());
        Activity wrong = signIn("demo@museum.test", "Museum2025");
        assertEquals("E-mail or password is incorrect", Host.lastToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // Offline, the same credentials that succeed above bring the network-lost toast instead.
        Host.offline();
        signIn("demo@museum.test", "Museum2024");
        assertEquals("Your network connection is lost. Please try again later", Host.lastToast());
    }

    @Test
    public void signInGoesOnWithoutStoredScreenTexts() {
        Host.prefs().edit().remove(app.getString(R.string.text_language)).commit();
        // Without stored texts the refusals still stop on the sign-in screen, and a good sign-in
        // still reaches MainActivity.
        assertNull(shadowOf(signIn("demo@museum.test", "")).getNextStartedActivity());
        assertNull(shadowOf(signIn("demo@museum.test", "museum")).getNextStartedActivity());
        Activity login = signIn("demo@museum.test", "Museum2024");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordStrengthCountsLengthCaseAndDigits() {
        // The scores are fixed here. Passw0rd12 gives 4 and Passw0rd gives 3, so two more digits
        // and a length of ten add one. abc12345 (eight characters) and 123456789 (nine) both give
        // 2, and three lowercase letters give 0.
        assertEquals(4f, Utils.validatePassword("Passw0rd12"), 0);
        assertEquals(3f, Utils.validatePassword("Passw0rd"), 0);
        assertEquals(2f, Utils.validatePassword("abc12345"), 0);
        assertEquals(2f, Utils.validatePassword("123456789"), 0);
        assertEquals(0f, Utils.validatePassword("abc"), 0);
    }

    @Test
    public void forgotPasswordAnswersByWhetherTheEmailIsKnown() {
        Activity forgot = Host.start(new Intent(app, ForgotPassword.class));
        TextView email = forgot.findViewById(R.id.email);
        forgot.findViewById(R.id.submit).performClick();
        assertEquals("Please enter your e-mail", Host.lastToast());
        email.setText("demo@");
        forgot.findViewById(R.id.submit).performClick();
        assertEquals("Please enter a valid e-mail", Host.lastToast());
        email.setText("nobody@museum.test");
        forgot.findViewById(R.id.submit).performClick();
        Host.settle();
        assertEquals("This e-mail is not registered", Host.lastToast());
        assertNull(shadowOf(forgot).getNextStartedActivity());

        email.setText("demo@museum.test");
        forgot.findViewById(R.id.submit).performClick();
        Host.settle();
        assertEquals("A new password is on its way to your e-mail", Host.lastToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        // received is keyed by kind of request; the password-reset entries must include the e-mail
        // that was entered.
        assertTrue(server.received.get("password resets").toString().contains("demo@museum.test"));
    }
}
