/*
 * Lists the stored devices, opens a tapped one in ControlActivity and adds or removes devices
 * through dialogs. It also runs a one-time phone registration, in this order: askPhoneNumber
 * stores the number, requests the SMS permissions, and onPermissionGranted texts a random code to
 * that number, listens for SMS from it and shows the "pin" dialog. onPinCodeEntered then checks
 * the entered code. The fields registrationPhone, registrationCode and registrationReceiver carry
 * the state between these steps, and saved credentials end the flow on later starts.
 */
package com.zallerel.easycontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallerel.easycontrol.adapters.DeviceListAdapter;
import com.zallerel.easycontrol.data.Device;
import com.zallerel.easycontrol.data.DeviceType;
import com.zallerel.easycontrol.utils.DeviceTypes;
import com.zallerel.easycontrol.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * The launcher: lists the saved devices, adds and removes them and opens one on a tap. On the
 * first start it registers the user's phone number with a code sent to it by SMS.
 */
public class MainActivity extends BasePermissionActivity implements OnPinCodeListener {

    /**
     * Passed to requestPermissionsIfNeeded; the grant and deny callbacks below do not check the
     * request code.
     */
    private static final int REQUEST_REGISTRATION_SMS = 1;

    private DeviceListAdapter adapter;
    /**
     * Must be set before the permission request, because onPermissionGranted sends the code to
     * this number and filters incoming SMS by it.
     */
    private String registrationPhone;
    /**
     * Each grant replaces it, so only the code from the latest SMS can match in onPinCodeEntered.
     */
    private String registrationCode;
    /**
     * Non-null only while registered with the system, from the first grant until the right code is
     * entered.
     */
    private SmsReceiver registrationReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ListView deviceList = (ListView) findViewById(R.id.list_devices);
        // Starts empty; onResume loads every stored device, so the list is filled on each return
        // to the front.
        adapter = new DeviceListAdapter(this, 0, new ArrayList<Device>());
        deviceList.setAdapter(adapter);

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, ControlActivity.class);
                // The database id, which ControlActivity reads with getLongExtra under the same
                // key.
                intent.putExtra("id", adapter.getItem(position).getId());
                startActivity(intent);
            }
        });
        deviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The confirm dialog names the device; OK hands the captured position to the
                // adapter's removeDevice, and Cancel leaves the list as it is.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.title_remove_device, adapter.getItem(position).getName()))
                        .setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.removeDevice(position);
                            }
                        })
                        .setNegativeButton(R.string.button_text_cancel, null)
                        .show();
                // Returning true consumes the long press, so the tap listener does not open the
                // device as well.
                return true;
            }
        });

        // No saved code means registration has not finished. This runs on every onCreate,
        // including recreation, until credentials are saved.
        if (PreferencesUtils.getCode(this) == null) {
            askPhoneNumber();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.replaceDevices(Device.listAll(Device.class));
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException. The
        // null check skips that when no registration is pending.
        if (registrationReceiver != null) {
            unregisterReceiver(registrationReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_device) {
            showAddDeviceDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 0 for the US names of the device types, 1 for the EU names.
     */
    private int getCountryCode() {
        // For example, country "US" gives 0, "DE" gives 1, and a locale with no country also gives
        // 1.
        return Locale.getDefault().getCountry().equals("US") ? 0 : 1;
    }

    /**
     * Name, phone and type of the new device; for type 11 also its EXIO modules.
     */
    void showAddDeviceDialog() {
        // Read once, so the spinner names and the two lookups by name use the same name list.
        final int countryCode = getCountryCode();
        // One flag per EXIO letter. The module dialog writes it and the OK handler reads it, so
        // ticks stay set across repeated openings within this dialog.
        final boolean[] modules = new boolean[DeviceTypes.EXIO_LETTERS.length];
        View view = getLayoutInflater().inflate(R.layout.dialog_add_device, null);
        final EditText nameInput = (EditText) view.findViewById(R.id.input_name);
        final EditText phoneInput = (EditText) view.findViewById(R.id.input_phone);
        final Spinner typeSpinner = (Spinner) view.findViewById(R.id.sp_device_type);
        final TextView exioText = (TextView) view.findViewById(R.id.text_exio);
        typeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                DeviceTypes.getTypeNames(countryCode)));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The spinner shows names, so the type is found again by its name in the same
                // country's list.
                DeviceType type = DeviceTypes.findDeviceType(countryCode, (String) typeSpinner.getSelectedItem());
                // Only type 11 takes EXIO modules, so the module line is shown for it alone.
                exioText.setVisibility(type.getType() == 11 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // All flags start false, so the summary first shows no modules.
        exioText.setText(DeviceTypes.getExioSummary(this, modules));
        exioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMultiChoiceItems(DeviceTypes.getExioModuleNames(MainActivity.this), modules, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                modules[which] = isChecked;
                                exioText.setText(DeviceTypes.getExioSummary(MainActivity.this, modules));
                            }
                        })
                        .setPositiveButton(R.string.button_text_ok, null)
                        .show();
            }
        });

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_add_device)
                .setView(view)
                .setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameInput.getText().toString().trim();
                        String phone = phoneInput.getText().toString().trim();
                        // Both values are trimmed first, so input made only of spaces counts as
                        // empty and no device is created.
                        if (name.isEmpty() || phone.isEmpty()) {
                            Toast.makeText(MainActivity.this, R.string.err_name_phone_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DeviceType type = DeviceTypes.findDeviceType(countryCode, (String) typeSpinner.getSelectedItem());
                        // Types other than 11 pass null instead of the flags, so module ticks made
                        // before switching type are not stored.
                        Device.create(name, phone, type, type.getType() == 11 ? modules : null);
                        // Reloads at once, so the new device appears without waiting for onResume.
                        adapter.replaceDevices(Device.listAll(Device.class));
                    }
                })
                .setNegativeButton(R.string.button_text_cancel, null)
                .show();
    }

    /**
     * Asks for the user's phone number until one is given.
     */
    void askPhoneNumber() {
        final EditText phoneInput = new EditText(this);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Not cancelable, so back and outside taps cannot close it. OK is the only way out.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_registration_phone)
                .setView(phoneInput)
                .setCancelable(false)
                .setPositiveButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phone = phoneInput.getText().toString().trim();
                        // An empty number shows a toast and opens a fresh dialog, so the question
                        // repeats until a number is given.
                        if (phone.isEmpty()) {
                            Toast.makeText(MainActivity.this, R.string.err_phone_empty, Toast.LENGTH_SHORT).show();
                            askPhoneNumber();
                            return;
                        }
                        // Kept in the field because onPermissionGranted, which runs later, needs
                        // it.
                        registrationPhone = phone;
                        // Uses both the send and receive permissions: one to send the code and one
                        // to receive it back.
                        requestPermissionsIfNeeded(ControlActivity.SMS_PERMISSIONS, REQUEST_REGISTRATION_SMS);
                    }
                })
                .show();
    }

    /**
     * Sends a new four-digit code to the registration number and waits for it in the code dialog,
     * which the arriving SMS fills.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        // nextInt(10000) gives 0 to 9999, and %04d pads it to four digits, for example 7 becomes
        // "0007". Locale.US keeps the digits ASCII.
        registrationCode = String.format(Locale.US, "%04d", new Random().nextInt(10000));
        SmsManager.getDefault().sendTextMessage(registrationPhone, null, registrationCode, null, null);
        // A later grant keeps the receiver already registered, which stays bound to the number it
        // was created with.
        if (registrationReceiver == null) {
            registrationReceiver = new SmsReceiver(registrationPhone, new StringCallback() {
                @Override
                public void onResult(String result) {
                    // The dialog is looked up when the SMS arrives. If no "pin" dialog is showing,
                    // the message is dropped. The body is trimmed before it is submitted.
                    PinDialogFragment pinDialog = (PinDialogFragment) getSupportFragmentManager().findFragmentByTag("pin");
                    if (pinDialog != null) {
                        pinDialog.submitPin(result.trim(), 1000);
                    }
                }
            });
            registerReceiver(registrationReceiver, SmsReceiver.FILTER);
        }
        // Shown under the tag "pin", the same tag the receiver looks up.
        PinDialogFragment.newInstance().show(getSupportFragmentManager(), "pin");
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Only a toast; registration is not retried here. Because no code is saved, the next
        // onCreate asks for the number again.
        Toast.makeText(this, R.string.err_sms_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPinCodeEntered(String pinCode) {
        // Compares the entry with the last code sent.
        if (pinCode.equals(registrationCode)) {
            // Once saved, getCode is no longer null, so later starts skip registration.
            PreferencesUtils.saveCredentials(this, registrationCode, registrationPhone);
            // Unregistered and cleared here, so onDestroy does not unregister it a second time.
            unregisterReceiver(registrationReceiver);
            registrationReceiver = null;
        } else {
            Toast.makeText(this, R.string.err_wrong_code, Toast.LENGTH_SHORT).show();
            // On a wrong entry the same code stays valid. Only a new dialog opens, and no new SMS
            // is sent.
            PinDialogFragment.newInstance().show(getSupportFragmentManager(), "pin");
        }
    }
}
