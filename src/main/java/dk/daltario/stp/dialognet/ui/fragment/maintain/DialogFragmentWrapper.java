/*
 * Wraps a dialog built elsewhere in a DialogFragment. The dialog type travels in the arguments,
 * and a DialogCreator builds the dialog for that type. The creator is either set directly or taken
 * from an attaching Activity that implements it. Without a creator, the base DialogFragment dialog
 * is used.
 */
package dk.daltario.stp.dialognet.ui.fragment.maintain;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Default wrapper for DialogFragment
 */
public class DialogFragmentWrapper extends DialogFragment {
    private static final String TYPE_ARG = "dialog_type";

    private DialogCreator dialogCreator;
    private int dialogType;

    public static DialogFragmentWrapper newInstance(int dialogType) {
        Bundle args = new Bundle();
        args.putInt(TYPE_ARG, dialogType);
        DialogFragmentWrapper fragment = new DialogFragmentWrapper();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDialogCreator(DialogCreator dialogCreator) {
        this.dialogCreator = dialogCreator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogType = getArguments().getInt(TYPE_ARG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DialogCreator) {
            // An Activity that implements DialogCreator replaces any creator set before
            // attachment.
            this.dialogCreator = ((DialogCreator) activity);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the base dialog when no creator is available.
        return dialogCreator != null ? dialogCreator.createDialog(dialogType) : super.onCreateDialog(savedInstanceState);
    }

    public interface DialogCreator {
        Dialog createDialog(int dialogType);
    }
}
