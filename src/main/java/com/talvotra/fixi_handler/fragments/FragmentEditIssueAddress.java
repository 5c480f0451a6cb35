/*
 * Edits an issue address: newInstance puts five strings into the arguments, onCreate copies them
 * into fields, and initializeView fills the inputs and labels from those fields. Each edit to the
 * line, zip or city input re-reads all three inputs and rebuilds the long address from line, city,
 * state and zip. The options menu item checks that line, zip and city are non-empty, then hands
 * all five values to the host through EditIssueAddressCallback. The host must implement that
 * interface, because onAttach casts to it.
 */
package com.talvotra.fixi_handler.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.webservicehelper.AuthService;

public class FragmentEditIssueAddress extends BaseFragment {
    public static final String EXTRA_SHORT_ADDRESS_LINE = "extra_short_address_line";
    public static final String EXTRA_LONG_ADDRESS_LINE = "extra_long_address_line";
    public static final String EXTRA_ADDRESS_ZIP = "extra_address_zip";
    public static final String EXTRA_ADDRESS_CITY = "extra_address_city";
    public static final String EXTRA_ADDRESS_STATE = "extra_address_state";

    public static String TAG = "FRAGMENT_EDIT_ISSUE_ADDRESS";

    AuthService mAuthService;
    private EditText txtShortAddressLine, txtAddressZip, txtAddressCity;
    private TextView lblLongAddress, lblAddressState;

    /**
     * These hold the argument values until the first edit, then the trimmed input text.
     * addressState is only ever set from the arguments.
     */
    String shortaddressLine, longAddressLine, addressZip, addressCity, addressState;
    private ImageView imvDeleteAddressLine, imvDeleteAddressZip, imvDeleteAddressCity;
    private EditIssueAddressCallback editAddressCallback;

