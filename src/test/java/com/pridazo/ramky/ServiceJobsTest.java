/*
 * End-to-end tests that drive the screens through VolleyConnection against WebService, an
 * in-memory HTTP server that each test starts on port 8765 and stops afterwards. send clicks a
 * button and pumps the main looper until the progress dialog closes, so assertions run after the
 * reply is handled. Tests check what the server stored, the salesman saved in preferences, the
 * screen opened next, and the toasts shown for refusals and for a server that can't be reached.
 */
package com.pridazo.ramky;

import static com.pridazo.ramky.ScreensTest.launch;
import static com.pridazo.ramky.ScreensTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.WebService;

/**
 * Log in, register and send feedback through VolleyConnection, against the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * A fresh server for each test, so salesmen and feedback start empty.
     */
    private WebService service;

    @Before
    public void startService() throws Exception {
        service = WebService.start(8765);
    }

    @After
    public void stopService() {
        // Stopping frees port 8765 for the next test's server.
        service.stop();
    }

    /** Clicks the button, then runs the main looper until Volley's answer has closed the progress dialog. */
    private static void send(Activity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        // The latest dialog right after the click is the progress dialog the screen opened before
        // posting.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Volley delivers its reply on the main looper, so the loop idles it every 20 ms, at most
        // 500 times (about 10 s). If the dialog is still showing then, the test goes on and its
        // assertions decide.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static LoginActivity logIn(String mobile, String password) throws InterruptedException {
        LoginActivity activity = launch();
        type(activity, R.id.mobile, mobile);
        type(activity, R.id.password, password);
        send(activity, R.id.login);
        return activity;
    }

    private static RegistrationAct register(String name, String password, String mobile) throws InterruptedException {
        LoginActivity login = launch();
        login.findViewById(R.id.signup_layout).performClick();
        // Registration is built from the intent login actually started, as the app would open it.
        RegistrationAct activity = Robolectric.buildActivity(RegistrationAct.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(activity, R.id.name, name);
        type(activity, R.id.password, password);
        type(activity, R.id.mobile, mobile);
        send(activity, R.id.signup);
        return activity;
    }

    private static void assertFeedbackOpenedWith(Activity activity, String name, String id) {
        assertEquals(RamkyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The screen that opened feedback must be finishing, so back from feedback does not return
        // to it.
        assertTrue(activity.isFinishing());
        SharedPreferences preferences = activity.getSharedPreferences("ramkyPreferences", Activity.MODE_PRIVATE);
        assertEquals(name, preferences.getString("salesman_name", null));
        assertEquals(id, preferences.getString("salesman_id", null));
    }

    @Test
    public void logInSavesTheSalesmanAndOpensFeedback() throws Exception {
        // The array holds id, name and password, in that order.
        service.salesmen.put("9876543210", new String[]{"7", "Asha", "secret@12"});
        assertFeedbackOpenedWith(logIn("9876543210", "secret@12"), "Asha", "7");
    }

    @Test
    public void registerStoresTheSalesmanAndOpensFeedback() throws Exception {
        RegistrationAct activity = register("Ravi", "abcdefg@1", "9123456780");
        // The server gives the first salesman id "1" (stored count 0 plus 1), and that id must
        // reach the preferences.
        assertArrayEquals(new String[]{"1", "Ravi", "abcdefg@1"}, service.salesmen.get("9123456780"));
        assertFeedbackOpenedWith(activity, "Ravi", "1");
    }

    @Test
    public void sendFeedbackStoresTheFormAndOkClearsIt() throws Exception {
        RamkyActivity activity = Robolectric.setupActivity(RamkyActivity.class);
        int[] fields = {R.id.name, R.id.mobile, R.id.things_append_ur_life, R.id.email, R.id.age, R.id.occupation, R.id.if_yes};
        String[] values = {"Meena", "9000000001", "A new house", "meena@mail.com", "34", "Teacher", "Call me"};
        for (int i = 0; i < fields.length; i++) {
            type(activity, fields[i], values[i]);
        }
        Spinner sex = activity.findViewById(R.id.sex);
        sex.setSelection(2);
        CheckBox yes = activity.findViewById(R.id.yes);
        yes.setChecked(true);
        send(activity, R.id.submit);

        // Spinner position 2 is posted as "Female" and the ticked yes box as "Yes"; the map
        // compares keys regardless of posting order.
        assertEquals(Map.of("name", "Meena", "mobile", "9000000001", "email", "meena@mail.com", "things", "A new house",
                "age", "34", "sex", "Female", "occupation", "Teacher", "yes_no", "Yes", "if_yes", "Call me"),
                service.feedback.get(0));
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the MESSAGE the server put in its reply.
        assertEquals("Thank you, feedback from Meena is saved", shadowOf(confirmation).getMessage().toString());
        // OK must clear every field, reset the spinner to its first item and untick yes.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int field : fields) {
            assertEquals("", ((EditText) activity.findViewById(field)).getText().toString());
        }
        assertEquals(0, sex.getSelectedItemPosition());
        assertFalse(yes.isChecked());
    }

    @Test
    public void refusalsAndAMissingServiceShowWhy() throws Exception {
        service.salesmen.put("9876543210", new String[]{"1", "Asha", "secret@12"});
        logIn("9876543210", "wrong@123");
        // Refusals still arrive with HTTP status 200; the toast shows the server's MESSAGE, here
        // from CODE 401.
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        register("Ravi", "abcdefg@1", "9876543210");
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast());
        // The duplicate registration must leave the salesman already stored unchanged.
        assertEquals("Asha", service.salesmen.get("9876543210")[1]);
        // With the server down, Volley fails, the listener gets an empty body and the screen shows
        // its own something_went_wrong text.
        service.stop();
        LoginActivity activity = logIn("9876543210", "secret@12");
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // Restarting leaves a running server for stopService after the test.
        service = WebService.start(8765);
    }
}
