/*
 * Lets the user set a new password on this screen. Both fields must hold text for the confirm
 * button to be enabled. On click, the trimmed values must be non-empty and equal, and the device
 * must be online. The auth service then gets the user id and old password from preferences plus
 * the new password. A valid reply stores a changed flag and shows a dialog whose OK button opens
 * ScreenSlideActivity in a cleared task. Two flags, set by the pause/resume callbacks, hold that
 * dialog back until the screen is visible again.
 */
package com.talvotra.fixi_handler.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableJsonOperationCallback;

/**
 * ActivityChangePassword extends BaseActivity
 */
public class ActivityChangePassword extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox chkShowPass                    = null;
    private EditText edtChangePassword              = null;
    private EditText edtReTypePassword              = null;
    private Button btnConfirmChangePassword         = null;
    private AuthService mAuthService                = null;
    /**
     * Set in onPause and cleared in onResume, so a reply that arrives while the screen is hidden
     * shows its dialog on resume.
     */
    private boolean activityInBackground            = false;
    /**
     * True only when a successful reply came in while paused; onResume then calls
     * callMessageDialog again, which clears it once the dialog is actually shown.
     */
    private boolean passwordSetDialogPending        = false;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirmPasswordChange: {
                    // Both values are trimmed before checking, so "abc " and "abc" count as equal
                    // and a spaces-only entry is rejected as empty.
                    String changePass = edtChangePassword.getText().toString().trim();
                    String reTypePass = edtReTypePassword.getText().toString().trim();

                    if (TextUtils.isEmpty(changePass)) {
                        edtChangePassword.setError(getResources().getText(R.string.error_enter_password));
                    } else if (TextUtils.isEmpty(reTypePass)) {
						edtReTypePassword.setError(getResources().getText(R.string.error_enter_password));
					} else if(!changePass.equals(reTypePass)){
                        CroutonUtils.showCroutonMessage(ActivityChangePassword.this ,getResources().getString(R.string.error_password_not_matching),1);
                    } else {
						if (NetworkHelper.isOnline(ActivityChangePassword.this))
                        {
                            // The progress HUD started here is stopped in the service callback
                            // whether the call succeeds or fails.
                            startProgressbarHUD(ActivityChangePassword.this, "", true);
                            callWebServiceChangePassword(changePass);
						} else {
							NetworkHelper.noNetworkToast(ActivityChangePassword.this);
						}

                    }
                    break;
                }
            }
        }

        /**
         * Call web service change password with password which user has entered
         * @param changePass password
         */
        private void callWebServiceChangePassword(String changePass) {
            // The stored user id and the stored old password are sent with the new one; the screen
            // itself never asks for the old password.
            mAuthService.changePassword(PreferenceHelper.getInteger("PREFERECE_USER_ID").toString(),
                                        PreferenceHelper.getString("old_password"),changePass,
                    new TableJsonOperationCallback() {
                        @Override
                        public void onCompleted(JsonObject jsonObject, Exception e, ServiceFilterResponse response) {
                            AzureApiResponseHelper.printApiResponse(jsonObject,null,response,e);
                            stopProgressBarHUD(ActivityChangePassword.this);
                            // On an invalid reply nothing else happens here beyond what
                            // isResponseValid does, and the user stays on the screen to try again.
                            if(AzureApiResponseHelper.isResponseValid(ActivityChangePassword.this, response, e)) {
                                // The persisted flag is set before the dialog so it is recorded
                                // even if the dialog is put off until resume.
                                PreferenceHelper.putBoolean("is_password_changed", true);
                                callMessageDialog();
                            }
                        }
                    });
        }
    };

    /**
     * Text Watcher
     * Checked edit texts are filled or not
     * If edit texts are not empty then make change password button enabled
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read on every change of either one because the same watcher is
            // attached to both. The text is not trimmed here, so spaces alone enable the button,
            // but the click check then rejects them.
            if (TextUtils.isEmpty(edtChangePassword.getText().toString()) || TextUtils.isEmpty(edtReTypePassword.getText().toString())) {
                btnConfirmChangePassword.setEnabled(false);
            } else {
                btnConfirmChangePassword.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Show password Check change listener
     */
    CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // When checked, the input type keeps only the password variation flag and drops
                // the text class bit; this applies to the first field only, not the retype field.
                edtChangePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                // When unchecked, it returns to a text-class password field, so the entry is
                // masked again.
                edtChangePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        hideActionbar(getSupportActionBar());

        // The auth service comes from the application object, so this screen shares that instance.
        mAuthService = ((FixiApplication)getApplication()).getAuthService();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the pending check so that callMessageDialog sees the screen as visible
        // and shows the dialog now.
        activityInBackground = false ;
        if (passwordSetDialogPending) {
            callMessageDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityInBackground = true;
    }

    /**
     * Initialize views and set Changed Listener
     */
    private void initViews() {
        TextView lbl_welcome_user_title = (TextView)findViewById(R.id.lbl_welcome_user_title);
        // The greeting is the title string plus a space plus the name kept in preferences.
        lbl_welcome_user_title.setText(getResources().getString(R.string.lbl_welcome_user_title_screen) + " "
                                        + PreferenceHelper.getString("name"));
        chkShowPass = (CheckBox) findViewById(R.id.chkShowPass);
        edtChangePassword = (EditText) findViewById(R.id.edtChangePassword);
        edtReTypePassword = (EditText) findViewById(R.id.edtRetypePassword);
        btnConfirmChangePassword = (Button) findViewById(R.id.btnConfirmPasswordChange);

        // Both fields share one watcher, which re-evaluates both on each keystroke.
        edtChangePassword.addTextChangedListener(textWatcher);
        edtReTypePassword.addTextChangedListener(textWatcher);
        chkShowPass.setOnCheckedChangeListener(onCheckChangeListener);
        btnConfirmChangePassword.setOnClickListener(onClickListener);
    }

    /**
     * Show message password changed and call To ScreenSlideActivity
     */
    private void callMessageDialog() {
        // Put off while paused, so the success dialog and the navigation it leads to are shown
        // when the user comes back.
        passwordSetDialogPending = activityInBackground;
        if (!activityInBackground) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChangePassword.this);
            // Not cancelable, so back cannot close it; OK is the only way out, and it navigates
            // away.
            builder.setMessage(getResources().getString(R.string.dialog_new_password_set))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            callToScreenSlideActivity();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Call to new ScreenSlideActivity
     */
    private void callToScreenSlideActivity(){
        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so back from
        // ScreenSlideActivity cannot return here.
        loadActivity(getBaseContext(),ScreenSlideActivity.class,null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Same mapping as the field listener: checked keeps only the password variation flag,
            // unchecked restores text class plus password variation.
            edtChangePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            edtChangePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