    /**
     * Takes the long line first and the short line second, while the callback reports the short
     * line first.
     */
    public static FragmentEditIssueAddress newInstance(String longaddressLine, String shortaddressLine,
                                                       String addressZip, String addressCity, String addressState) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SHORT_ADDRESS_LINE, shortaddressLine);
        bundle.putString(EXTRA_LONG_ADDRESS_LINE, longaddressLine);
        bundle.putString(EXTRA_ADDRESS_ZIP, addressZip);
        bundle.putString(EXTRA_ADDRESS_CITY, addressCity);
        bundle.putString(EXTRA_ADDRESS_STATE, addressState);
        FragmentEditIssueAddress fragmentEditIssueAddress = new FragmentEditIssueAddress();
        fragmentEditIssueAddress.setArguments(bundle);

        return fragmentEditIssueAddress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives clicks on this fragment's menu item.
        setHasOptionsMenu(true);
        // Reads the arguments unchecked, so the fragment must be created through newInstance or
        // given the same keys.
        getFromBundle();
    }

    private void getFromBundle() {
        Bundle bundle = getArguments();
        shortaddressLine = bundle.getString(EXTRA_SHORT_ADDRESS_LINE);
        addressZip = bundle.getString(EXTRA_ADDRESS_ZIP);
        addressCity = bundle.getString(EXTRA_ADDRESS_CITY);
        addressState = bundle.getString(EXTRA_ADDRESS_STATE);
        longAddressLine = bundle.getString(EXTRA_LONG_ADDRESS_LINE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAuthService = ((FixiApplication) getParentActivity().getApplication()).getAuthService();
        View view = inflater.inflate(R.layout.fragment_edit_issue_address, container, false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement EditIssueAddressCallback, otherwise this cast throws
        // ClassCastException.
        editAddressCallback = (EditIssueAddressCallback) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fields are checked in the order line, zip, city. The first empty one shows the same error
     * message and marks its input focusable. The callback runs only when all three are non-empty:
     * typing only spaces into the city empties addressCity through the trim, so that field fails.
     * This item returns true; other items are left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_edit_issue_addr:
                // Hides the soft keyboard so the message or the host's next step is not covered.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (TextUtils.isEmpty(shortaddressLine)) {
                    CroutonUtils.showCroutonMessage(getParentActivity(), getResources().getString(R.string
                            .error_text_enter_issue_address), 1);
                    txtShortAddressLine.setFocusable(true);
                } else if (TextUtils.isEmpty(addressZip)) {
                    CroutonUtils.showCroutonMessage(getParentActivity(), getResources().getString(R.string
                            .error_text_enter_issue_address), 1);
                    txtAddressZip.setFocusable(true);
                } else if (TextUtils.isEmpty(addressCity)) {
                    CroutonUtils.showCroutonMessage(getParentActivity(), getResources().getString(R.string
                            .error_text_enter_issue_address), 1);
                    txtAddressCity.setFocusable(true);
                } else {
                    editAddressCallback.setUpdatedIssueAddress(shortaddressLine, longAddressLine, addressZip,
                            addressCity, addressState);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void initializeView(View view) {
        txtShortAddressLine = (EditText) view.findViewById(R.id.txtAddressLine);
        txtAddressZip = (EditText) view.findViewById(R.id.txtAddressZip);
        txtAddressCity = (EditText) view.findViewById(R.id.txtAddressCity);
        lblAddressState = (TextView) view.findViewById(R.id.lblAddressState);
        lblLongAddress = (TextView) view.findViewById(R.id.lblLongAddr);
        // With no state, both the state value and its hint are hidden. The state cannot be edited
        // here.
        if (!TextUtils.isEmpty(addressState)) {
            lblAddressState.setText(addressState);
        } else {
            lblAddressState.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.lblHintState)).setVisibility(View.GONE);
        }
        imvDeleteAddressLine = (ImageView) view.findViewById(R.id.imvDeleteAddressLine);
        imvDeleteAddressZip = (ImageView) view.findViewById(R.id.imvDeleteAddressZip);
        imvDeleteAddressCity = (ImageView) view.findViewById(R.id.imvDeleteAddressCity);

        // An empty short line falls back to the long address, so the line input is not blank on
        // open and the line that is saved is the one shown.
        if (!TextUtils.isEmpty(shortaddressLine)) {
            txtShortAddressLine.setText(shortaddressLine);
        } else {
            shortaddressLine = longAddressLine;
            txtShortAddressLine.setText(longAddressLine);
        }

        if (!TextUtils.isEmpty(addressZip))
            txtAddressZip.setText(addressZip);
        if (!TextUtils.isEmpty(addressCity))
            txtAddressCity.setText(addressCity);
        if (!TextUtils.isEmpty(longAddressLine))
            lblLongAddress.setText(longAddressLine);

        // The watchers are attached only after the initial setText calls. Filling the inputs
        // therefore leaves the long address from the arguments untouched until the user edits.
        txtShortAddressLine.setOnFocusChangeListener(focusChangeListener);
        txtAddressZip.setOnFocusChangeListener(focusChangeListener);
        txtAddressCity.setOnFocusChangeListener(focusChangeListener);


        txtShortAddressLine.addTextChangedListener(textWatcher);
        txtAddressZip.addTextChangedListener(textWatcher);
        txtAddressCity.addTextChangedListener(textWatcher);
        imvDeleteAddressLine.setOnClickListener(clickListener);
        imvDeleteAddressZip.setOnClickListener(clickListener);
        imvDeleteAddressCity.setOnClickListener(clickListener);

    }

    /**
     * Only afterTextChanged does work, so the long address is rebuilt once per completed change.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            changeTextInLongAddress();
        }
    };

    /**
     * Each delete icon focuses its input before clearing it. The clear fires the watcher, so the
     * long address is rebuilt with that part empty.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imvDeleteAddressLine:
                    txtShortAddressLine.requestFocus();
                    txtShortAddressLine.setText("");
                    break;
                case R.id.imvDeleteAddressZip:
                    txtAddressZip.requestFocus();
                    txtAddressZip.setText("");
                    break;
                case R.id.imvDeleteAddressCity:
                    txtAddressCity.requestFocus();
                    txtAddressCity.setText("");
                    break;
            }
        }
    };

    /**
     * The delete icon of the focused input turns green and the icon of an input losing focus turns
     * gray.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.txtAddressLine:
                    if (hasFocus)
                        imvDeleteAddressLine.setImageDrawable(getResources().getDrawable(R.drawable
                                .ic_ac_profile_delete_green));
                    else
                        imvDeleteAddressLine.setImageDrawable(getResources().getDrawable(R.drawable
                                .ic_ac_profile_delete_gray));
                    break;
                case R.id.txtAddressZip:
                    if (hasFocus)
                        imvDeleteAddressZip.setImageDrawable(getResources().getDrawable(R.drawable
                                .ic_ac_profile_delete_green));
                    else
                        imvDeleteAddressZip.setImageDrawable(getResources().getDrawable(R.drawable
                                .ic_ac_profile_delete_gray));
                    break;
                case R.id.txtAddressCity:
                    if (hasFocus)
                        imvDeleteAddressCity.setImageDrawable(getResources().getDrawable(R.drawable
                                .ic_ac_profile_delete_green));
                    else
                        imvDeleteAddressCity.setImageDrawable(getResources().getDrawable(R.drawable
                                .ic_ac_profile_delete_gray));
                    break;
            }
        }
    };

    private void changeTextInLongAddress() {
        // Stores the trimmed input values back into the fields, which onOptionsItemSelected
        // validates and passes on. The long address is joined as line, city, state (if any), zip. For
        // example, "Street 1", "City", "State" and "1234" give "Street 1, City, State, 1234".
        shortaddressLine = txtShortAddressLine.getText().toString().trim();
        addressZip = txtAddressZip.getText().toString().trim();
        addressCity = txtAddressCity.getText().toString().trim();

        String strLongAddr = shortaddressLine + ", " + addressCity
                + (TextUtils.isEmpty(addressState) ? "" : ", " + addressState) + ", " + addressZip;
        lblLongAddress.setText(strLongAddr);
        longAddressLine = strLongAddr;
    }

    /**
     * Implemented by the host activity; receives the short line, long line, zip, city and state
     * once validation passes.
     */
    public interface EditIssueAddressCallback {
        void setUpdatedIssueAddress(String shortaddressLine, String longAddressLine,
                                                   String addressZip, String addressCity, String addressState);
    }
}
