/*
 * Shows a dialog that asks for a code received by SMS and passes the entered text to the host
 * activity. onAttach requires the host to implement OnPinCodeListener and throws
 * ClassCastException if it does not. The OK button calls submitPin without a delay. Other code can
 * also call submitPin with a code and a delay to fill the field and confirm later. confirmPin
 * notifies the listener and then dismisses the dialog.
 */
package com.zallerel.easycontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.alimuzaffar.lib.pin.PinEntryEditText;

public class PinDialogFragment extends DialogFragment {

    PinEntryEditText pinEntry;
    OnPinCodeListener listener;

    public static PinDialogFragment newInstance() {
        return new PinDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_code, null);
        pinEntry = (PinEntryEditText) view.findViewById(R.id.txt_pin_entry);

        dialogBuilder.setView(view);
        dialogBuilder.setTitle("Please enter code received by SMS");
        // Back presses and taps outside the dialog do not close it; only the two buttons do.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitPin(pinEntry.getText().toString(), null);
            }
        });
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return dialogBuilder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnPinCodeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTimePickedListener.");
        }
    }

    /**
     * The delay is in milliseconds. If it is null or not positive, confirmation happens at once.
     * For example, a delay of 1500 fills the field now and calls the listener 1.5 seconds later.
     */
    public void submitPin(String pin, Integer delay) {
        pinEntry.setText(pin);
        if (delay != null && delay > 0) {
            // A Handler created with no arguments runs the task on the looper of the thread that
            // calls submitPin.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmPin();
                }
            }, delay);
        } else {
            confirmPin();
        }
    }

    /**
     * confirmPin reads the text back from the field, so the listener receives what the field holds
     * when it runs.
     */
    void confirmPin() {
        if (listener != null) {
            listener.onPinCodeEntered(pinEntry.getText().toString());
        }
        getDialog().dismiss();
    }

}
