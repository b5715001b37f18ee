package com.zallerel.easycontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

/**
 * Hands the body of each SMS that arrives from one phone number to a callback. Messages from
 * other numbers are skipped.
 */
public class SmsReceiver extends BroadcastReceiver {

    public static final IntentFilter FILTER = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    private final String phone;
    private final StringCallback callback;

    public SmsReceiver(String phone, StringCallback callback) {
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) return;
        String format = intent.getStringExtra("format");
        String sender = null;
        StringBuilder body = new StringBuilder();
        // The parts of one long message arrive together, in order.
        for (Object pdu : pdus) {
            SmsMessage message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, format)
                    : SmsMessage.createFromPdu((byte[]) pdu);
            if (message == null) continue;
            sender = message.getOriginatingAddress();
            body.append(message.getMessageBody());
        }
        if (sender != null && PhoneNumberUtils.compare(phone, sender)) {
            callback.onResult(body.toString());
        }
    }
}
