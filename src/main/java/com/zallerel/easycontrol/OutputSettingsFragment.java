/*
 * Shows a bottom sheet with one button for each output of a device, either its on-board outputs or
 * those of a named module, so the user can choose which outputs are visible. Buttons sit two to a
 * row, and the highlight colour of each button reflects the output's hidden flag. A long press
 * toggles that flag, refuses the change if it would leave every output hidden, saves the output
 * and notifies the parent fragment through OnOutputChangedListener. Each button stores its list
 * index as a tag, and the list is fetched again on each long press.
 */
package com.zallerel.easycontrol;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallerel.easycontrol.data.Device;
import com.zallerel.easycontrol.data.Output;

import java.util.List;

public class OutputSettingsFragment extends BottomSheetDialogFragment {

    public interface OnOutputChangedListener {
        public void onOutputsChanged();
    }

    /**
     * A null module selects the device's on-board outputs; otherwise the module's outputs are
     * used.
     */
    public static OutputSettingsFragment newInstance(Long deviceId, String module) {
        OutputSettingsFragment fragment = new OutputSettingsFragment();
        Bundle args = new Bundle();
        args.putLong("id", deviceId);
        args.putString("module", module);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This single helper picks the source list, so the drawing loop and the long-press handler
     * index into the same list.
     */
    private List<Output> getOutputs(final String module, Device device) {
        return (module == null) ? device.getOutputsOnBoard() : device.getOutputsOnModule(module);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.output_settings, container, false);
        final LinearLayout rootView = (LinearLayout) view;

        Long deviceId = getArguments().getLong("id", 0);
        // The default is null, which getOutputs treats as on-board.
        final String module = getArguments().getString("module", null);
        final Device device = Device.findById(Device.class, deviceId);
        List<Output> outputs = getOutputs(module, device);

        // Buttons are laid out two per row
        for (int i=0; i < outputs.size(); i++) {
            View outputButton;
            // An even index inflates a new row and takes its first child; an odd index takes the
            // second child of the last row. For example, with three outputs, index 0 starts row A,
            // index 1 fills the second slot of row A, and index 2 starts row B.
            if ( i % 2 == 0 ) {
                LinearLayout outputLayout = (LinearLayout) inflater.inflate(R.layout.output_settings_button_layout, container, false);
                rootView.addView(outputLayout);
                outputButton = outputLayout.getChildAt(0);
            } else {
                LinearLayout layout = (LinearLayout) rootView.getChildAt(rootView.getChildCount()-1);
                outputButton = layout.getChildAt(1);

            }
            final Button button = (Button) outputButton;
            button.setText(getString(R.string.output_title, outputs.get(i).getNumber()));
            // The highlight comes from the output at the same index in a list fetched for this
            // call.
            setButtonHighlight(button, !getOutputs(module, device).get(i).isOutputHidden());
            // The tag keeps the list index, so the long-press handler can find the output again in
            // a newly fetched list.
            button.setTag(i);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), R.string.msg_long_press_outputs_visibility, Toast.LENGTH_SHORT).show();
                }
            });
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The list is fetched again so the handler sees flags saved by earlier long
                    // presses.
                    List<Output> freshOutputs = getOutputs(module, device);
                    final Output output = freshOutputs.get(Integer.parseInt(String.valueOf(button.getTag())));
                    // The flag is flipped in memory first, so the check below tests the state
                    // after the change.
                    output.toggleVisibility();
                    // At least one output has to stay visible
                    boolean disallowVisibilityChange = false;
                    for ( Output listedOutput : freshOutputs) {
                        disallowVisibilityChange = listedOutput.isOutputHidden();
                        if(!disallowVisibilityChange) break;
                    }
                    // On refusal the toggled object is not saved, so the stored state and the
                    // highlight stay unchanged.
                    if ( disallowVisibilityChange ) {
                        Toast.makeText(getContext(), R.string.err_outputs_visibility, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    output.save();
                    setButtonHighlight(button, !output.isOutputHidden());
                    ((OnOutputChangedListener) getParentFragment()).onOutputsChanged();
                    return true;
                }
            });

        }
        return view;
    }

    /**
     * The colour filter tints every compound drawable of the button; sides that have no drawable
     * are null and are skipped.
     */
    void setButtonHighlight(final Button button, boolean isOutputVisible) {
        int color = isOutputVisible ? R.color.orange : R.color.pf_grey_light;
        Drawable[] drawables = button.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

}
