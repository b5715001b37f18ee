/*
 * Lists a device's outputs. A normal row has a title with on and off buttons, and a toggle-mode
 * row has one button. Click listeners are set once per inflated row. Each bind puts the current
 * Output in the button tags, so a recycled row sends commands for the output it now shows.
 * Commands go to ControlActivity.sendRecordCommand with 1 for on and 0 for off.
 */
package com.zallerel.easycontrol.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallerel.easycontrol.ControlActivity;
import com.zallerel.easycontrol.R;
import com.zallerel.easycontrol.data.Output;

import java.util.List;

public class OutputListAdapter extends ArrayAdapter<Output> {

    public OutputListAdapter(ControlActivity activity, List<Output> objects) {
        super(activity, 0, objects);
        this.activity = activity;
    }

    ControlActivity activity;

    /**
     * Returns the output's own label when it has one; otherwise returns the default string
     * formatted with the output number.
     */
    public static String getOnText(Context context, Output output) {
        if (output.getButtonONText() == null) {
            return context.getString(
                    R.string.output_on_default_text,
                    output.getNumber()
            );
        } else {
            return output.getButtonONText();
        }
    }

    /**
     * Same fallback as getOnText, using the off label and the default off string.
     */
    public static String getOffText(Context context, Output output) {
        if (output.getButtonOFFText() == null) {
            return context.getString(
                    R.string.output_off_default_text,
                    output.getNumber()
            );
        } else {
            return output.getButtonOFFText();
        }
    }

    /**
     * The module suffix is added only when a module is set and not empty, so an output in module
     * "A" gets " (A)" after its numbered title.
     */
    private String getTitleText(Output output) {
        String moduleText;
        if (output.getModule() == null || output.getModule().equals("")) {
            moduleText = "";
        } else {
            moduleText = String.format(" (%s)", output.getModule());
        }

        return getContext().getString(R.string.output_title, output.getNumber()) + moduleText;
    }

    /**
     * Color 0 picks the on selector and any other value the off selector. setBackground exists
     * only from API 16, so older releases use setBackgroundDrawable.
     */
    void setButtonBackground(Button button, int color) {
        int buttonId;
        if (color == 0) {
            buttonId = R.drawable.on_button_single_selector;
        } else {
            buttonId = R.drawable.off_button_single_selector;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(ContextCompat.getDrawable(activity, buttonId));
        } else {
            button.setBackground(ContextCompat.getDrawable(activity, buttonId));
        }
    }

    private static class OutputViewHolder {
        private TextView titleView;
        private Button onButton, offButton;
    }

    @Override
    public int getItemViewType(int position) {
        // Toggle-mode outputs use their own row layout, so a recycled row always fits its output
        return getItem(position).getToggleMode() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OutputViewHolder holder;
        // Only read in the inflate branch; binding below checks the output's own toggle mode
        // instead.
        boolean toggleMode = false;
        if (convertView == null) {
            final Output output = getItem(position);
            toggleMode = output.getToggleMode();
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            int layoutId;
            if (!toggleMode)
                layoutId = R.layout.item_output;
            else
                layoutId = R.layout.item_output_single;
            convertView = layoutInflater.inflate(layoutId, parent, false);
            holder = new OutputViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textOutput);
            // Toggle-mode rows have a single button only
            if (!toggleMode) {
                holder.offButton = (Button) convertView.findViewById(R.id.off_btn);
                holder.offButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Off sends command value 0 and on sends 1, both for the output that the
                        // row shows now, kept in the button's tag.
                        activity.sendRecordCommand((Output) v.getTag(), 0);
                    }
                });
            }
            // Both layouts have the on button, so it is always wired.
            holder.onButton = (Button) convertView.findViewById(R.id.on_btn);
            holder.onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.sendRecordCommand((Output) v.getTag(), 1);
                }
            });
            convertView.setTag(holder);

        } else {
            holder = (OutputViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, refreshing texts and tags for this position.
        Output output = getItem(position);
        holder.titleView.setText(getTitleText(output));
        holder.onButton.setText(getOnText(getContext(), output));
        holder.onButton.setTag(output);
        // The off button is null in toggle-mode rows.
        if (holder.offButton != null) {
            holder.offButton.setText(getOffText(getContext(), output));
            holder.offButton.setTag(output);
        }
        // Only toggle-mode rows recolour their single button, from the output's toggle button
        // colour.
        if (output.getToggleMode()) {
            setButtonBackground(holder.onButton, output.getToggleButtonColor());
        }
        return convertView;
    }
}
