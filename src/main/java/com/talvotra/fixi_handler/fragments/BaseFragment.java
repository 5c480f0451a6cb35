/*
 * Shared base for fragments: it resolves string resource ids by name, shows and hides a progress
 * HUD kept in ProgressHUD's static dialog, and finds the activity that hosts the fragment, going
 * through the parent fragment when the fragment is nested. Cancelling a HUD that was started with
 * isCancelable true dismisses it and sends a back press to that activity, so cancelling also
 * leaves the screen.
 */
package com.talvotra.fixi_handler.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talvotra.fixi_handler.customviews.ProgressHUD;
import com.talvotra.fixi_handler.webservicehelper.AuthService;

public abstract class BaseFragment extends Fragment{

    AuthService mAuthService;

    /**
     * Only the first array element is used as the name. The result is 0 when the app package has
     * no string resource with that name.
     */
    protected int getResourcebyName(String[] stringMessage) {
        int message = getActivity().getResources().getIdentifier(stringMessage[0], "string", getActivity().getPackageName());
        return message;
    }

    /**
     * The context argument is not used. Because the dialog is a single static field, this
     * dismisses whichever HUD is showing, no matter which caller started it.
     */
    protected void stopProgressBarHUD(Context context) {
        if (ProgressHUD.dialog != null) {
            ProgressHUD.dialog.dismiss();
        }

    }

    DialogInterface.OnCancelListener onCancelListener=new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopProgressBarHUD(getParentActivity());
            getParentActivity().onBackPressed();

        }
    };
    /**
     * The same onCancelListener is passed every time, so a cancel always goes through its
     * dismiss-then-back-press path.
     */
    protected void startProgressbarHUD(Context context, String str, boolean isCancelable) {
        ProgressHUD.show(context, str, true, isCancelable, onCancelListener);
    }


    protected FragmentActivity getParentActivity() {
        return getParentFragment() != null ? getParentFragment().getActivity() : getActivity();
    }

    /**
     * The fragment's own manager is used when there is one, and the child manager is used
     * otherwise.
     */
    protected void removeFragment(String fragmentTAG) {
        FragmentManager fragmentManager;
        if (getFragmentManager() != null) {
            fragmentManager = getFragmentManager();
        } else {
            fragmentManager = getChildFragmentManager();
        }

        if (fragmentManager != null) {
            Fragment frag = fragmentManager.findFragmentByTag(fragmentTAG);
            if (frag != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(frag);
            }

        }
    }
}
