/*
 * Collects a feedback form and sends it to the server. The form holds name, mobile, email, a
 * free-text answer, age, sex, occupation, and a yes/no question with a follow-up field. onCreate
 * binds the views, fills the sex spinner, then wires the keyboard, checkbox and submit listeners.
 * Submit runs checkMandatoryFields, then saveFeedBack shows a progress dialog and starts a
 * VolleyConnection tagged Constants.FEED_BACK. onResponse closes the dialog and, on CODE 200,
 * shows the server message in an alert whose Ok button resets the form for the next entry. The
 * back button asks for confirmation before calling finishAffinity.
 */
package com.pridazo.ramky;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.pridazo.ramky.webaccess.OnVolleyResponseListener;
import com.pridazo.ramky.webaccess.VolleyConnection;

import org.json.JSONObject;

public class RamkyActivity extends AppCompatActivity implements OnVolleyResponseListener {

    private EditText name;
    private EditText mobile;
    private EditText things_append_ur_life;
    private EditText email;
    private EditText age;
    private Spinner sex;
    private EditText occupation;
    private EditText if_yes;
    private Button submit;
    private ProgressDialog progressDialog;
    private CheckBox yes;
    private CheckBox no;
    private RadioGroup radio_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ramky);
        // Must come first, because initializeSpinner, listeners and actionEvents all dereference
        // fields that initView sets. Run earlier, they would throw NullPointerException.
        initView();
        initializeSpinner();
        listeners();
        actionEvents();
    }

    private void initializeSpinner(){
        // Index 0 is a placeholder label, not a choice. checkMandatoryFields rejects position 0,
        // and clearAllFields resets the spinner to it.
        String[] sexList = new String[]{"Sex","Male", "Female"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, sexList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item_1);
        sex.setAdapter(dataAdapter);
    }

    /**
     * Submit sends feedback only after every field passes checkMandatoryFields.
     */
    private void actionEvents(){

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkMandatoryFields()){
                    GlobalMethods.hideKeyboard(RamkyActivity.this);
                    saveFeedBack();
                }
            }
        });
    }
    private void saveFeedBack(){
        progressDialog = GlobalMethods.showProgress(RamkyActivity.this);
        // After the tag, the arguments are, in order: name, mobile, email, the free-text answer,
        // age, sex, occupation, the Yes/No choice and the follow-up text. The sex value is the
        // selected label itself, for example "Female". The choice is "No" whenever yes is
        // unchecked, and the follow-up text is sent whatever the choice.
        new VolleyConnection(this,this).execute(Constants.FEED_BACK,name.getText().toString(),mobile.getText().toString(),email.getText().toString(),
                things_append_ur_life.getText().toString(),age.getText().toString(),(String) sex.getSelectedItem(),occupation.getText().toString(),
                (yes.isChecked()?"Yes":"No"),if_yes.getText().toString());
    }
    /**
     * Checks run in order and stop at the first failure.
     */
    private boolean checkMandatoryFields(){
        boolean valid=false;
        String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        if(!GlobalMethods.hasText(name.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),name);
        }else if(!GlobalMethods.hasText(mobile.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),mobile);
        }else if(mobile.getText().toString().length()<10){
            GlobalMethods.setEditTextError(this,getString(R.string.mobile_no_should_be_8_digits),mobile);
        }else if(!GlobalMethods.hasText(things_append_ur_life.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),things_append_ur_life);
        }else if(!GlobalMethods.hasText(email.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),email);
        }else if(!email.getText().toString().matches(emailPattern)){
            GlobalMethods.setEditTextError(this,getString(R.string.invalidate_email),email);
        }else if(!GlobalMethods.hasText(age.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),age);
        }
        else if(Float.parseFloat(age.getText().toString())>120){
            GlobalMethods.setEditTextError(this,getString(R.string.enter_valid_age),age);
        }
        else if(sex.getSelectedItemPosition()==0){
            GlobalMethods.showNormalToast(this,getResources().getString(R.string.please_select_sex),Toast.LENGTH_SHORT);
        }
        else if(!GlobalMethods.hasText(occupation.getText().toString())){
            GlobalMethods.setEditTextError(this,getString(R.string.validate_editext),occupation);
        }else if (!(yes.isChecked() || no.isChecked())){
            GlobalMethods.showNormalToast(this,getString(R.string.please_check_option),Toast.LENGTH_SHORT);
        }else if(yes.isChecked() && !GlobalMethods.hasText(if_yes.getText().toString())){
            GlobalMethods.showNormalToast(this,getString(R.string.validate_editext),Toast.LENGTH_SHORT);
        }
        else {
            valid=true;
        }
        return valid;
    }
    private void initView() {
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        things_append_ur_life = findViewById(R.id.things_append_ur_life);
        email = findViewById(R.id.email);
        age = findViewById(R.id.age);
        sex = findViewById(R.id.sex);
        occupation = findViewById(R.id.occupation);
        if_yes = findViewById(R.id.if_yes);
        submit = findViewById(R.id.submit);
    }
    private void listeners() {
        final RelativeLayout rootView = findViewById(R.id.parent_layout);
        // A gap of over 100 px between the window height and the layout height hides the bottom
        // bar. For example, 1920 minus 1100 gives 820 and hides it, while a 70 px gap shows it
        // again.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    Log.e("MyActivity", "keyboard closed");
                }
            }
        });

        // The two checkboxes behave like a pair of radio buttons, since checking one clears the
        // other. Checking yes reveals the follow-up field, and unchecking it hides the field
        // again.
        yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    no.setChecked(false);
                    findViewById(R.id.if_yes_layuout).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.if_yes_layuout).setVisibility(View.GONE);
                }
            }
        });
        no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Clearing yes here also fires the yes listener with false, which hides the
                    // follow-up layout. The explicit hide below covers the case where yes was
                    // already unchecked and no listener fires.
                    yes.setChecked(false);
                    findViewById(R.id.if_yes_layuout).setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onResponse(String response,String methodName) {
        // Replies with other tags are ignored and leave the progress dialog up.
        if(methodName.equalsIgnoreCase(Constants.FEED_BACK)){
            GlobalMethods.hideProgress(progressDialog);
            try {
                if(GlobalMethods.hasText(response)){
                    if(GlobalMethods.isValidJson(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        // Any reply without CODE 200 shows its MESSAGE. If MESSAGE is missing,
                        // getString throws and the catch shows the generic error.
                        if(jsonObject.has("CODE") && jsonObject.getInt("CODE") == 200){
                            // The fields are cleared only from the alert's Ok button. Dismissing
                            // the alert any other way keeps the entered values.
                            showSuccessAlert(jsonObject.getString("MESSAGE"));
                        }else {
                            GlobalMethods.showNormalToast(RamkyActivity.this, jsonObject.getString("MESSAGE"), Toast.LENGTH_SHORT);
                        }
                    }else {
                        GlobalMethods.showNormalToast(RamkyActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                    }
                }else {
                    GlobalMethods.showNormalToast(RamkyActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                }
            }catch (Exception e){
                GlobalMethods.showNormalToast(RamkyActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
            }
        }
    }

    private void showSuccessAlert(String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RamkyActivity.this);

        alertDialog.setTitle("Confirmation");
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.tick);
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearAllFields();
                    }
                });
        alertDialog.show();

    }

    private void clearAllFields(){
        // Unchecking yes fires its listener, which hides the follow-up layout.
        yes.setChecked(false);
        no.setChecked(false);
        name.setText("");
        mobile.setText("");
        things_append_ur_life.setText("");
        email.setText("");
        age.setText("");
        // Returns the spinner to the placeholder at index 0, so the next submit again demands a
        // sex choice.
        sex.setSelection(0);
        occupation.setText("");
        if_yes.setText("");
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation dialog.
        showBackButtonAlert();
    }

    private void showBackButtonAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RamkyActivity.this);

        alertDialog.setTitle("Confirmation");
        alertDialog.setMessage("Are you sure you want to exit?");
        alertDialog.setIcon(R.drawable.tick);
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       // Finishes this activity and the activities beneath it in the task that
                       // share its affinity.
                       finishAffinity();
                    }
                });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Closes only the dialog and leaves the user on the form with their entries
                // intact.
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

}
