/*
 * Offers a bottom sheet with three ways to add a program: pick from the handbook, make one
 * yourself, or import by code. The first two choices go straight to an optional listener. The
 * third opens a dialog that asks for a code and passes it to the listener. The activity passed to
 * newInstance serves as the context for the list adapter and the dialog builder.
 */
package com.torlaria.gymup.presentation.notebooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.torlaria.gymup.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

public class AddProgramBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Null on instances that the framework rebuilds, which onCreate dismisses.
     */
    private final Activity mAct;
    /**
     * Optional; every call to it is null-checked, so a sheet without a listener just closes.
     */
    private BottomSheetListener mBottomSheetListener;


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
     * Callers make instances through newInstance, which keeps the activity used for the list
     * adapter and the import dialog.
     */
    private AddProgramBottomSheetFragment(Activity act) {
        mAct = act;
    }

    public void setBottomSheetListener(BottomSheetListener bl) {
        mBottomSheetListener = bl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet rebuilt after a rotation or a process restore has no activity or listener.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_program_way, container, false);

        // The order of these labels must match the positions 0, 1 and 2 handled in the click
        // switch.
        String[] items = new String[]{
                getString(R.string.program_chooseFromReference_action),
                getString(R.string.program_makeYourself_action),
                getString(R.string.program_byCode_action)
        };

        ListView lvAction = view.findViewById(R.id.lvItems);
        lvAction.setOnItemClickListener((parent, view1, position, id) -> {
            switch (position) {
                case 0:
                    if (mBottomSheetListener != null) mBottomSheetListener.onChooseFromHandbook();
                    break;
                case 1:
                    if (mBottomSheetListener != null) mBottomSheetListener.onMakeYourself();
                    break;
                case 2:
                    // The import dialog is built on mAct, not on this sheet, so it stays open
                    // after the sheet is dismissed just below.
                    showImportFromServerDialog();
                    break;
            }

            // Every item closes the sheet, including position 2 after it opens its dialog.
            dismiss();
        });
        lvAction.setAdapter(new ArrayAdapter<>(mAct, android.R.layout.simple_list_item_1, items));

        return view;
    }

    private void showImportFromServerDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct);
        builder.setTitle(R.string.program_byCode_title);

        final View dialogView = View.inflate(getContext(), R.layout.dialog_code, null);
        final TextInputLayout til_code = dialogView.findViewById(R.id.til_code);
        final EditText et = dialogView.findViewById(R.id.et_code);
        et.requestFocus();
        builder.setView(dialogView);

        builder.setNegativeButton(R.string.action_cancel, null);
        // The null listener here is replaced in the show listener, so a click on OK does not close
        // the dialog by default and the input can be checked first.
        builder.setPositiveButton(R.string.action_ok, null);

        final AlertDialog dialog = builder.create();
        // The positive button exists only once the dialog is shown, so its click handler is
        // attached here.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {

                String code = et.getText().toString();
                // An empty code shows an error on the input layout, and the dialog stays open for
                // another try.
                if (code.equals("")) {
                    til_code.setError(mAct.getString(R.string.error_noValueInput));
                    return;
                }

                if (mBottomSheetListener != null) mBottomSheetListener.onImportByCode(et.getText().toString());
                dialog.dismiss();
            });
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // Keeps the keyboard up when the dialog opens, so the field focused above is ready for
            // typing.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }


    /**
     * Implemented by the host and set through setBottomSheetListener; each method matches one list
     * choice.
     */
    public interface BottomSheetListener {
        void onChooseFromHandbook();

        void onMakeYourself();

        void onImportByCode(String code);
    }
}
