/*
 * Hands Facebook and Google profiles straight to LoginView, then follows the app into registration
 * or MainActivity against the in-process server. A Facebook profile reaches the app through
 * LoginView's private facebookResponse method, called by reflection. A Google account comes back
 * as the result of the activity LoginView starts for Google sign-in. Each provider is tried with a
 * new guest, who is sent to RegisterActivity, and with a known guest, who goes straight to
 * MainActivity.
 */
package com.drabedex.morarka.activityList;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.drabedex.morarka.Host;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook and Google can't be reached here: the test gives the app the profile each provider
 * hands back, and everything after that is the app's own code. The Facebook profile has no
 * location: the host's Geocoder can't look a place name up.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    private Application app;

    @Before
    public void setUp() {
        Host.setUp();
        Host.texts("en");
        app = RuntimeEnvironment.getApplication();
    }

    private Activity loginView() {
        Activity loginView = Host.start(new Intent(app, LoginView.class));
        Host.settle();
        return loginView;
    }

    /** What Facebook's Graph API answers for /me, handed to the app as the SDK hands it. */
    private static void facebookAnswers(Activity loginView, JSONObject me) throws Exception {
        // getDeclaredMethod finds the method whatever its access, and setAccessible lets invoke
        // call it. Anything the method throws arrives wrapped in an InvocationTargetException.
        Method response = LoginView.class.getDeclaredMethod("facebookResponse", JSONObject.class);
        response.setAccessible(true);
        response.invoke(loginView, me);
        Host.settle();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void facebookProfileOfANewGuestCompletesRegistrationThenSignsIn() throws Exception {
        JSONObject me = new JSONObject("{\"id\":\"7001\",\"name\":\"Fay Book\",\"email\":\"fay@book.test\","
                + "\"birthday\":\"04/23/1991\",\"gender\":\"female\"}");
        Activity loginView = loginView();
        facebookAnswers(loginView, me);
        Intent toRegister = shadowOf(loginView).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        // The country Facebook's location names, as the geocoder gives it on a device.
        Activity register = Host.start(toRegister.putExtra(app.getString(R.string.sh_country), "India"));
        Host.settle();
        EditText email = register.findViewById(R.id.email);
        assertEquals("fay@book.test", email.getText().toString());
        // The e-mail comes from the profile and is locked. Name, birth date and gender are filled
        // in from the profile too, with its 04/23/1991 shown as 1991-04-23.
        assertFalse(email.isEnabled());
        assertEquals("Fay Book", ((EditText) register.findViewById(R.id.name)).getText().toString());
        assertEquals("1991-04-23", ((EditText) register.findViewById(R.id.age_group_sp)).getText().toString());
        assertTrue(((RadioButton) register.findViewById(R.id.radio2)).isChecked());
        // The password input is hidden, so the phone number is the only field typed before
        // submitting.
        assertEquals(View.GONE, register.findViewById(R.id.input_pwd).getVisibility());
        ((EditText) register.findViewById(R.id.contact_no)).setText("9000000201");
        register.findViewById(R.id.registerBt).performClick();
        Host.settle();
        assertEquals(MainActivity.class.getName(), next(register));
        // The country name India, given as an extra, is stored as the server's id for it, 1. The
        // account is also flagged as a social login.
        assertEquals("1", Host.prefs().getString(app.getString(R.string.sh_country), ""));
        assertTrue(Host.prefs().getBoolean(app.getString(R.string.sh_social_login), false));

        Activity again = loginView();
        // The second time, the server knows this profile, so it leads straight to MainActivity,
        // whose drawer hides the change-password entry.
        facebookAnswers(again, me);
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Logged in successfully.", Host.lastToast());
        assertEquals(View.GONE, Host.start(main).findViewById(R.id.tv_drawe_changepass).getVisibility());
    }

    @Test
    public void googleAccountOfAKnownGuestSignsInAndANewOneIsAskedForTheRest() throws Exception {
        // The first account is registered through the Google login endpoint beforehand, so in the
        // loop it is known and the second is not.
        Host.post(UrlList.loginWithGoogle, "client_id", "10", "email", "gus@google.test", "phone", "9000000202",
                "name", "Gus", "is_login", "2", "password", "");
        for (String email : new String[]{"gus@google.test", "gia@google.test"}) {
            Activity loginView = loginView();
            loginView.findViewById(R.id.gmail_login).performClick();
            ShadowActivity.IntentForResult signIn = shadowOf(loginView).getNextStartedActivityForResult();
            GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-" + email + "\",\"email\":\"" + email
                    + "\",\"displayName\":\"Gia\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}");
            Intent answer = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
            // The answer is sent back against the intent LoginView started for a result, so it
            // arrives with that request's code.
            shadowOf(loginView).receiveResult(signIn.intent, Activity.RESULT_OK, answer);
            Host.settle();
            Intent next = shadowOf(loginView).getNextStartedActivity();
            if (email.startsWith("gus")) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
                // A new Google account reaches RegisterActivity with 2 under the login_fb_gmail
                // extra and its e-mail under email_login.
                assertEquals("2", next.getStringExtra(app.getString(R.string.login_fb_gmail)));
                assertEquals("gia@google.test", next.getStringExtra(app.getString(R.string.email_login)));
            }
        }
    }
}
