/*
 * Shows the day and night temperature setpoints and the device temperature for one device. The
 * plus and minus buttons change a setpoint by 1 and save it locally, and the send buttons pass the
 * current setpoint to ControlActivity.sendTemperatureCommand with true for day and false for
 * night. The read button asks the activity for the temperature. The day and night panels are
 * children 1 and 3 of the container layout and share the same child ids, so each lookup is scoped
 * to its panel. Every change ends in refreshView, which reads device.getTemperatureState() again.
 */
package com.zallerel.easycontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerel.easycontrol.data.Device;
import com.zallerel.easycontrol.data.TemperatureState;
import com.zallerel.easycontrol.utils.DisplayUtils;

public class TemperatureFragment extends BaseFragment {

    /**
     * Loaded once in onCreateView; the click handlers and refreshView read its temperature state
     * on demand.
     */
    private Device device;
    private TextView dayTemperatureText;
    private TextView nightTemperatureText;
    private TextView deviceTemperatureText;

    private ImageButton dayIncreaseButton;
    private ImageButton dayDecreaseButton;
    private ImageButton nightIncreaseButton;
    private ImageButton nightDecreaseButton;
    private ImageButton sendDayButton;
    private ImageButton sendNightButton;
    private ImageButton readButton;

    public static TemperatureFragment newInstance(Long deviceId) {
        TemperatureFragment fragment = new TemperatureFragment();
        Bundle args = new Bundle();
        args.putLong("id", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temperature, container, false);

        Long deviceId = this.getArguments().getLong("id", 0);
        device = Device.findById(Device.class, deviceId);
        deviceTemperatureText = (TextView) view.findViewById(R.id.textViewDeviceTemp);

        sendDayButton = (ImageButton) view.findViewById(R.id.imageButtonSendDay);
        sendDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read when the button is clicked, so the latest saved setpoint is
                // sent.
                final TemperatureState temperatureState = device.getTemperatureState();
                ControlActivity controlActivity = (ControlActivity) getActivity();
                // true marks the day setpoint.
                controlActivity.sendTemperatureCommand(temperatureState, temperatureState.getDayTemperatureSet(), true);
            }
        });

        sendNightButton = (ImageButton) view.findViewById(R.id.imageButtonSendNight);
        sendNightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TemperatureState temperatureState = device.getTemperatureState();
                ControlActivity controlActivity = (ControlActivity) getActivity();
                // false marks the night setpoint.
                controlActivity.sendTemperatureCommand(temperatureState, temperatureState.getNightTemperatureSet(), false);
            }
        });

        readButton = (ImageButton) view.findViewById(R.id.imageButtonRead);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlActivity controlActivity = (ControlActivity) getActivity();
                controlActivity.requestTemperature();
            }
        });

        // The panels are found by child position: 1 is day and 3 is night. Reordering the layout
        // changes which panel each lookup returns.
        LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.container);
        final View dayTemp = containerLayout.getChildAt(1);
        // findViewById runs on the panel view, so the shared ids resolve inside this panel only.
        ImageView dayIcon = (ImageView) dayTemp.findViewById(R.id.imageView);
        dayIcon.setImageResource(R.drawable.icon_sun);

        final View nightTemp = containerLayout.getChildAt(3);

        dayIncreaseButton = (ImageButton) dayTemp.findViewById(R.id.imageButtonIncrease);
        // Target 0 selects the day setpoint in StepClickListener.
        dayIncreaseButton.setOnClickListener(new StepClickListener(0, true));
        dayDecreaseButton = (ImageButton) dayTemp.findViewById(R.id.imageButtonDecrease);
        dayDecreaseButton.setOnClickListener(new StepClickListener(0, false));

        nightIncreaseButton = (ImageButton) nightTemp.findViewById(R.id.imageButtonIncrease);
        // Target 1 selects the night setpoint.
        nightIncreaseButton.setOnClickListener(new StepClickListener(1, true));
        nightDecreaseButton = (ImageButton) nightTemp.findViewById(R.id.imageButtonDecrease);
        nightDecreaseButton.setOnClickListener(new StepClickListener(1, false));

        dayTemperatureText = (TextView) dayTemp.findViewById(R.id.textViewTemp);
        nightTemperatureText = (TextView) nightTemp.findViewById(R.id.textViewTemp);

        ImageView nightIcon = (ImageView) nightTemp.findViewById(R.id.imageView);
        nightIcon.setImageResource(R.drawable.icon_moon);
        nightIcon.requestLayout();
        // Only the night icon is resized. Width and height get the same 28dp value converted to
        // pixels, so it stays square.
        int iconSize = DisplayUtils.dpToPx(28, getResources());
        nightIcon.getLayoutParams().height = iconSize;
        nightIcon.getLayoutParams().width = iconSize;
        // The text views must be assigned before this call.
        refreshView();
        return view;
    }

    @Override
    public void refreshView() {
        TemperatureState temperatureState = device.getTemperatureState();
        dayTemperatureText.setText(String.format(getContext().getString(R.string.temperature), temperatureState.getDayTemperatureSet()));
        nightTemperatureText.setText(String.format(getContext().getString(R.string.temperature), temperatureState.getNightTemperatureSet()));
        // The device reading is formatted only when isDeviceTemperatureSet is true; otherwise the
        // placeholder string is shown.
        final String deviceTempString = temperatureState.isDeviceTemperatureSet() ?
                String.format(getContext().getString(R.string.temperature_device_set), temperatureState.getDeviceTemperatureSet()) :
                    getContext().getString(R.string.temperature_device_not_set);
        deviceTemperatureText.setText(deviceTempString);
    }

    private class StepClickListener implements View.OnClickListener {

        /**
         * 0 means day and 1 means night; these are the only values passed in this file.
         */
        private int target;
        private boolean increase;

        StepClickListener(int target, boolean increase) {
            this.target = target;
            this.increase = increase;
        }

        @Override
        public void onClick(View v) {
            // Only targets 0 and 1 set temperatureState; any other value would leave it null for
            // the save below.
            TemperatureState temperatureState = null;
            switch ( target ) {
                case 0:
                    temperatureState = device.getTemperatureState();
                    // Each click changes the setpoint by exactly 1 with no limit applied here. For
                    // example, a day setpoint of 21 becomes 22 on increase, or 20 on decrease.
                    temperatureState.setDayTemperatureSet(increase ? temperatureState.getDayTemperatureSet() + 1 :
                        temperatureState.getDayTemperatureSet() - 1);
                    break;
                case 1:
                    temperatureState = device.getTemperatureState();
                    temperatureState.setNightTemperatureSet(increase ? temperatureState.getNightTemperatureSet() + 1 :
                            temperatureState.getNightTemperatureSet() - 1);
                    break;
            }
            // The value is saved before refreshView, which reads the state again, so the display
            // shows what was stored.
            temperatureState.save();
            refreshView();
        }

    }

}
