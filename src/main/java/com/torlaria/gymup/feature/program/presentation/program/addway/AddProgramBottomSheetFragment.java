/*
 * Shows a bottom sheet that offers three ways to add a program, and passes the choice to a
 * BottomSheetListener that the host sets. Picking the first or second row calls the listener at
 * once. The third row opens a code dialog, and its OK button reports the typed code only when the
 * field is not empty. The sheet dismisses itself after any row click. The code dialog is built on
 * the stored activity rather than on the sheet, so it stays on screen after the sheet closes. A
 * sheet restored from saved state dismisses at once, because its activity and listener are not
 * kept.
 */
package com.torlaria.gymup.feature.program.presentation.program.addway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.torlaria.gymup.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

public class AddProgramBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Set only through newInstance; it is null when the framework recreates the fragment through
     * the public constructor.
     */
    private final Activity mAct;
    private BottomSheetListener mBottomSheetListener;

    /**
     * The activity is passed directly rather than through arguments, so it does not survive
     * recreation. Call setBottomSheetListener on the result; without a listener, the first two
     * rows and the code dialog's OK button only close their windows.
     */
    public static AddProgramBottomSheetFragment newInstance(Activity act) {
        return new AddProgramBottomSheetFragment(act);
    }

    /**
     * The framework rebuilds the sheet through this constructor, without the activity and
     * listener, so a rebuilt sheet closes itself in onCreate.
     */
    public AddProgramBottomSheetFragment() {
        this(null);
    }

    /**
     * Callers create this through newInstance. The activity is kept for the adapter and the code
     * dialog.
     */
    private AddProgramBottomSheetFragment(Activity act) {
        this.mAct = act;
    }

    public void setBottomSheetListener(BottomSheetListener bottomSheetListener) {
        this.mBottomSheetListener = bottomSheetListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet rebuilt after a rotation or a process restore has no activity or listener.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_add_program_way, container, false);
        // The order matters: the position switch below maps index 0 to the handbook choice, index
        // 1 to making one yourself and index 2 to the code dialog.
        String[] items = new String[3];
        items[0] = getString(R.string.program_chooseFromReference_action);
        items[1] = getString(R.string.program_makeYourself_action);
        items[2] = getString(R.string.program_byCode_action);

        ListView lvItems = root.findViewById(R.id.lvItems);
        lvItems.setOnItemClickListener((adapterView, view, position, id) -> {
            switch (position) {
                case 0:
                    if (mBottomSheetListener != null) mBottomSheetListener.onChooseFromHandbook();
                    break;
                case 1:
                    if (mBottomSheetListener != null) mBottomSheetListener.onMakeYourself();
                    break;
                case 2:
                    showImportFromServerDialog();
                    break;
            }
            // Runs after every branch, including position 2, so the sheet closes while the code
            // dialog it has just opened stays up.
            dismiss();
        });
        lvItems.setAdapter(
                new ArrayAdapter<>(mAct, android.R.layout.simple_list_item_1, items));
        return root;
    }

    /**
     * A dialog with code input field for importing a program from the server.
     */
    private void showImportFromServerDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct);
        builder.setTitle(R.string.program_byCode_title);

        // No parent is passed because the dialog attaches the view itself through setView.
        @SuppressLint("InflateParams") View root = View.inflate(getContext(), R.layout.dialog_code, null);
        TextInputLayout til_code = root.findViewById(R.id.til_code);
        EditText et_code = root.findViewById(R.id.et_code);
        et_code.requestFocus();
        builder.setView(root);

        builder.setNegativeButton(R.string.action_cancel, null);
        // Both buttons get no listener here. The positive button is rewired in the show listener,
        // so a click with an empty field shows an error instead of closing the dialog.
        builder.setPositiveButton(R.string.action_ok, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            // The dialog's buttons exist only once it is shown, which is why they are wired up
            // inside the OnShowListener.
            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn.setOnClickListener(view -> {
                // For example, an empty field sets an error on the TextInputLayout and leaves the
                // dialog open. Any other text, even only spaces, goes to the listener unchanged.
                if (et_code.getText().toString().equals("")) {
                    til_code.setError(mAct.getString(R.string.error_noValueInput));
                } else {
                    if (mBottomSheetListener != null)
                        mBottomSheetListener.onImportByCode(et_code.getText().toString());
                    dialog.dismiss();
                }
            });
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // Asks for the keyboard when the dialog window appears, together with the requestFocus
            // call on the field above.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        dialog.show();
    }

    /**
     * Implemented by the host. Each method matches one way of adding a program, and onImportByCode
     * receives the raw text typed in the dialog.
     */
    public interface BottomSheetListener {
        void onChooseFromHandbook();

        void onMakeYourself();

        void onImportByCode(String code);
    }

}
