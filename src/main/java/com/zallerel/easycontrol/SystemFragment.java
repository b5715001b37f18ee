/*
 * Shows the alarm system state of one device as armed or disarmed, with an icon and the timestamp
 * of the last command. The arm and disarm buttons send value 1 or 0 through
 * ControlActivity.sendRecordCommand, and tapping the icon asks the activity to sync the state.
 * refreshView reads device.getSystem() each time it runs, so it reflects whatever the activity has
 * stored since then.
 */
package com.zallerel.easycontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerel.easycontrol.data.AlarmSystem;
import com.zallerel.easycontrol.data.Device;

public class SystemFragment extends BaseFragment {

    private TextView stateText;
    private TextView timestampText;
    private ImageView stateIcon;
    private Device device;

    /**
     * Any state above 0 counts as armed and shows the lock icon; 0 or a negative value shows the
     * unlock icon.
     */
    private int getStateIconRes(AlarmSystem alarmSystem) {
        return (alarmSystem.getState() > 0) ? R.drawable.icon_lock : R.drawable.icon_unlock;
    }

    public static SystemFragment newInstance(Long deviceId) {
        SystemFragment fragment = new SystemFragment();
        Bundle args = new Bundle();
        args.putLong("id", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This uses the same threshold as getStateIconRes, so the text and the icon always agree.
     */
    private String getStateText(AlarmSystem alarmSystem) {
        return (alarmSystem.getState() > 0) ? getContext().getString(R.string.row_system_state_armed) :
            getContext().getString(R.string.row_system_state_disarmed);
    }

    /**
     * A missing timestamp becomes an empty string, so the view is cleared instead of keeping older
     * text.
     */
    private String getTimestampText(AlarmSystem alarmSystem) {
        String timestamp = alarmSystem.getCmdTimeStampStr();
        return (timestamp == null) ? "" : timestamp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system, container, false);
        Long deviceId = this.getArguments().getLong("id", 0);
        device = Device.findById(Device.class, deviceId);
        stateText = (TextView) view.findViewById(R.id.textAlarmState);
        timestampText = (TextView) view.findViewById(R.id.textAlarmTimestamp);
        stateIcon = (ImageView) view.findViewById(R.id.imageAlarmState);
        Button armButton = (Button) view.findViewById(R.id.arm_btn);
        Button disarmButton = (Button) view.findViewById(R.id.disarm_btn);

        armButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlActivity controlActivity = (ControlActivity) getActivity();
                // A value of 1 requests arming, and disarmButton sends 0.
                controlActivity.sendRecordCommand(device.getSystem(), 1);
            }
        });

        disarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlActivity controlActivity = (ControlActivity) getActivity();
                controlActivity.sendRecordCommand(device.getSystem(), 0);
            }
        });

        stateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlActivity controlActivity = (ControlActivity) getActivity();
                controlActivity.syncState();
            }
        });

        // refreshView needs the view fields assigned above, so it must run after them.
        refreshView();
        return view;
    }

    @Override
    public void refreshView() {
        AlarmSystem alarmSystem = device.getSystem();
        stateText.setText(getStateText(alarmSystem));
        timestampText.setText(getTimestampText(alarmSystem));
        stateIcon.setImageResource(getStateIconRes(alarmSystem));
    }
}
