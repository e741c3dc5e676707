package com.pridazo.ramky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pridazo.ramky");
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mobile).getVisibility());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertTrue(activity.findViewById(R.id.login).isShown());
        assertTrue(activity.findViewById(R.id.signup_layout).isShown());
    }
}
