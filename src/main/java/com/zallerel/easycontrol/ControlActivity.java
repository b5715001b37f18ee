package com.zallerel.easycontrol;

import android.Manifest;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Toast;

import com.zallerel.easycontrol.adapters.DevicePagerAdapter;
import com.zallerel.easycontrol.data.AlarmSystem;
import com.zallerel.easycontrol.data.ControlRecord;
import com.zallerel.easycontrol.data.Device;
import com.zallerel.easycontrol.data.Output;
import com.zallerel.easycontrol.data.TemperatureState;

import java.util.List;

/**
 * Controls one device by SMS. Opened with the device id under "id", it shows the device's tabs
 * and applies the device's replies while it is in front.
 */
public class ControlActivity extends BasePermissionActivity implements StringCallback {

    static final String[] SMS_PERMISSIONS = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS};
    private static final int REQUEST_SEND_SMS = 1;

    private Device device;
    private DevicePagerAdapter pagerAdapter;
    private final PageChangeTracker pageChangeTracker = new PageChangeTracker();
    private SmsReceiver smsReceiver;
    private String pendingText;
    private Runnable pendingChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        device = Device.findById(Device.class, getIntent().getLongExtra("id", 0));
        setTitle(device.getName());

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        pagerAdapter = new DevicePagerAdapter(this, getSupportFragmentManager(), device);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(pagerAdapter.hasSingleTab() ? View.GONE : View.VISIBLE);
        viewPager.addOnPageChangeListener(pageChangeTracker);
        if (savedInstanceState != null) {
            viewPager.setCurrentItem(savedInstanceState.getInt("page"));
        }
        smsReceiver = new SmsReceiver(device.getPhone(), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", pageChangeTracker.getPage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(smsReceiver, SmsReceiver.FILTER);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(smsReceiver);
        super.onPause();
    }

    /**
     * Sends value to an output (OUT1=1, on a module OUTA1=1) or to the alarm system (SYS=1), then
     * stores it as the record's state with the command time.
     */
    public void sendRecordCommand(final ControlRecord record, final int value) {
        String key;
        if (record instanceof Output) {
            Output output = (Output) record;
            key = "OUT" + (output.getModule() == null ? "" : output.getModule()) + output.getNumber();
        } else {
            key = "SYS";
        }
        sendCommand(key + "=" + value, new Runnable() {
            @Override
            public void run() {
                record.setState(value);
                record.setCmdTimeStamp(System.currentTimeMillis());
                record.save();
            }
        });
    }

    public void syncState() {
        sendCommand("STATE?", null);
    }

    /**
     * Sends the day (TDAY=21) or night (TNIGHT=18) setpoint and marks it as the one in use.
     */
    public void sendTemperatureCommand(final TemperatureState temperatureState, int temperature, final boolean day) {
        sendCommand((day ? "TDAY=" : "TNIGHT=") + temperature, new Runnable() {
            @Override
            public void run() {
                temperatureState.setDaySet(day);
                temperatureState.save();
            }
        });
    }

    public void requestTemperature() {
        sendCommand("TEMP?", null);
    }

    /**
     * The text waits until the SMS permissions are granted. change, when not null, runs after
     * the text is sent.
     */
    private void sendCommand(String text, Runnable change) {
        pendingText = text;
        pendingChange = change;
        requestPermissionsIfNeeded(SMS_PERMISSIONS, REQUEST_SEND_SMS);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        SmsManager.getDefault().sendTextMessage(device.getPhone(), null, pendingText, null, null);
        if (pendingChange != null) {
            pendingChange.run();
        }
        pagerAdapter.refreshFragments();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        Toast.makeText(this, R.string.err_sms_permission, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies a reply of the device: space-separated KEY=VALUE tokens such as OUT1=1, OUTA2=0,
     * SYS=1, TDAY=22, TNIGHT=18 and TEMP=19. Unknown tokens are skipped.
     */
    @Override
    public void onResult(String reply) {
        AlarmSystem system = device.getSystem();
        TemperatureState temperatureState = device.getTemperatureState();
        for (String token : reply.trim().split("\\s+")) {
            String[] keyValue = token.split("=");
            if (keyValue.length != 2 || !keyValue[1].matches("-?\\d+")) continue;
            String key = keyValue[0];
            int value = Integer.parseInt(keyValue[1]);
            if (key.startsWith("OUT")) {
                applyOutputState(key.substring(3), value);
            } else if (key.equals("SYS") && system != null) {
                system.setState(value);
                system.save();
            } else if (temperatureState != null && key.matches("TDAY|TNIGHT|TEMP")) {
                if (key.equals("TDAY")) {
                    temperatureState.setDayTemperatureSet(value);
                } else if (key.equals("TNIGHT")) {
                    temperatureState.setNightTemperatureSet(value);
                } else {
                    temperatureState.setDeviceTemperatureSet(value);
                }
                temperatureState.save();
            }
        }
        pagerAdapter.refreshFragments();
    }

    /**
     * output is the key after OUT: a number on board ("1") or a module letter and a number ("A2").
     */
    private void applyOutputState(String output, int value) {
        if (!output.matches("[A-Z]?\\d+")) return;
        boolean onModule = Character.isLetter(output.charAt(0));
        List<Output> outputs = onModule
                ? device.getOutputsOnModule(output.substring(0, 1))
                : device.getOutputsOnBoard();
        int number = Integer.parseInt(onModule ? output.substring(1) : output);
        for (Output o : outputs) {
            if (o.getNumber() == number) {
                o.setState(value);
                o.save();
            }
        }
    }
}
