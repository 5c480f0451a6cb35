/*
 * A DialogFragment whose options are all held by its Builder. build creates the fragment, attaches
 * the Builder and shows it. When the framework later asks for the dialog, onCreateDialog reads
 * those options, inflates the layout and hands the view and dialog to the listener.
 */
package com.talvotra.fixi_handler.customviews;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

/**
 * Dialog showing a layout; the listener fills and wires the inflated view through getView.
 */
public class IMCDialog extends DialogFragment {

    public interface ViewDialogListener {
        void getView(int identifier, View view, Dialog dialog);
    }

    /**
     * Set only by Builder.build before show; onCreateDialog reads every option from it.
     */
    private Builder builder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        if (builder.titleBar) {
            dialog.setTitle(builder.title);
        } else {
            // Android requires window features to be requested before content is added, which is
            // why this comes before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = getActivity().getLayoutInflater().inflate(builder.layout, null);
        dialog.setContentView(view);
        // Cancelability is set on the fragment, so DialogFragment applies it to the dialog it
        // shows.
        setCancelable(builder.cancelable);
        // The listener runs after setContentView, so the views it finds in view already belong to
        // the dialog; identifier lets one listener tell several dialogs apart.
        builder.listener.getView(builder.identifier, view, dialog);
        return dialog;
    }

    public static class Builder {
        private final int layout;
        private final ViewDialogListener listener;
        private final int identifier;
        /**
         * Defaults are a title bar and cancelable; with the title bar on and no title set,
         * setTitle receives null.
         */
        private boolean titleBar = true;
        private boolean cancelable = true;
        private String title;

        public Builder(int layout, ViewDialogListener listener, int identifier) {
            this.layout = layout;
            this.listener = listener;
            this.identifier = identifier;
        }

        public Builder setDialogTitleBar(boolean titleBar) {
            this.titleBar = titleBar;
            return this;
        }

        public Builder setIsCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDialogTitle(String title) {
            this.title = title;
            return this;
        }

        public void build(FragmentManager manager, String tag) {
            IMCDialog dialog = new IMCDialog();
            dialog.builder = this;
            dialog.show(manager, tag);
        }
    }
}
