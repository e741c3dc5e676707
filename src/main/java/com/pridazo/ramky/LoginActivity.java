/*
 * Signs a user in with a mobile number and password. On success it stores the returned user data
 * and opens RamkyActivity. A tap on the login button runs checkMandatoryFields, hides the
 * keyboard, shows a progress dialog and starts a VolleyConnection request tagged Constants.LOGIN.
 * The reply comes back through onResponse, which closes that dialog and branches on the JSON CODE
 * field. A second tap target opens RegistrationAct. onCreate must run first, because it binds the
 * two input fields and fills the public static preference fields.
 */
package com.pridazo.ramky;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridazo.ramky.webaccess.OnVolleyResponseListener;
import com.pridazo.ramky.webaccess.VolleyConnection;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements OnVolleyResponseListener {

    private EditText mobile;
    private EditText password;
    /**
     * Public and static, so these hold the preference handles for the whole process once onCreate
     * sets them, and they stay null until then.
     */
    public @Deprecated
    static SharedPreferences mCustomerDataShared;
    public @Deprecated
    static SharedPreferences.Editor mCustomerDataSharedEditor;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs on every onCreate and replaces any earlier handle in the static fields.
        mCustomerDataShared = getSharedPreferences("ramkyPreferences", MODE_PRIVATE);
        mCustomerDataSharedEditor = mCustomerDataShared.edit();
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        actionEvents();
    }

    private void actionEvents(){

        final RelativeLayout rootView = findViewById(R.id.parent_layout);
        // Runs on every layout pass of the window and compares the full window height with the
        // height of this layout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A gap above 100 px is treated as the soft keyboard being open. For example, a
                // 1920 px window with the layout at 1100 px gives 820, which hides the bottom bar.
                // With the layout at 1850 px, the 70 px gap keeps the bar visible.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) {
        findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    Log.e("MyActivity", "keyboard closed");
                }
            }
        });

        findViewById(R.id.signup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRegistrationActivity();
            }
        });

        // A request is sent only when both fields hold text. Otherwise an error is set on the
        // first empty field and nothing else happens.
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkMandatoryFields()){
                    GlobalMethods.hideKeyboard(LoginActivity.this);
                    callLoginService();
                }
            }
        });
    }

    private void callLoginService() {
        // Stored before the request starts, because onResponse reads this field to close the
        // dialog.
        progressDialog = GlobalMethods.showProgress(this);
        // The first argument is the method tag that onResponse checks. The other two are the typed
        // mobile number and password.
        new VolleyConnection(this,this).execute(Constants.LOGIN,mobile.getText().toString(),password.getText().toString());
    }

    /**
     * Fields are checked in order and only the first failing one gets an error.
     */
    private boolean checkMandatoryFields(){
        boolean valid=false;
        if(!GlobalMethods.hasText(mobile.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),mobile);
        }else if(!GlobalMethods.hasText(password.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),password);
        }else {
            valid=true;
        }
        return valid;
    }
    private void callRegistrationActivity(){
        GlobalMethods.callForwardActivity(LoginActivity.this, RegistrationAct.class, null, false, true);
    }

    @Override
    public void onResponse(String response,String methodName) {
        // Replies tagged with any other method name are ignored, and the progress dialog stays up.
        if(methodName.equalsIgnoreCase(Constants.LOGIN)){
            GlobalMethods.hideProgress(progressDialog);
            try {
                if(GlobalMethods.hasText(response)){
                    if(GlobalMethods.isValidJson(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing CODE, or any value other than 200, counts as failure. If that
                        // reply also lacks MESSAGE, getString throws and the catch below shows the
                        // generic error instead.
                        if(jsonObject.has("CODE") && jsonObject.getInt("CODE") == 200){
                            callHomeActivity(jsonObject);
                        }else {
                            GlobalMethods.showNormalToast(LoginActivity.this, jsonObject.getString("MESSAGE"), Toast.LENGTH_SHORT);
                        }
                    }else {
                        GlobalMethods.showNormalToast(LoginActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                    }
                }else {
                    GlobalMethods.showNormalToast(LoginActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                }
            }catch (Exception e){
                GlobalMethods.showNormalToast(LoginActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
            }
        }
    }
    /**
     * Needs salesman_name and salesman_id at the top level of the reply. If either is absent,
     * getString throws and the empty catch swallows it. The user then stays on this screen with
     * the dialog already closed and no message shown.
     */
    private void callHomeActivity(JSONObject jsonObject){
        try {
            GlobalMethods.setUserData(LoginActivity.this, jsonObject.getString("salesman_name"), jsonObject.getString("salesman_id"));
            GlobalMethods.callForwardActivity(LoginActivity.this, RamkyActivity.class, null, true, true);
        }catch (Exception e){

        }
    }
}
