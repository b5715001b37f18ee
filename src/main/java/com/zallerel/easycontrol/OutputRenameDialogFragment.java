/*
 * Builds a dialog that edits one output's ON and OFF button labels, its toggle mode and its toggle
 * button colour. newInstance puts the output id in the arguments, and onCreateDialog reloads the
 * output by that id and fills the views from it. Changes reach the output only in the OK handler,
 * which writes every field back, saves, and then calls the parent fragment through
 * OnOutputRenamedListener. The parent fragment must implement that interface, because the handler
 * casts getParentFragment() to it. Turning on toggle mode hides the OFF label field and enables
 * the colour spinner.
 */
package com.zallerel.easycontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.zallerel.easycontrol.adapters.OutputListAdapter;
import com.zallerel.easycontrol.data.Output;

public class OutputRenameDialogFragment extends DialogFragment {

    public interface OnOutputRenamedListener {
        public void onOutputRenamed();
    }

    private Output output;

    /**
     * The id goes in the arguments bundle instead of a field, so a recreated fragment can still
     * read it; a null id fails here when putLong unboxes it.
     */
    static OutputRenameDialogFragment newInstance(Long id) {
        OutputRenameDialogFragment outputRenameDialogFragment = new OutputRenameDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        outputRenameDialogFragment.setArguments(bundle);
        return outputRenameDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getLong returns 0 when the key is absent, so every instance must come from newInstance.
        Long id = this.getArguments().getLong("id");
        output = Output.findById(Output.class, id);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_output, null);
        final TextInputLayout btnOnLayout = (TextInputLayout) view.findViewById(R.id.input_btnONText);
        final TextInputLayout btnOffLayout = (TextInputLayout) view.findViewById(R.id.input_btnOFFText);
        final CheckBox toggleModeBox = (CheckBox) view.findViewById(R.id.cb_toggle_mode);
        final Spinner colorSpinner = (Spinner) view.findViewById(R.id.sp_toggle_color);

        // The fields show whatever OutputListAdapter computes for the output's labels, so the user
        // edits the text as the list displays it.
        btnOnLayout.getEditText().setText(OutputListAdapter.getOnText(getContext(), output));
        btnOffLayout.getEditText().setText(OutputListAdapter.getOffText(getContext(), output));
        toggleModeBox.setChecked(output.getToggleMode());
        // The initial visibility and enabled state follow the same rule as the checkbox listener
        // below, so the dialog opens in the same state a click would produce.
        btnOffLayout.setVisibility(toggleModeBox.isChecked() ? View.GONE : View.VISIBLE);
        // The stored colour is used as a spinner position, and the OK handler saves the selected
        // position, so both sides must keep the same item order.
        colorSpinner.setSelection(output.getToggleButtonColor());
        colorSpinner.setEnabled(toggleModeBox.isChecked());

        // The listener re-applies the toggle rule on each change: checked gives a hidden OFF field
        // and an enabled spinner, unchecked gives the reverse.
        toggleModeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnOffLayout.setVisibility(toggleModeBox.isChecked() ? View.GONE : View.VISIBLE);
                colorSpinner.setEnabled(toggleModeBox.isChecked());
            }
        });

        // The dialog title is formatted with the output's number.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);
        dialogBuilder.
                setTitle(getContext().getString(R.string.title_rename_buttons, output.getNumber())).
                setView(view).
                setPositiveButton(getContext().getString(R.string.button_text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Both labels are read even in toggle mode, so a hidden OFF field
                                // still saves its current text.
                                final String btnONText = btnOnLayout.getEditText().getText().toString();
                                final String btnOFFText = btnOffLayout.getEditText().getText().toString();
                                output.setButtonONText(btnONText);
                                output.setButtonOFFText(btnOFFText);
                                output.setToggleMode(toggleModeBox.isChecked());
                                // The colour is saved even when toggle mode is off and the spinner
                                // is disabled.
                                output.setToggleButtonColor(colorSpinner.getSelectedItemPosition());
                                output.save();
                                ((OnOutputRenamedListener) getParentFragment()).onOutputRenamed();
                                dismiss();
                            }
                        }
                ).setNegativeButton(
                getContext().getString(R.string.button_text_cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel does nothing here, and because the output is changed only in the OK
                    // path, the stored record stays as it was.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }
        );

        return dialogBuilder.create();
    }

}
