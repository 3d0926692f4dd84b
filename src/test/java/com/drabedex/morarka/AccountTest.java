/*
 * Robolectric tests of the signed-in guest's account screens: profile edit, language change,
 * anonymous comments, avatar upload, password change, feedback and issue reports. Each test gets a
 * RestServer from Host.setUp and a signed-in MainActivity from Host.signIn. It drives views
 * through the tap, type and choose helpers, then checks toasts, stored preferences and the server
 * side, either by signing in again through the login endpoint or by reading what the server
 * received. The gallery is played by pickPicture, which answers the screen's ACTION_PICK request
 * with a copied image file.
 */
package com.drabedex.morarka;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabedex.morarka.activityList.LoginActivity;
import com.drabedex.morarka.fragment.AboutMuseumFragment;
import com.drabedex.morarka.models.ViewItemModel;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import restserver.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Application app;
    private RestServer server;
    /**
     * Reassigned in anAnonymousGuestsCommentsHideTheName; the helpers read it on each call, so
     * they act on the newest screen.
     */
    private Activity main;

    @Before
    public void setUp() {
        // The returned server's received map is what the feedback and issue tests read to see what
        // was sent.
        server = Host.setUp();
        app = RuntimeEnvironment.getApplication();
        main = Host.signIn();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Each tap settles before returning, so callers never need to settle after tap themselves.
        Host.settle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private String pref(int key) {
        // Reads the app's own preferences, keyed by the string resource's text; a missing key
        // reads as "".
        return Host.prefs().getString(app.getString(key), "");
    }

    private void choose(int field, String search) {
        Host.choose(main.findViewById(field), search);
        Host.settle();
    }

    /** The gallery's part: the picture the guest picks, handed back to the screen that asked. */
    private void pickPicture(boolean leave) throws Exception {
        // A real readable file is needed for the picked Uri; REPLACE_EXISTING lets a second pick
        // in the same test overwrite the first copy.
        File picture = new File(app.getExternalFilesDir(null), "me.png");
        Files.copy(Paths.get("stubs/restserver/images/item2.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Uri photo = Uri.fromFile(picture);
        // Fails unless the screen's last start-for-result was ACTION_PICK, then answers it with
        // RESULT_OK and the file Uri as a gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Destroying the activity before settling means the upload's reply arrives after the
        // screen is gone.
        if (leave) {
            // The guest leaves the app before the upload is answered.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
        Host.settle();
    }

    @Test
    public void profileDetailsAreSavedAndShownAgain() {
        tap(R.id.tv_drawe_profile);
        tap(R.id.update_profile_layout);
        type(R.id.name, "Rita Renamed");
        type(R.id.city, "Nawalgarh");
        type(R.id.postcode, "333042");
        ((RadioButton) main.findViewById(R.id.radio2)).setChecked(true);
        // Country and state are chosen by typing a prefix: "Fra" picks France and "Prov" picks
        // Provence.
        choose(R.id.county, "Fra");
        choose(R.id.state, "Prov");
        assertEquals("Provence", ((EditText) main.findViewById(R.id.state)).getText().toString());
        tap(R.id.update_profile_bt);
        assertEquals("Profile updated", Host.lastToast());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_layout) instanceof AboutMuseumFragment);
        assertEquals("Provence", pref(R.string.sh_state));
        // The country is stored by its id ("2" for France in the server's data), the state by its
        // name.
        assertEquals("2", pref(R.string.sh_country));

        tap(R.id.tv_drawe_profile);
        assertEquals("Rita Renamed", ((TextView) main.findViewById(R.id.userName)).getText().toString());
        assertEquals("France", ((EditText) main.findViewById(R.id.county)).getText().toString());
        assertEquals("Provence", ((EditText) main.findViewById(R.id.state)).getText().toString());
        // The state field's tag carries the state id, "22" for Provence, and it is restored when
        // the profile is opened again.
        assertEquals("22", main.findViewById(R.id.state).getTag());
        assertTrue(((RadioButton) main.findViewById(R.id.radio2)).isChecked());
        assertEquals("333042", ((EditText) main.findViewById(R.id.postcode)).getText().toString());
        // Signing in again through the login endpoint shows the name was saved on the server, not
        // only on the device.
        assertEquals("Rita Renamed", Host.post(UrlList.login, "email", pref(R.string.sh_email), "password", "Museum2024")
                .getAsJsonObject("data").get("name").getAsString());

        tap(R.id.update_profile_layout);
        // Picking another country resets the chosen state, so the state tag falls back to "0".
        choose(R.id.county, "Ind");
        assertEquals("0", main.findViewById(R.id.state).getTag());
    }

    @Test
    public void profileFieldsAreCheckedInOrder() {
        tap(R.id.tv_drawe_profile);
        tap(R.id.update_profile_layout);
        type(R.id.name, "");
        tap(R.id.update_profile_bt);
        assertEquals("Please enter your name", ((EditText) main.findViewById(R.id.name)).getError().toString());
        type(R.id.name, "Rita");
        // A lone space counts as empty for the e-mail check.
        type(R.id.email, " ");
        tap(R.id.update_profile_bt);
        assertEquals("Please enter your e-mail", ((EditText) main.findViewById(R.id.email)).getError().toString());
        type(R.id.email, pref(R.string.sh_email));
        // An empty contact number is reported by toast rather than as a field error, and this is
        // the text it shows.
        type(R.id.contact_no, "");
        tap(R.id.update_profile_bt);
        assertEquals("Please enter the new password", Host.lastToast());
    }

    @Test
    public void changingTheLanguageLoadsItsTextsAndWipesLocalData() {
        tap(R.id.tv_drawe_profile);
        tap(R.id.change_lang_layout);
        Spinner languages = main.findViewById(R.id.language_name);
        // Three languages are offered; index 2 is the one whose code is "fr".
        assertEquals(3, languages.getCount());
        languages.setSelection(2);
        tap(R.id.proceed_language);
        // The confirmation toast already comes in the new language.
        assertEquals("Profil mis à jour", Host.lastToast());
        assertEquals("fr", pref(R.string.sh_langCode));
        // The local about entries of client "10" are gone after the switch.
        assertEquals(0, new DatabaseHandler(app).getAboutDetails("10").size());
        // The switch starts a new activity; starting it shows the drawer texts in French.
        Activity again = Host.start(shadowOf(main).getNextStartedActivity());
        assertEquals("Musées", ((TextView) again.findViewById(R.id.drawer_museum_txt)).getText().toString());
        assertEquals("fr", Host.post(UrlList.login, "email", pref(R.string.sh_email), "password", "Museum2024")
                .getAsJsonObject("data").get("language_code").getAsString());
    }

    @Test
    public void anAnonymousGuestsCommentsHideTheName() {
        tap(R.id.tv_drawe_profile);
        ((CheckBox) main.findViewById(R.id.checkbox)).setChecked(true);
        Host.settle();
        // Ticking the box stores "1" under sh_anonymous at once, with no save button.
        assertEquals("1", pref(R.string.sh_anonymous));

        ViewItemModel item = new ViewItemModel("2", "10", "Steam Train", "d", UrlList.baseUrl + "images/item2.png", "h",
                new ArrayList<String>(), "", "", "", "", "Morarka Haveli Museum");
        // Opens the item the way a scanned code or TimeInterval's notification does: beacon info,
        // qr_code_scan true and intent flag 9.
        main = Host.start(new Intent(app, MainActivity.class).putExtra(app.getString(R.string.sh_beacon_info), item)
                .putExtra(app.getString(R.string.sh_qr_code_scan), true).putExtra(app.getString(R.string.sh_intent_flag), 9));
        Host.settle();
        type(R.id.comment_edit, "Quietly impressed");
        tap(R.id.post_comment);
        View row = Host.row(main.findViewById(R.id.comment_recycler), 0);
        // The new comment is row 0 and shows "Anonymous" in place of the guest's name.
        assertEquals("Anonymous", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Quietly impressed", ((TextView) row.findViewById(R.id.tv_place)).getText().toString());
    }

    @Test
    public void pickedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.tv_drawe_profile);
        tap(R.id.capture_img);
        // Item 1 of the picture dialog is the choice that starts ACTION_PICK, which pickPicture
        // then answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickPicture(false);
        assertTrue(Host.waitFor(() -> "Profile updated".equals(Host.lastToast())));
        assertNotNull(((ImageView) main.findViewById(R.id.profile_image)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.iv_profile1)).getDrawable());
        assertTrue(pref(R.string.sh_image_url).endsWith(".png"));
        String image = Host.post(UrlList.login, "email", pref(R.string.sh_email), "password", "Museum2024")
                .getAsJsonObject("data").get("image").getAsString();
        // The server keeps the upload under uploads/ and hands that address back at sign-in.
        assertTrue(image.startsWith(UrlList.baseUrl + "uploads/"));

        // Clearing toasts stops the first upload's toast from satisfying the second wait.
        ShadowToast.reset();
        tap(R.id.capture_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickPicture(true);
        assertTrue(Host.waitFor(() -> "Profile updated".equals(Host.lastToast())));
    }

    @Test
    public void aPictureTheServerRefusesIsNotToldAsSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.tv_drawe_profile);
        // Signed out on another device: the server refuses the picture.
        Host.post(UrlList.logout + pref(R.string.sh_id));
        ShadowToast.reset();
        tap(R.id.capture_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickPicture(false);
        // No toast appears at all, neither success nor an error message.
        assertFalse(Host.waitFor(() -> Host.lastToast() != null));
    }

    private Intent signInWith(String password) {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.email)).setText(pref(R.string.sh_email));
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        Host.settle();
        // Returns null when a failed sign-in starts no activity.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneSignsIn() {
        tap(R.id.tv_drawe_changepass);
        // Each row is old, new and confirm password, then the expected toast; the rows follow the
        // order of the checks, and the last one really changes the password, so it must stay last.
        String[][] cases = {{"", "", "", "This field is required"}, {"Museum2024", "", "", "Please enter the new password"},
                {"Museum2024", "Gallery2025", "", "Please confirm the new password"},
                {"Museum2024", "Gallery2025", "Gallery2026", "The passwords do not match"},
                {"Museum2024", "gallery", "gallery", "The password is not strong enough"},
                {"Wrong2024x", "Gallery2025", "Gallery2025", "Please enter the correct old password"},
                {"Museum2024", "Gallery2025", "Gallery2025", "Password changed"}};
        for (String[] c : cases) {
            type(R.id.old_pwd, c[0]);
            type(R.id.new_pwd, c[1]);
            type(R.id.confirm_pwd, c[2]);
            tap(R.id.save);
            assertEquals(c[3], Host.lastToast());
        }
        // The old password no longer signs in, and the new one opens MainActivity.
        assertNull(signInWith("Museum2024"));
        assertEquals(MainActivity.class.getName(), signInWith("Gallery2025").getComponent().getClassName());
    }

    @Test
    public void feedbackSendsStarsCommentAndRecommendation() {
        tap(R.id.tv_drawe_feedback);
        tap(R.id.feedbackNow);
        Dialog rating = ShadowDialog.getLatestDialog();
        // Submitting with no stars asks for a rating first, then a comment.
        rating.findViewById(R.id.submit).performClick();
        assertEquals("Please give a rating", Host.lastToast());
        ((RatingBar) rating.findViewById(R.id.ratingBar1)).setRating(4.5f);
        rating.findViewById(R.id.submit).performClick();
        assertEquals("Please write a comment", Host.lastToast());
        ((EditText) rating.findViewById(R.id.comment_edit)).setText("Lovely frescoes");
        ((Spinner) rating.findViewById(R.id.yes_no)).setSelection(1);
        rating.findViewById(R.id.submit).performClick();
        Host.settle();
        assertEquals("Thank you for your feedback", Host.lastToast());
        String sent = server.received.get("feedback").toString();
        assertTrue(sent.contains("\"rating\":\"4.5\"") && sent.contains("Lovely frescoes") && sent.contains("\"recommended\":\"No\""));
        // Sending feedback starts MainActivity afresh.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportedIssueReachesTheServerWithItsPicture() throws Exception {
        tap(R.id.tv_drawe_reportbug);
        tap(R.id.submit);
        assertEquals("This field is required", Host.lastToast());
        type(R.id.message, "The audio guide stops in the courtyard");
        tap(R.id.pick_image);
        pickPicture(false);
        // The picked picture shows as a preview before sending.
        assertEquals(View.VISIBLE, main.findViewById(R.id.image).getVisibility());
        tap(R.id.submit);
        assertEquals("Thank you for your feedback", Host.lastToast());
        String issue = server.received.get("issues").toString();
        // The issue carries the message and the uploaded picture's uploads/ path, and the screen
        // then returns to the about fragment.
        assertTrue(issue.contains("The audio guide stops in the courtyard") && issue.contains("uploads/"));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_layout) instanceof AboutMuseumFragment);
    }
}
