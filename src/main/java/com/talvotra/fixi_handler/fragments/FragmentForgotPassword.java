/*
 * Screen where a user enters an email address to request a password reset link. The Continue
 * button is enabled only while the trimmed email is nonempty, and a click then checks the format
 * and the network before calling the auth service. The service reply is parsed for a boolean
 * "status". When it is true the activity is told through ICallBackFragmentForgotPassword with
 * FLAG_FORGOT_PASSWORD_URL_SENT; otherwise a message is shown and the user stays on the screen.
 */
package com.talvotra.fixi_handler.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.ToastUtils;
import com.talvotra.fixi_handler.helpers.ValidationHelper;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

import java.util.Locale;

public class FragmentForgotPassword extends BaseFragment {

    /**
     * TAG to identify fragment in logs
     */
    public static final String TAG = FragmentForgotPassword.class.getSimpleName();

    /**
     * Result codes sent to the host activity; only the "URL sent" value (0) is sent from this
     * class.
     */
    public static final int FLAG_FORGOT_PASSWORD_URL_SENT = 0, FLAG_FORGOT_PASSWORD_CANCEL = 1;

    /**
     * Set in onAttach; the host activity must implement the interface or the cast there throws.
     */
    private ICallBackFragmentForgotPassword iCallbackForgotPassword = null;

    /**
     * Taken from the application object when the view is created, before any click can call the
     * API.
     */
    private AuthService mAuthService;

    private EditText txtEmail;
    private Button btnContinue;

    /**
     * Android recreates fragments through a public no-argument constructor, so arguments must go
     * through newInstance rather than constructor parameters.
     */
    public FragmentForgotPassword() {

    }

    public static FragmentForgotPassword newInstance(Bundle bundle){
        FragmentForgotPassword fragmentForgotPassword = new FragmentForgotPassword();
        fragmentForgotPassword.setArguments(bundle);
        return fragmentForgotPassword;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        iCallbackForgotPassword = (ICallBackFragmentForgotPassword) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FixiApplication fixiApplication = (FixiApplication) getParentActivity().getApplication();
        mAuthService = fixiApplication.getAuthService();
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views and listeners are bound here because the layout exists only after onCreateView
        // returns.
        txtEmail=(EditText) view.findViewById(R.id.edtForgotPasswordEmail);
        btnContinue=(Button) view.findViewById(R.id.btnForgotPasswordContinue);
        txtEmail.addTextChangedListener(textWatcher);
        btnContinue.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.btnForgotPasswordContinue:
                    // Checks run in order: empty input, then email format, then connectivity, so
                    // the API is called only for a well-formed address while online.
                    String str = txtEmail.getText().toString().trim();
                    if (!TextUtils.isEmpty(str)) {
                        if (ValidationHelper.validateEmail(str)) {
                            if (NetworkHelper.isOnline(getParentActivity())) {
                                callForgotPasswordApi();
                            } else {
                                NetworkHelper.noNetworkToast(getParentActivity());
                            }
                        } else {
                            txtEmail.setError(getResources().getText(R.string.error_invalid_email));
                        }
                    } else
                        txtEmail.setError(getResources().getText(R.string.error_enter_valid_email));
                    break;
            }
        }
    };

    private TextWatcher textWatcher =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed text is used, so an email field holding only spaces keeps Continue disabled.
            if(!TextUtils.isEmpty(txtEmail.getText().toString().trim())){
                btnContinue.setEnabled(true);
            }else{
                btnContinue.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    /**
     * method to send the forgot password  link to the user through email
     */
    private void callForgotPasswordApi() {
        // The progress HUD stays up until the callback stops it, whatever the reply.
        startProgressbarHUD(getParentActivity(), "", true);
        String email = txtEmail.getText().toString().trim();
        // Sends the trimmed email, the value 1, and the device's language code (for example "en").
        mAuthService.forgotPasswordSendEmail(email, 1, Locale.getDefault().getLanguage(),
                new ApiJsonOperationCallback() {
                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                        AzureApiResponseHelper.printApiResponse(null, jsonElement, serviceFilterResponse, e);
                        // The HUD is stopped before the reply is checked, so it also closes on
                        // errors and unexpected replies.
                        stopProgressBarHUD(getParentActivity());
                        // Replies this helper rejects are ignored here and get no message from
                        // this method.
                        if(AzureApiResponseHelper.isResponseValid(getParentActivity(), serviceFilterResponse, e)){
                            if (jsonElement != null && !jsonElement.isJsonNull()) {
                                JsonObject jsonObject = jsonElement.getAsJsonObject();
                                // A missing "status" is shown the same way as false: the
                                // not-registered message.
                                if (!jsonObject.isJsonNull() && jsonObject.has("status")) {
                                    boolean status = jsonObject.get("status").getAsBoolean();
                                    if (status) {
                                        String strTitle = getParentActivity().getResources().getString(R.string.toast_forgot_password_link_sent);
                                        ToastUtils.showToast(strTitle);
                                        // Tells the activity the link was sent; what happens next
                                        // is up to the activity.
                                        iCallbackForgotPassword.callBackFragForgotPassword(FLAG_FORGOT_PASSWORD_URL_SENT);

                                    } else {
                                        String strMsgTooltip = getParentActivity().getResources().getString(R.string.crouton_alert_not_registerd_user);
                                        CroutonUtils.showCroutonMessage(getParentActivity(), strMsgTooltip, 1);
                                    }
                                } else {
                                    String strMsgTooltip = getParentActivity().getResources().getString(R.string.crouton_alert_not_registerd_user);
                                    CroutonUtils.showCroutonMessage(getParentActivity(), strMsgTooltip, 1);
                                }
                            } else {
                                // A null or JSON-null body is reported as the server not
                                // responding.
                                String strMsgTooltip = getParentActivity().getResources().getString(R.string.crouton_server_not_responding);
                                CroutonUtils.showCroutonMessage(getParentActivity(), strMsgTooltip, 1);
                            }
                        }
                    }
                });
    }


    /**
     * <h2>Description</h2>
     * This interface is used to report the result of the forgot password fragment to the activity
     *
     */
    public interface ICallBackFragmentForgotPassword {
        /**
         * Receives FLAG_FORGOT_PASSWORD_URL_SENT (0) after a successful request.
         */
        public void callBackFragForgotPassword(int flag);
    }
}
