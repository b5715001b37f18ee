/*
 * Robolectric tests of first-start registration: the app asks for a phone number, sends a
 * four-digit code by SMS to it, and accepts the code either from an incoming SMS or typed into a
 * PIN dialog. The code and the phone are stored only after the main looper advances by a second,
 * and a later launch with them stored shows no dialog. A wrong typed code must leave nothing
 * stored and show the PIN dialog again.
 */
package com.zallerel.easycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.zallerel.easycontrol.utils.PreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void firstStartRegistersWithTheCodeThatArrivesBySms() {
        Ui.grantSms();
        MainActivity activity = Ui.launch();
        AlertDialog phoneDialog = Ui.dialog();
        // Confirming with an empty phone gives the error toast and a new dialog, not the old one
        // kept open.
        Ui.click(phoneDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.err_phone_empty), ShadowToast.getTextOfLatestToast());
        AlertDialog askedAgain = Ui.dialog();
        assertTrue(askedAgain != phoneDialog && askedAgain.isShowing());

        Ui.type(askedAgain, EditText.class, 0, Ui.USER_PHONE);
        Ui.click(askedAgain, DialogInterface.BUTTON_POSITIVE);
        // Reading the code back also asserts that the SMS went to the typed number.
        String code = Ui.lastSmsTo(Ui.USER_PHONE);
        assertTrue(code, code.matches("\\d{4}"));

        Ui.receiveSms(Ui.USER_PHONE, code);
        PinEntryEditText pin = Ui.find(Ui.dialog(), PinEntryEditText.class, 0);
        assertEquals(code, pin.getText().toString());
        // The incoming SMS fills the PIN field at once, but the code is saved only after a
        // one-second delay on the main looper.
        assertNull(PreferencesUtils.getCode(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(code, PreferencesUtils.getCode(activity));
        assertEquals(Ui.USER_PHONE, PreferencesUtils.getPhone(activity));

        // Resetting the shadow dialogs lets the relaunch prove that a registered user gets no
        // dialog at all.
        ShadowDialog.reset();
        Ui.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongTypedCodeIsRefusedAndAskedAgain() {
        Ui.grantSms();
        MainActivity activity = Ui.launch();
        Ui.type(Ui.dialog(), EditText.class, 0, Ui.USER_PHONE);
        Ui.click(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        // Picks a code that must differ from the one sent: 1111 if the sent code is 0000, else
        // 0000.
        String wrong = Ui.lastSmsTo(Ui.USER_PHONE).equals("0000") ? "1111" : "0000";
        AlertDialog pinDialog = Ui.dialog();
        Ui.type(pinDialog, PinEntryEditText.class, 0, wrong);
        Ui.click(pinDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.err_wrong_code), ShadowToast.getTextOfLatestToast());
        assertNull(PreferencesUtils.getCode(activity));
        // The PIN dialog lives in a fragment tagged pin, which must still be present, and a new
        // dialog instance must be showing.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pin"));
        assertTrue(Ui.dialog() != pinDialog && Ui.dialog().isShowing());
    }
}
