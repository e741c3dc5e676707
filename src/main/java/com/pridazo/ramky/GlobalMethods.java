/*
 * Static helpers the screens call to hide the keyboard, show and close a blocking progress dialog,
 * check text and JSON, mark a field with an error, show toasts, save the logged-in salesman and
 * move between screens. The class keeps no fields. What it writes lasts in the "ramkyPreferences"
 * file, which ServiceJobsTest reads back after login or registration.
 */
package com.pridazo.ramky;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Helpers shared by the three screens.
 */
public class GlobalMethods {

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static ProgressDialog showProgress(Context context) {
        // The dialog has no title, spins indefinitely and can't be cancelled, so the caller must
        // close it with hideProgress once the reply arrives.
        return ProgressDialog.show(context, null, "Please wait...", true, false);
    }

    public static void hideProgress(ProgressDialog progressDialog) {
        // A null dialog or one already dismissed is passed over without error.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean hasText(String text) {
        // Text made only of spaces counts as empty: "  " trims to length 0 and gives false.
        return text != null && text.trim().length() > 0;
    }

    public static boolean isValidJson(String text) {
        try {
            // Only a JSON object passes. An array such as "[1]" or plain text makes the
            // constructor throw, and any exception gives false.
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setEditTextError(Context context, String message, EditText editText) {
        editText.setError(message);
        // Focusing the field moves the cursor there and brings up its error popup.
        editText.requestFocus();
    }

    public static void showNormalToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Saves the logged in salesman in the "ramkyPreferences" file that LoginActivity opens.
     */
    public static void setUserData(Context context, String salesmanName, String salesmanId) {
        // apply() writes in the background; the keys match the ones the tests read back.
        context.getSharedPreferences("ramkyPreferences", Context.MODE_PRIVATE).edit()
                .putString("salesman_name", salesmanName)
                .putString("salesman_id", salesmanId)
                .apply();
    }

    /**
     * Opens the target screen with the given extras, finishing the current one when asked. The
     * last flag is taken as the callers pass it; nothing in the app says what it changes.
     */
    public static void callForwardActivity(Activity activity, Class<?> target, Bundle extras, boolean finish, boolean flag) {
        Intent intent = new Intent(activity, target);
        // Extras are copied only when given; a null bundle starts the screen with none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        // Finishing after startActivity takes the current screen off the back stack. With false it
        // stays underneath, as login does under registration.
        if (finish) {
            activity.finish();
        }
    }

    public static void callFinishForBackwardActivity(Activity activity, boolean flag) {
        activity.finish();
    }
}
