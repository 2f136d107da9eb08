/*
 * Robolectric tests of the withdrawal screen, reached as a user would from the main screen through
 * the wallet, against the in-memory ImServer. The helpers open the screen, save an account through
 * its dialog, enter an amount and pay password, and read rows straight from the list adapter; each
 * test chains them in that order. ImServer's fields are static, so a record one test adds or a
 * status it sets stays for later tests in the same JVM unless something resets it.
 */
package com.quavonex.im;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ImServer;

public class PutForwardTest extends AppTest {
    static PutForwardActivity openPutForward(MainActivity main) {
        main.findViewById(R.id.my_wallet).performClick();
        WalletActivity wallet = next(main, WalletActivity.class).get();
        wallet.findViewById(R.id.put_forward_btn).performClick();
        return next(wallet, PutForwardActivity.class).get();
    }

    static void saveAccount(PutForwardActivity activity, String name, String bank, String number) {
        activity.findViewById(R.id.putforward_add_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.bank)).setText(bank);
        ((EditText) dialog.findViewById(R.id.account_number)).setText(number);
        ((EditText) dialog.findViewById(R.id.telephone)).setText("13800000003");
        // The telephone is always 13800000003, which the first test expects back on screen. The
        // negative button is the one that saves here. Idling the main looper then runs the tasks
        // the click queued, so the screen is updated before the caller checks it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Types the amount, sends, and types the pay password on the keyboard. */
    static void withdraw(PutForwardActivity activity, String amount, String payPwd) {
        type(activity, R.id.money_et, amount);
        activity.findViewById(R.id.send_btn).performClick();
        // The keyboard's first child is taken as the password field. In the keyboard stub it is
        // the only child, and text that reaches six digits goes straight to the completion
        // listener, so a shorter password would send nothing.
        ViewGroup keyboard = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.security_linear);
        ((EditText) keyboard.getChildAt(0)).setText(payPwd);
    }

    static ListView records(PutForwardActivity activity) {
        return activity.findViewById(R.id.put_forward_detailed);
    }

    static String cell(ListView list, int position, int id) {
        // Passing no view to recycle makes the adapter build a fresh row, so cells can be read
        // without the list being laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void accountInfoIsSavedAndShown() throws Exception {
        PutForwardActivity activity = openPutForward(logIn("13800000003", "abc123"));
        // Before any account is saved, the tips line shows and the button has its first label;
        // saving hides the tips and changes the label.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tips_tv).getVisibility());
        assertEquals("\u6dfb\u52a0", text(activity, R.id.putforward_add_btn));
        saveAccount(activity, "Carol", "ICBC", "6222020000000001");
        assertEquals(View.GONE, activity.findViewById(R.id.tips_tv).getVisibility());
        assertEquals("\u4fee\u6539", text(activity, R.id.putforward_add_btn));
        assertEquals("13800000003", text(activity, R.id.telephone_tv));
        // A new instance still shows the saved values, so the account outlives the activity that
        // saved it.
        PutForwardActivity again = Robolectric.buildActivity(PutForwardActivity.class).setup().get();
        assertEquals("Carol", text(again, R.id.name_tv));
        assertEquals("ICBC", text(again, R.id.bank_tv));
        assertEquals("6222020000000001", text(again, R.id.account_number_tv));
    }

    @Test
    public void recordsAreListedOnResume() throws Exception {
        ListView list = records(openPutForward(logIn("13800000003", "abc123")));
        // Needs at least two seeded records for this user. ImServer numbers records with ++lastWid
        // from 0 in users.txt order, so the first record line gets wid "1", and row 0 is expected
        // to be that record.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        assertEquals("1", cell(list, 0, R.id.wid));
        assertEquals("6222020000000001", cell(list, 0, R.id.bankCard));
        assertEquals("100", cell(list, 0, R.id.amount));
        assertEquals("done", cell(list, 0, R.id.status));
        assertEquals("2026-11-02 10:00", cell(list, 0, R.id.time));
    }

    @Test
    public void requestWithPayPasswordIsRecorded() throws Exception {
        PutForwardActivity activity = openPutForward(logIn("13800000003", "abc123"));
        saveAccount(activity, "Carol", "ICBC", "6222020000000009");
        ListView list = records(activity);
        waitFor(() -> list.getAdapter().getCount() >= 2);
        // ImServer appends a new record to the end of the user's list, so after submitting, the
        // new row sits at index before. Submission relies on this user's trade password being
        // 123456.
        int before = list.getAdapter().getCount();
        withdraw(activity, "300", "123456");
        waitForToast("withdrawal submitted");
        waitFor(() -> list.getAdapter().getCount() == before + 1);
        // The card is the number just saved, not the one from the first test, so the request uses
        // the latest saved account.
        assertEquals("6222020000000009", cell(list, before, R.id.bankCard));
        assertEquals("300", cell(list, before, R.id.amount));
        // ImServer logs only the URL query and not the request body, so this asserts that the
        // trade password travels in the form body.
        assertFalse(ImServer.queries.toString().contains("tradePwd"));
    }

    @Test
    public void emptyFieldsAndWrongPayPasswordAreRefused() throws Exception {
        PutForwardActivity activity = openPutForward(logIn("13800000003", "abc123"));
        // With no account saved, each later withdraw has one more field filled than the last, and
        // each expects its own toast. The expected toasts therefore assume the screen refuses on
        // the first empty field in this order: name, bank, account number, amount.
        withdraw(activity, "300", "123456");
        waitForToast("\u60a8\u8f93\u5165\u7684\u59d3\u540d\u6709\u8bef\uff01");
        saveAccount(activity, "Carol", "", "");
        withdraw(activity, "300", "123456");
        waitForToast("\u60a8\u8f93\u5165\u7684\u5f00\u6237\u884c\u6709\u8bef\uff01");
        saveAccount(activity, "Carol", "ICBC", "");
        withdraw(activity, "300", "123456");
        waitForToast("\u60a8\u8f93\u5165\u7684\u94f6\u884c\u8d26\u53f7\u6709\u8bef\uff01");
        saveAccount(activity, "Carol", "ICBC", "6222020000000001");
        withdraw(activity, "", "123456");
        waitForToast("\u60a8\u8f93\u5165\u7684\u63d0\u73b0\u91d1\u989d\u6709\u8bef\uff01");
        // 654321 differs from the trade password the third test relies on, so ImServer answers
        // with this message and the screen shows it as a toast.
        withdraw(activity, "300", "654321");
        waitForToast("wrong trade password");
        // handle still sends its JSON body, but with this status, and the screen is expected to
        // show its generic failure string.
        ImServer.status = 500;
        withdraw(activity, "300", "123456");
        waitForToast(activity.getString(R.string.request_failed));
    }
}
