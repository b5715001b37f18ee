/*
 * Shows saved devices in a list with two row layouts. Temperature controllers (type 12) show a day
 * or night icon and the active setpoint. Every other type shows an alarm-system padlock and up to
 * four numbered output boxes, each coloured by its state. getItemViewType picks the layout, and
 * getView inflates a row and caches its child views in a holder kept in the view's tag; it then
 * binds the device on every call, including for recycled rows. removeDevice deletes a device's
 * outputs and the device through the data classes before dropping it from the list, while
 * replaceDevices swaps in a whole new list.
 */
package com.zallerel.easycontrol.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerel.easycontrol.R;
import com.zallerel.easycontrol.data.AlarmSystem;
import com.zallerel.easycontrol.data.ControlRecord;
import com.zallerel.easycontrol.data.Device;
import com.zallerel.easycontrol.data.Output;
import com.zallerel.easycontrol.data.TemperatureState;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<Device> {

    public DeviceListAdapter(Context context, int resource, List<Device> objects) {
        super(context, resource, objects);
    }

    /**
     * The position must be valid for the current list. The outputs are deleted before the device,
     * and the adapter entry is removed last.
     */
    public void removeDevice(int position) {
        Device device = getItem(position);
        Output.deleteInTx(device.getOutputsOnBoard());
        Device.delete(device);
        remove(device);
        notifyDataSetChanged();
    }

    public void replaceDevices(List<Device> devices) {
        clear();
        addAll(devices);
        notifyDataSetChanged();
    }

    /**
     * Holds the title and subtitle views found in both layouts; getView casts to the subclass that
     * matches the row's view type.
     */
    private static class DeviceViewHolder {
        protected TextView title, subtitle;
    }

    private static class AlarmViewHolder extends DeviceViewHolder {
        /**
         * Filled in order, so index 0 is box1 and index 3 is box4.
         */
        private List<TextView> outputBoxes = new ArrayList<>();
        private ImageView systemIcon;
    }

    private static class TemperatureViewHolder extends DeviceViewHolder {
        private TextView temperatureText;
        private ImageView temperatureIcon;
    }

    @Override
    public int getItemViewType(int position) {
        // Temperature controllers use their own row layout
        return getItem(position).getType() == 12 ? 1 : 0;
    }

    /**
     * Must cover both values that getItemViewType returns (0 and 1), so a row is only ever
     * recycled into a view with the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceViewHolder holder;
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0: {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_device, parent, false);
                    AlarmViewHolder alarmHolder = new AlarmViewHolder();
                    holder = alarmHolder;
                    alarmHolder.title = (TextView) convertView.findViewById(R.id.titleDevice);
                    alarmHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                    alarmHolder.systemIcon = (ImageView) convertView.findViewById(R.id.boxSystem);
                    // findOutputBox takes numbers 1 to 4, hence the a + 1.
                    for (int a = 0; a < 4; a++) {
                        alarmHolder.outputBoxes.add(findOutputBox(convertView, a + 1));
                    }
                    break;
                }
                case 1: {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_device_temperature, parent, false);
                    TemperatureViewHolder temperatureViewHolder = new TemperatureViewHolder();
                    holder = temperatureViewHolder;
                    temperatureViewHolder.title = (TextView) convertView.findViewById(R.id.titleDevice);
                    temperatureViewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                    temperatureViewHolder.temperatureText = (TextView) convertView.findViewById(R.id.textTemperature);
                    temperatureViewHolder.temperatureIcon = (ImageView) convertView.findViewById(R.id.imageView);
                    break;
                }
                default: {
                    holder = null;
                }
            }
            convertView.setTag(holder);
        } else {
            // A recycled view always has the same view type as this position, so its holder
            // matches the cast below.
            holder = (DeviceViewHolder) convertView.getTag();
        }
        Device device = getItem(position);
        holder.title.setText(device.getName());
        holder.subtitle.setText(device.getPhone());
        switch (getItemViewType(position)) {
            case 0: {
                AlarmViewHolder alarmHolder = (AlarmViewHolder) holder;
                AlarmSystem system = device.getSystem();
                if (system != null) {
                    // The padlock icon comes from the raw state, but the background goes through
                    // getStateDrawable, which swaps 0 and 1 for alarm systems.
                    alarmHolder.systemIcon.setImageResource(getPadlockIcon(system.getState()));
                    alarmHolder.systemIcon.setBackground(getStateDrawable(system));
                    alarmHolder.systemIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row's spacing the same whether or not
                    // there is a system.
                    alarmHolder.systemIcon.setVisibility(View.INVISIBLE);
                }
                List<Output> outputs = device.getOutputsOnBoard();
                int usedOutputs = 0;
                // Outputs fill the last boxes; the leading unused boxes are hidden
                for (int a = 0; a < alarmHolder.outputBoxes.size(); a++) {
                    // With 4 boxes and 2 outputs, 4 - 2 = 2, so boxes at a = 2 and 3 show "1" and
                    // "2" for outputs 0 and 1, and boxes 0 and 1 are hidden. With 5 outputs, every
                    // box qualifies and only the first four outputs are drawn. usedOutputs serves
                    // both as the index into outputs and as the label.
                    if (alarmHolder.outputBoxes.size() - outputs.size() <= a) {
                        Drawable background = getStateDrawable(outputs.get(usedOutputs));
                        TextView textView = alarmHolder.outputBoxes.get(a);
                        textView.setText(Integer.toString(++usedOutputs));
                        textView.setBackground(background);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        alarmHolder.outputBoxes.get(a).setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
            case 1: {
                TemperatureViewHolder temperatureHolder = (TemperatureViewHolder) holder;
                TemperatureState temperatureState = device.getTemperatureState();
                Drawable icon = getTemperatureDrawable(temperatureState);
                temperatureHolder.temperatureIcon.setImageDrawable(icon);
                temperatureHolder.temperatureText.setText(getTemperatureText(temperatureState));
                break;
            }
        }
        return convertView;
    }

    /**
     * State 0 gives the off background, state 1 the on background, and any other value keeps the
     * neutral one. For an alarm system, 0 and 1 are swapped first, so state 1 (the locked padlock)
     * gets the off background.
     */
    private Drawable getStateDrawable(ControlRecord record) {
        Resources resources = getContext().getResources();
        int backgroundId = R.drawable.output_num_neutral_bg;
        int state = record instanceof AlarmSystem
                ? invertAlarmState(record.getState())
                : record.getState();
        switch (state) {
            case 0:
                backgroundId = R.drawable.output_num_off_bg;
                break;
            case 1:
                backgroundId = R.drawable.output_num_on_bg;
                break;
        }
        return resources.getDrawable(backgroundId);
    }

    /**
     * When no temperature is set on the device, the sun icon is shown, the same as for day mode.
     */
    private Drawable getTemperatureDrawable(TemperatureState temperatureState) {
        int iconId;
        Resources resources = getContext().getResources();
        if (temperatureState.isDeviceTemperatureSet()) {
            iconId = temperatureState.isDaySet() ? R.drawable.icon_sun : R.drawable.icon_moon;
        } else {
            iconId = R.drawable.icon_sun;
        }
        return resources.getDrawable(iconId);
    }

    /**
     * Uses the day setpoint when day mode is set and the night setpoint otherwise, each formatted
     * through the temperature string resource.
     */
    private String getTemperatureText(TemperatureState state) {
        if (!state.isDeviceTemperatureSet()) {
            return "Not set";
        }
        return state.isDaySet()
                ? String.format(getContext().getString(R.string.temperature), state.getDayTemperatureSet())
                : String.format(getContext().getString(R.string.temperature), state.getNightTemperatureSet());
    }

    /**
     * Swaps only 0 and 1 and passes any other value through, so unknown states still map to the
     * neutral background.
     */
    private static int invertAlarmState(int state) {
        if (state == 0) return 1;
        if (state == 1) return 0;
        return state;
    }

    /**
     * Maps numbers 1 to 4 to the box view ids, and returns null for any other number.
     */
    private TextView findOutputBox(View parent, int number) {
        int boxId;
        switch (number) {
            case 1:
                boxId = R.id.box1;
                break;
            case 2:
                boxId = R.id.box2;
                break;
            case 3:
                boxId = R.id.box3;
                break;
            case 4:
                boxId = R.id.box4;
                break;
            default:
                return null;
        }
        return (TextView) parent.findViewById(boxId);
    }

    /**
     * Only state 1 shows the locked padlock; any other value, including unknown ones, shows it
     * unlocked.
     */
    private int getPadlockIcon(int state) {
        return state == 1
                ? R.drawable.ic_padlock_lock
                : R.drawable.ic_padlock_unlock;
    }

}
