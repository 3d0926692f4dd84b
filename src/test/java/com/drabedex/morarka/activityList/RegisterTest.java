/*
 * Fills in and submits RegisterActivity's form against the in-process server, with English screen
 * texts stored before the activity starts. Helpers type into fields, pick a country through its
 * search dialog and pick a birth date through the date-picker fragment; fillForm combines them
 * into a complete, valid form. The tests cover the path into MainActivity, the order in which
 * blank or bad fields are refused, the minimum age, opening without stored texts, and the terms
 * dialog.
 */
package com.drabedex.morarka.activityList;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabedex.morarka.Host;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.fragment.DatePickerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Application app;
    private Activity register;

    @Before
    public void setUp() {
        Host.setUp();
        Host.texts("en");
        app = RuntimeEnvironment.getApplication();
        register = Host.start(new Intent(app, RegisterActivity.class));
        Host.settle();
    }

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private void chooseCountry(String search, String name) {
        // A bare ACTION_DOWN on the country field opens the country dialog, which ShadowDialog
        // then returns as the latest dialog shown.
        register.findViewById(R.id.county).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_txt)).setText(search);
        RecyclerView countries = dialog.findViewById(R.id.recycler_view);
        // The search text must narrow the list to exactly one row, so strings such as fran or ind
        // have to match a single country.
        assertEquals(1, countries.getAdapter().getItemCount());
        Host.row(countries, 0).performClick();
        assertEquals(name, ((EditText) register.findViewById(R.id.county)).getText().toString());
    }

    private void chooseBirthDate(int year, int month, int day) {
        register.findViewById(R.id.age_group_sp).performClick();
        // The picker is looked up by its tag in the framework FragmentManager, and only once it
        // has been added.
        Host.waitFor(() -> register.getFragmentManager().findFragmentByTag("datePicker") != null);
        DialogFragment picker = (DialogFragment) register.getFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Months are zero-based here: Calendar.MARCH, day 9 of 1985, shows in the field as
        // 1985-03-09.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !dialog.isShowing());
    }

    private void fillForm(String email, String phone) {
        type(R.id.name, "Nora Newcomer");
        type(R.id.email, email);
        type(R.id.contact_no, phone);
        type(R.id.password, "Visit2Museum");
        ((RadioButton) register.findViewById(R.id.radio2)).setChecked(true);
        chooseCountry("fran", "France");
        chooseBirthDate(1985, Calendar.MARCH, 9);
    }

    @Test
    public void newGuestRegistersAndReachesMain() {
        fillForm("nora@museum.test", "9000000101");
        assertEquals("1985-03-09", ((EditText) register.findViewById(R.id.age_group_sp)).getText().toString());
        register.findViewById(R.id.registerBt).performClick();
        Host.settle();
        assertEquals("Signed in successfully", Host.lastToast());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The country is stored as the server's id string, not as the name chosen; here it is 2
        // for France.
        assertEquals("2", Host.prefs().getString(app.getString(R.string.sh_country), ""));
        assertEquals("Nora Newcomer", Host.prefs().getString(app.getString(R.string.sh_name), ""));
    }

    @Test
    public void registrationFormIsCheckedInOrderAndATakenEmailRefused() {
        // Each click toasts the first field that is still blank or wrong. fills[i] then corrects
        // exactly what messages[i] complained of, so the next click moves one step further. The
        // demo guest's e-mail passes every local check and is refused only by the server at the
        // end. After weak is typed, the gender is asked for before the password's strength is
        // judged.
        String[] messages = {"This field is required", "Please enter your e-mail", "Please enter a valid e-mail",
                "Select country", "Date of birth", "This field is required", "Please enter your password",
                "Please choose your gender", "The password is not strong enough"};
        Runnable[] fills = {() -> type(R.id.name, "Otto"), () -> type(R.id.email, "otto@museum"),
                () -> type(R.id.email, "demo@museum.test"), () -> chooseCountry("ind", "India"),
                () -> chooseBirthDate(1970, Calendar.JANUARY, 2), () -> type(R.id.contact_no, "9000000102"),
                () -> type(R.id.password, "weak"), () -> ((RadioButton) register.findViewById(R.id.radio1)).setChecked(true),
                () -> type(R.id.password, "Strong2Password")};
        for (int i = 0; i < messages.length; i++) {
            register.findViewById(R.id.registerBt).performClick();
            assertEquals(messages[i], Host.lastToast());
            fills[i].run();
        }
        // Only this last click is followed by Host.settle. The clicks in the loop get their toast
        // at once, and only the complete form goes to the server.
        register.findViewById(R.id.registerBt).performClick();
        Host.settle();
        assertEquals("This e-mail or phone number is already registered", Host.lastToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void theFormOpensWithoutStoredScreenTexts() {
        // The form must still be laid out when the stored screen texts have been removed.
        Host.prefs().edit().remove(app.getString(R.string.text_language)).commit();
        Activity again = Host.start(new Intent(app, RegisterActivity.class));
        assertTrue(again.findViewById(R.id.registerBt).isShown());
    }

    @Test
    public void birthDateUnderTenYearsIsRefused() {
        EditText birthDate = register.findViewById(R.id.age_group_sp);
        Calendar now = Calendar.getInstance();
        register.findViewById(R.id.age_group_sp).performClick();
        Host.waitFor(() -> register.getFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerFragment shown = (DatePickerFragment) register.getFragmentManager().findFragmentByTag("datePicker");
        // onDateSet is called directly with no view. With the current year Y, a date in Y-9 is
        // refused and the field keeps its Date of birth text. A date in Y-11 is accepted, and the
        // field then starts with Y-11.
        shown.onDateSet(null, now.get(Calendar.YEAR) - 9, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        assertEquals("You must be at least 10 years old", Host.lastToast());
        assertEquals("Date of birth", birthDate.getText().toString());
        shown.onDateSet(null, now.get(Calendar.YEAR) - 11, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        assertTrue(birthDate.getText().toString().startsWith(String.valueOf(now.get(Calendar.YEAR) - 11)));
    }

    @Test
    public void termsComeFromTheServer() {
        register.findViewById(R.id.term_condition).performClick();
        Host.settle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("Terms and conditions", ((TextView) terms.findViewById(R.id.title)).getText().toString());
        // The first row of the dialog's list holds the terms text as the server sent it.
        TextView text = Host.row(terms.findViewById(R.id.allList), 0).findViewById(R.id.name);
        assertTrue(text.getText().toString().startsWith("Use the guide for your own visits."));
    }
}
