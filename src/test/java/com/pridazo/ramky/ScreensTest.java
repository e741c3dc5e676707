/*
 * Robolectric tests of what each screen does without the network: launching, moving between
 * screens, the yes/no checkboxes, the exit dialog, hiding the bottom bar, and the order of field
 * checks. assertChecksInOrder clicks a button once per expected error and fills in each field to
 * move on to the next check. It also confirms that no dialog, including the progress dialog, ever
 * appears. launch and type are reused by ServiceJobsTest.
 */
package com.pridazo.ramky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens' own jobs, started from the manifest's launcher as the host starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static LoginActivity launch() {
        // The package manager's launch intent is used, so the test fails unless the manifest makes
        // LoginActivity the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pridazo.ramky");
        // setup() runs create, start, resume and makes the window visible, so isShown and clicks
        // work.
        return (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Each step is a field, the message that a click on the button must set on it, and the text then
     * typed into it. Nothing may be sent meanwhile.
     */
    private static void assertChecksInOrder(Activity activity, int button, Object... steps) {
        // Steps come in threes: field, message and the text that fixes it. In
        // loginChecksMobileThenPassword the first click must flag mobile, "9876543210" is typed,
        // then the second click must flag password.
        for (int i = 0; i < steps.length; i += 3) {
            activity.findViewById(button).performClick();
            EditText field = activity.findViewById((int) steps[i]);
            // String.valueOf turns a missing error into "null", so a field with no error fails the
            // comparison.
            assertEquals(activity.getString((int) steps[i + 1]), String.valueOf(field.getError()));
            field.setText((String) steps[i + 2]);
        }
        // No dialog at all means no progress dialog was shown, so nothing was sent while checks
        // were failing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void launcherOpensTheLoginScreen() {
        AppCompatActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        for (int id : new int[]{R.id.mobile, R.id.password, R.id.login, R.id.signup_layout}) {
            // isShown also needs every parent to be visible, not just the view itself.
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void signUpBarOpensRegistrationOverLogin() {
        LoginActivity login = launch();
        login.findViewById(R.id.signup_layout).performClick();
        // Registration is the next screen started.
        assertEquals(RegistrationAct.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Login must stay open beneath registration so that finishing registration returns to it.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginLinkAndBackFinishRegistration() {
        RegistrationAct registration = Robolectric.setupActivity(RegistrationAct.class);
        registration.findViewById(R.id.login_click_layout).performClick();
        assertTrue(registration.isFinishing());
        // A fresh screen is needed because the first has already finished.
        registration = Robolectric.setupActivity(RegistrationAct.class);
        registration.onBackPressed();
        assertTrue(registration.isFinishing());
    }

    @Test
    public void yesAndNoExcludeEachOtherAndToggleTheDetails() {
        RamkyActivity activity = Robolectric.setupActivity(RamkyActivity.class);
        CheckBox yes = activity.findViewById(R.id.yes);
        CheckBox no = activity.findViewById(R.id.no);
        View details = activity.findViewById(R.id.if_yes_layuout);
        no.setChecked(true);
        // Ticking yes while no is ticked must untick no and show the details.
        yes.setChecked(true);
        assertFalse(no.isChecked());
        assertEquals(View.VISIBLE, details.getVisibility());
        no.setChecked(true);
        assertFalse(yes.isChecked());
        assertEquals(View.GONE, details.getVisibility());
        yes.setChecked(true);
        // Unticking yes by itself must hide the details again.
        yes.setChecked(false);
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void backOnFeedbackAsksBeforeClosingTheTask() {
        RamkyActivity activity = Robolectric.setupActivity(RamkyActivity.class);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        // Cancel must close the dialog and keep the screen; idle() runs the dismissal that the
        // dialog posts to the looper.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second back press opens a new dialog; its OK button must finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomBarHidesWhileTheWindowIsMuchTallerThanTheScreen() {
        for (Activity activity : new Activity[]{launch(), Robolectric.setupActivity(RegistrationAct.class),
                Robolectric.setupActivity(RamkyActivity.class)}) {
            View root = activity.findViewById(R.id.parent_layout);
            View bar = activity.findViewById(R.id.bottom_layout);
            // With the root squeezed to 100 pixels the bar must be gone. Restoring MATCH_PARENT
            // must show it again; the check runs on all three screens.
            root.getLayoutParams().height = 100;
            root.requestLayout();
            // Idling runs the layout pass and any layout listeners reacting to the new height.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, bar.getVisibility());
            root.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            root.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, bar.getVisibility());
        }
    }

    @Test
    public void loginChecksMobileThenPassword() {
        assertChecksInOrder(launch(), R.id.login,
                R.id.mobile, R.string.validate_editext, "9876543210",
                R.id.password, R.string.validate_editext, "secret@12");
    }

    @Test
    public void registrationChecksEachFieldInOrder() {
        // Password goes through three checks in turn. "ab@1" is too short, "abcdefgh1" has length
        // but draws password_validation_msg, and "abcdefg@1" passes. A nine-digit mobile draws the
        // length message and ten digits pass.
        assertChecksInOrder(Robolectric.setupActivity(RegistrationAct.class), R.id.signup,
                R.id.name, R.string.validate_editext, "Ravi",
                R.id.password, R.string.validate_editext, "ab@1",
                R.id.password, R.string.please_enter_a_password_with_at_least_8_characters, "abcdefgh1",
                R.id.password, R.string.password_validation_msg, "abcdefg@1",
                R.id.mobile, R.string.validate_editext, "912345678",
                R.id.mobile, R.string.mobile_no_should_be_8_digits, "9123456780");
    }

    @Test
    public void feedbackChecksEachFieldInOrder() {
        RamkyActivity activity = Robolectric.setupActivity(RamkyActivity.class);
        assertChecksInOrder(activity, R.id.submit,
                R.id.name, R.string.validate_editext, "Meena",
                R.id.mobile, R.string.validate_editext, "900000000",
                R.id.mobile, R.string.mobile_no_should_be_8_digits, "9000000001",
                R.id.things_append_ur_life, R.string.validate_editext, "A new house",
                R.id.email, R.string.validate_editext, "meena@mail",
                R.id.email, R.string.invalidate_email, "meena@mail.com",
                R.id.age, R.string.validate_editext, "121",
                R.id.age, R.string.enter_valid_age, "34");
        activity.findViewById(R.id.submit).performClick();
        // The sex spinner has no error field, so an unchosen value is reported with a toast
        // instead.
        assertEquals(activity.getString(R.string.please_select_sex), ShadowToast.getTextOfLatestToast());
        ((Spinner) activity.findViewById(R.id.sex)).setSelection(2);
        assertChecksInOrder(activity, R.id.submit,
                R.id.occupation, R.string.validate_editext, "Teacher");
        activity.findViewById(R.id.submit).performClick();
        // With neither yes nor no ticked, a toast asks for an option.
        assertEquals(activity.getString(R.string.please_check_option), ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.yes)).setChecked(true);
        activity.findViewById(R.id.submit).performClick();
        // With yes ticked but its details empty, the toast repeats the empty-field message.
        assertEquals(activity.getString(R.string.validate_editext), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
