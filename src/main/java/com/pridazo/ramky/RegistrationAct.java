/*
 * Registers a new user from a name, password and mobile number, then stores the returned user data
 * and opens RamkyActivity. initView binds the fields and installs the keyboard layout listener.
 * actionEvents wires the login link and the signup button. Signup runs checkMandatoryFields and,
 * if it passes, callSignupService shows a progress dialog and starts a VolleyConnection tagged
 * Constants.SIGN_UP, whose reply arrives in onResponse. The login link and the back button both
 * leave through GlobalMethods.callFinishForBackwardActivity instead of the default back handling.
 */
package com.pridazo.ramky;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridazo.ramky.webaccess.OnVolleyResponseListener;
import com.pridazo.ramky.webaccess.VolleyConnection;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistrationAct extends AppCompatActivity implements OnVolleyResponseListener {

    private EditText name;
    private EditText password;
    private EditText mobile;
    private Button signup;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        initView();
        actionEvents();
    }

    private void initView(){
        name = findViewById(R.id.name);
        password = findViewById(R.id.password);
        mobile = findViewById(R.id.mobile);
        signup = findViewById(R.id.signup);

        final RelativeLayout rootView = findViewById(R.id.parent_layout);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The bottom bar is hidden whenever the window is more than 100 px taller than
                // this layout. For example, 1920 against 1100 gives 820 and hides it, while a 70
                // px gap shows it again.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    Log.e("MyActivity", "keyboard closed");
                }
            }
        });

    }



    private void actionEvents(){
        // The login link and the back button share callBackActivity, so both leave this screen the
        // same way.
        findViewById(R.id.login_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackActivity();
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input only marks a field. No request and no progress dialog are started.
                if(checkMandatoryFields()){
                    GlobalMethods.hideKeyboard(RegistrationAct.this);
                    callSignupService();
                }
            }
        });
    }

    /**
     * Argument order is name, password, mobile. Keep it matching what VolleyConnection expects for
     * SIGN_UP.
     */
    private void callSignupService(){
        // Set before the request starts so that onResponse can close this dialog.
        progressDialog = GlobalMethods.showProgress(this);
        new VolleyConnection(this,this).execute(Constants.SIGN_UP,name.getText().toString(),password.getText().toString(),mobile.getText().toString());
    }

    /**
     * Checks stop at the first failing field.
     */
    private boolean checkMandatoryFields(){
        boolean valid=false;
        if(!GlobalMethods.hasText(name.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),name);
        }else if(!GlobalMethods.hasText(password.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),password);
        }else if(password.getText().toString().length()<8){
            GlobalMethods.setEditTextError(this,getString(R.string.please_enter_a_password_with_at_least_8_characters),password);
        }else if (!isValidPassword(password.getText().toString())) {
            GlobalMethods.setEditTextError(this, getString(R.string.password_validation_msg), password);
        }
        else if(!GlobalMethods.hasText(mobile.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),mobile);
        }else if(mobile.getText().toString().length()<10){
            GlobalMethods.setEditTextError(this,getString(R.string.mobile_no_should_be_8_digits),mobile);
        }else {
            valid=true;
        }
        return valid;
    }

    @Override
    public void onBackPressed() {
        callBackActivity();
    }

    private void callBackActivity(){
        GlobalMethods.callFinishForBackwardActivity(RegistrationAct.this, false);
    }
    public boolean isValidPassword(final String password) {

        // The password must contain at least one digit, one lowercase letter and one of @#$%^&+=,
        // with no whitespace. So "abcdef1@" passes, "abcdefg1" fails for lacking a symbol, and
        // "ABCDEF1@" fails for lacking a lowercase letter. The pattern is compiled again on each
        // call.
        final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[@#$%^&+=])(?=\\S+$).{4,}$";
        return Pattern.compile(PASSWORD_PATTERN).matcher(password).matches();
    }

    @Override
    public void onResponse(String response,String methodName) {
        // Only SIGN_UP replies are handled here. Others leave the progress dialog showing.
        if(methodName.equalsIgnoreCase(Constants.SIGN_UP)){
            // Closed before any parsing, so every outcome below leaves the dialog hidden,
            // including exceptions.
            GlobalMethods.hideProgress(progressDialog);
            try {
                if(GlobalMethods.hasText(response)){
                    if(GlobalMethods.isValidJson(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing CODE or a non-200 value shows the server's MESSAGE. A reply
                        // without MESSAGE throws and falls through to the generic toast.
                        if(jsonObject.has("CODE") && jsonObject.getInt("CODE") == 200){
                            callHomeActivity(jsonObject);
                        }else {
                            GlobalMethods.showNormalToast(RegistrationAct.this, jsonObject.getString("MESSAGE"), Toast.LENGTH_SHORT);
                        }
                    }else {
                        GlobalMethods.showNormalToast(RegistrationAct.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                    }
                }else {
                    GlobalMethods.showNormalToast(RegistrationAct.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                }
            }catch (Exception e){
                GlobalMethods.showNormalToast(RegistrationAct.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Unlike the login reply, this reply carries the name inside an insertData object and the id
     * under salesmanId at the top level. If any of these keys is missing, the exception is
     * swallowed and the user stays here with no message.
     */
    private void callHomeActivity(JSONObject jsonObject){
        try {
            GlobalMethods.setUserData(RegistrationAct.this, jsonObject.getJSONObject("insertData").getString("name"), jsonObject.getString("salesmanId"));
            // Runs only after setUserData returns, so RamkyActivity opens only when all three
            // reply values were read.
            GlobalMethods.callForwardActivity(RegistrationAct.this, RamkyActivity.class, null, true, true);
        }catch (Exception e){

        }
    }
}
