/*
 * Lets a handler drop an issue or hand it to another handler in the same department. The spinner
 * holds a placeholder at position 0, then an admin entry with id 0, then handlers read from the
 * service, with the current user left out. A click needs network access, a chosen handler and a
 * non-empty reason. The reason is first saved as a "dropReason" comment; on success a Handler
 * message triggers the pick-or-drop call. That call sends "drop" with the user's own id when the
 * chosen id is 0, otherwise "reassign" with the chosen id. A success dialog returns a result and
 * finishes, and it is held until resume if the screen was paused.
 */
package com.talvotra.fixi_handler.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.helpers.TypeFaceProvider;
import com.talvotra.fixi_handler.models.ModelFixiHandler;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.table.TableJsonQueryCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityDropIssue extends BaseActivity
 */
public class ActivityDropIssue extends BaseActivity {

    private AuthService mAuthService                    = null;
    private EditText txtDropReason                      = null;
    private String assignedHandler                      = null;
    private String spnHandlerName                       = null;
    private Button btnReassign                          = null;
    private Spinner spnHandlerList                      = null;
    private CheckBox checkBoxShowReasonToCitizen        = null;
    private boolean activityInBackground                = false;
    private boolean isCommentVisibleToCitizen           = false;
    /**
     * The drop or reassign message that came back while the screen was away; shown on resume.
     */
    private String droppedDialogMessage                 = null;
    private List<ModelFixiHandler> listHandler          = null;
    private ModelFixiIssue modelFixiIssue               = null;
    private CustomAdapter adapter                       = null;
    /**
     * Id of the chosen handler; 0 means the admin entry and leads to a drop rather than a
     * reassign.
     */
    private int spnHandlerId;

    /**
     * Created in onCreate on the main thread, so its messages and the drop call they start run on
     * that thread.
     */
    private HandleClass handlerClass = null;

    /**
     * @param imcIssue model Fixi Issue
     * @return bundle data which to be passing to next activity
     */
    public static Bundle getBundle(ModelFixiIssue imcIssue) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_IMCISSUEUTILS", imcIssue);
        return bundle;
    }

    /**
     * Extracted bundle from intent
     */
    private void extractBundle() {
        // Expects the intent extras to hold a bundle under "bundle" that carries the issue;
        // without it the screen cannot start.
        modelFixiIssue = getIntent().getExtras().getBundle("bundle")
                .getParcelable("EXTRA_IMCISSUEUTILS");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_issue);

        // Keeps the keyboard hidden when the screen opens, even though the reason field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mAuthService = ((FixiApplication)getApplication()).getAuthService();
        initializeActionBar(getSupportActionBar());
        handlerClass = new HandleClass();
        extractBundle();
        init();
    }

    /**
     * Initialize Handler list from department
     */
    private void initializeHandlerList() {
        // listHandler and the spinner titles are offset by one: title 0 is the placeholder with no
        // model, so title position p maps to listHandler index p - 1.
        listHandler = new ArrayList<>();
        List<String> title = new ArrayList<>();
        title.add(getResources().getString(R.string.spinner_select_handler_default_text));

        ModelFixiHandler adminFixiHandler = new ModelFixiHandler();
        adminFixiHandler.setHandlerName(getResources().getString(R.string.spinner_select_handler_admin_name));
        // Admin gets id 0, which callWebServiceHandlerDropIssue treats as a plain drop.
        adminFixiHandler.setHandlerID(0);
        listHandler.add(adminFixiHandler);
        title.add(adminFixiHandler.getHandlerName());

        // Index 0 is passed as the hidden item, so the placeholder never shows in the dropdown
        // list.
        adapter = new CustomAdapter(this, android.R.layout.simple_list_item_1, title, 0);
        spnHandlerList.setAdapter(adapter);

        mAuthService.readHandlersFromDepartment(PreferenceHelper.getString("municipalityID"),
                PreferenceHelper.getString("departmentName"),
                new TableJsonQueryCallback() {
                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                        AzureApiResponseHelper.printApiResponse(null, jsonElement, serviceFilterResponse, e);
                        if (AzureApiResponseHelper.isResponseValid(ActivityDropIssue.this, serviceFilterResponse, e)) {
                            // A null or empty result adds no handlers; the list then keeps only
                            // the placeholder and admin.
                            if (!jsonElement.isJsonNull() && !TextUtils.isEmpty(jsonElement.toString())) {
                                final JsonArray jsonArray = jsonElement.getAsJsonArray();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    final JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                    final ModelFixiHandler modelFixiHandler = new ModelFixiHandler();
                                    // Each entry needs an integer "id" and a string "name" field.
                                    modelFixiHandler.setHandlerID(jsonObject.get("id").getAsInt());
                                    modelFixiHandler.setHandlerName(jsonObject.get("name").getAsString());
                                    // The current user is left out so an issue cannot be
                                    // reassigned to its own handler.
                                    if (jsonObject.get("id").getAsInt() != PreferenceHelper.getInteger("PREFERECE_USER_ID")) {
                                        listHandler.add(modelFixiHandler);
                                        title.add(modelFixiHandler.getHandlerName());
                                    }
                                }
                            }
                        }
                        // Runs even when the reply is invalid; the adapter was built on the title
                        // list, so names added above appear after this call.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityInBackground = false;
        // A message kept while paused is shown now; showIssueDroppedDialog clears it once the
        // dialog is shown.
        if (droppedDialogMessage != null) {
            showIssueDroppedDialog(droppedDialogMessage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityInBackground = true;
    }

    /**
     * Initialize views
     */
    private void init() {
        btnReassign = (Button) findViewById(R.id.btnReassign);
        txtDropReason = (EditText) findViewById(R.id.txtDropReason);
        spnHandlerList = (Spinner) findViewById(R.id.spnHandlerList);
        checkBoxShowReasonToCitizen = (CheckBox) findViewById(R.id.checkBoxShowReasonToCitizen);

        btnReassign.setOnClickListener(onClickListener);
        checkBoxShowReasonToCitizen.setOnCheckedChangeListener(onCheckChangedListener);
        spnHandlerList.setOnItemSelectedListener(onItemSelectedListener);

        TextView lblIssueTitle = (TextView) findViewById(R.id.lblIssueTitle);
        // Title reads "#" + id + "," + title, e.g. "#42,Broken light".
        lblIssueTitle.setText("#" + modelFixiIssue.getIssueId() + "," + modelFixiIssue.getTitle());
        initializeHandlerList();
    }

    /**
     * On Item Selected Listener for Spinner Selection
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String spinnerItem = null;

            // Positions run from 0 to listHandler.size(), so the last position would be past the
            // end. It is shifted back by one here. This name is used only for the non-empty check
            // that decides the styling.
            if (position == listHandler.size()) {
                spinnerItem = listHandler.get(position - 1).getHandlerName();
            } else {
                spinnerItem = listHandler.get(position).getHandlerName();
            }

            // Position 0 is the placeholder and leaves any earlier choice in place. For example,
            // position 1 picks listHandler[0], the admin with id 0, and position 2 picks the first
            // department handler.
            if (position != 0) {
                assignedHandler = listHandler.get(position - 1).getHandlerName();
                spnHandlerId = listHandler.get(position - 1).getHandlerID();
                spnHandlerName = listHandler.get(position - 1).getHandlerName();
            }

            if (!TextUtils.isEmpty(spinnerItem)) {
                final String fontName = getResources().getString(R.string.font_roboto_medium);

                // Child 0 is the view showing the selected item; it can be null before the spinner
                // is laid out, hence the check.
                final TextView txtSpinnerSelected = (TextView) parent.getChildAt(0);
                if (txtSpinnerSelected != null) {
                    txtSpinnerSelected.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.lblLocation_text_size));
                    txtSpinnerSelected.setTypeface(TypeFaceProvider.getTypeFace(ActivityDropIssue.this, fontName));
                    // Padding is three quarters of the common left padding, truncated to int; for
                    // example 16px gives 12px.
                    final int padding = (int) (getResources().getDimension(R.dimen.common_padding_left) * 0.75);
                    txtSpinnerSelected.setPadding(padding, 0, 0, 0);
                }
            }

            // Only ever enables the button, so once a handler has been chosen it stays enabled.
            checkValidationForHandlerButton();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Checked Changed Listener
     */
    CompoundButton.OnCheckedChangeListener onCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (buttonView.getId() == R.id.checkBoxShowReasonToCitizen) {
                // The flag is passed to addComment, deciding whether the citizen can see the
                // reason.
                isCommentVisibleToCitizen = isChecked;
                if (isCommentVisibleToCitizen) {
                    // The alert only appears when the box is ticked; its OK button just closes it,
                    // and unticking needs no confirmation.
                    showConfirmShareAlert();
                }

            }
        }
    };

    /**
     * On click Listener
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnReassign:
                    if(NetworkHelper.isOnline(ActivityDropIssue.this)) {
                        // assignedHandler is set only when a real spinner entry is picked, so it
                        // stands in as the check that a handler was chosen.
                        if (!TextUtils.isEmpty(assignedHandler)) {
                            if (!TextUtils.isEmpty(txtDropReason.getText().toString().trim())) {
                                // The HUD stays up through both calls: it is stopped on a failed
                                // comment or when the drop or reassign call returns.
                                startProgressbarHUD(ActivityDropIssue.this, "", true);
                                callWebServiceHandlerDropReason(txtDropReason.getText().toString().trim());
                            } else {
                                CroutonUtils.showCroutonMessage(ActivityDropIssue.this, getResources().getString(R.string.crouton_text_provide_drop_reason), 0);
                                txtDropReason.requestFocus();
                            }
                        } else {
                            CroutonUtils.showCroutonMessage(ActivityDropIssue.this, getResources().getString(R.string.handler_not_selected_text), 0);
                        }
                    } else {
                        NetworkHelper.noNetworkToast(ActivityDropIssue.this);
                    }
                    break;
            }
        }
    };

    /**
     * Validate Button to reassign or drop issue
     */
    private void checkValidationForHandlerButton() {
        if (!TextUtils.isEmpty(assignedHandler)) {
            btnReassign.setEnabled(true);
        }
    }

    /**
     * Dialog for confirm on marking comment visible to citizen or not
     */
    private void showConfirmShareAlert() {
        // Skips the dialog if the activity is already finishing, so no dialog is attached to a
        // closing window.
        if (!isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDropIssue.this);
            builder.setMessage(getResources().getString(R.string.lbl_sure_share_reason))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                @SuppressWarnings("UnusedParameters") final DialogInterface dialogSure,
                                @SuppressWarnings("UnusedParameters") final int idSure) {
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Web service to save comment of handler's reason for drop issue
     * @param msg saved message in database for drop reason
     */
    private void callWebServiceHandlerDropReason(String msg) {
        // The drop or reassign is not sent here; it is started through handlerClass only after
        // this comment is accepted. If the comment fails, the progress HUD started in the click
        // handler is stopped here, so the handler can try again.
        mAuthService.addComment(modelFixiIssue.getIssueId(), msg, "", "dropReason",
                isCommentVisibleToCitizen,
                new TableJsonOperationCallback() {
            @Override
            public void onCompleted(JsonObject jsonObject, Exception e, ServiceFilterResponse serviceFilterResponse) {
                AzureApiResponseHelper.printApiResponse(jsonObject, null, serviceFilterResponse, e);
                if (AzureApiResponseHelper.isResponseValid(ActivityDropIssue.this, serviceFilterResponse, e)) {
                    // Posting to handlerClass lets the drop or reassign call start from a
                    // main-thread message rather than from inside this callback.
                    handlerClass.sendEmptyMessage(handlerClass.DROP_REASON_UPDATED);
                } else {
                    stopProgressBarHUD(ActivityDropIssue.this);
                }
            }
        });
    }

    /**
     * Web Service to drop or reassign issue to handler
     */
    private void callWebServiceHandlerDropIssue() {
        // Defaults to dropping the issue under the current user's id; any non-zero spinner id
        // turns it into a reassign to that handler.
        String Operation = "drop";
        String handlerID = String.valueOf(PreferenceHelper.getInteger("PREFERECE_USER_ID"));
        String dropDialogMessage = getResources().getString(R.string.dialog_drop_issue_message);

        if (spnHandlerId != 0) {
            Operation = "reassign";
            handlerID = String.valueOf(spnHandlerId);
            // The reassign message ends with the chosen handler's name, e.g. "<message> Alex".
            dropDialogMessage = getResources().getString(R.string.dialog_reassign_issue_message) + " " + spnHandlerName;
        }

        // Copied into a final local so the callback below can use it.
        final String finalDropDialogMessage = dropDialogMessage;
        mAuthService.handlerPickOrDropIssue(modelFixiIssue.getIssueId(), handlerID,
                Operation,
                new ApiJsonOperationCallback() {
                    @Override
                    public void onCompleted(com.google.gson.JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                        AzureApiResponseHelper.printApiResponse(null, jsonElement, serviceFilterResponse, e);
                        // Stopped before checking the reply, so the HUD closes on success and on
                        // failure.
                        stopProgressBarHUD(ActivityDropIssue.this);
                        if (AzureApiResponseHelper.isResponseValid(ActivityDropIssue.this, serviceFilterResponse, e)) {
                            final JsonObject jsonObject = jsonElement.getAsJsonObject();
                            // A valid HTTP reply can still report failure; "Status" false shows
                            // the server's "ErrorMessage" and leaves the screen open.
                            if(jsonObject.get("Status").getAsBoolean()) {
                                showIssueDroppedDialog(finalDropDialogMessage);
                            } else {
                                CroutonUtils.showCroutonMessage(ActivityDropIssue.this, jsonObject.get("ErrorMessage").getAsString(), 1);
                            }
                        }
                    }
                });
    }

    /**
     * Show issue drop message dialog after issue has dropped or reassign to another handler
     * @param message message to show either drop or reassigned
     */
    private void showIssueDroppedDialog(String message) {
        // Keeps the message only when paused, and clears it otherwise so onResume does not show
        // the dialog a second time.
        droppedDialogMessage = activityInBackground ? message : null;
        if (!activityInBackground) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDropIssue.this);
            // Not cancelable, so the OK button, which returns a result and finishes, is the only
            // way to close it.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            setResultForPreviousActivity();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Set result for previous activity and finish
     */
    private void setResultForPreviousActivity() {
        Intent intent = new Intent();
        // Returns result code 2560 with an empty intent to the activity that started this one.
        setResult(2560, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_drop_issue, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * CustomAdapter for spinner to hide select handler item
     */
    public class CustomAdapter extends ArrayAdapter<String> {

        /**
         * Dropdown position rendered as an invisible, zero-size view.
         */
        private int hidingItemIndex;

        /**
         * @param context context
         * @param textViewResourceId layout resource used for each spinner item
         * @param objects object list which is shown in spinner
         * @param hidingItemIndex hiding index value
         */
        public CustomAdapter(Context context, int textViewResourceId, List<String> objects, int hidingItemIndex) {
            super(context, textViewResourceId, objects);
            this.hidingItemIndex = hidingItemIndex;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v;

            // The hidden row is a fresh TextView set to GONE, so it takes no space in the
            // dropdown.
            if (position == hidingItemIndex) {
                TextView tv = new TextView(getContext());
                tv.setVisibility(View.GONE);
                v = tv;
            }
            else {
                // Passing null instead of convertView makes the superclass build a new row, so the
                // hidden TextView is never reused for a visible item.
                v = super.getDropDownView(position, null, parent);
            }

            return v;
        }
    }


    /**
     * Handler that calls the drop issue web service once the drop reason is saved
     */
    private class HandleClass extends Handler {
        /**
         * Message code that starts the drop or reassign call once the reason comment is saved.
         */
        final int DROP_REASON_UPDATED = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DROP_REASON_UPDATED:
                    // Called only after the drop reason comment has been accepted by the service.
                    callWebServiceHandlerDropIssue();
                    break;
            }
        }
    }
}
