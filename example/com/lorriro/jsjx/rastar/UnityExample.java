/*
 * Drives U3DActivity from a steps file inside a Robolectric test, one step per line. run reads the
 * file and hands each line to step. It then pumps the main looper for about 700 ms of real time so
 * that posted callbacks finish. Next it prints the log entries that step produced under two tags,
 * and ends with a one-line picture of the screen from showing. The counter seen carries across
 * steps, so earlier log entries are never printed twice. start, later, views, find and dialogView
 * are inherited from SdkTestBase and are used as given.
 */
package com.lorriro.jsjx.rastar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriro.demo.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Plays Unity's part: starts the stand-in server and U3DActivity, then runs the steps in the file
 * that -Dsteps names, one a line: a U3DActivity entry point with its arguments, or the player's
 * "type TEXT", "tap LABEL" or "back" on what is showing, or "wait MINUTES" of the device's time.
 * After each step it prints what Unity was sent and what is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample extends SdkTestBase {

    @Test
    public void run() throws Exception {
        // Index of the first log entry not yet printed. The ShadowLog list keeps growing through
        // the run, so each step prints only logs.subList(seen, size).
        int seen = 0;
        U3DActivity activity = start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            // The # test looks at the untrimmed line, so "  # note" is not skipped and ends up as
            // an unknown step.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A limit of 2 keeps everything after the first space as one argument: "type Ann Lee"
            // gives ["type", "Ann Lee"], and "back" gives a one-element array.
            step(activity, line.trim().split(" ", 2));
            // Work handed to the main looper from other threads, such as HTTP replies, arrives
            // while this loop runs. Idling every 20 ms for 700 ms (about 35 passes) lets those
            // callbacks, and anything they post, run before the output is printed.
            long end = System.currentTimeMillis() + 700;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (ShadowLog.LogItem item : logs.subList(seen, logs.size())) {
                if (item.tag.equals("Unity") || item.tag.equals("RAstar")) {
                    System.out.println("  " + item.tag + ": " + item.msg);
                }
            }
            seen = logs.size();
            System.out.println("  showing: " + showing(activity));
        }
    }

    private void step(U3DActivity activity, String[] s) {
        // A bare step such as "back" gets "" as its argument.
        String arg = s.length > 1 ? s[1] : "";
        switch (s[0]) {
            case "GetConfig":
                System.out.println("  GetConfig: " + ConfigManager.GetConfig());
                break;
            case "GetSDKParams":
                U3DActivity.GetSDKParams();
                break;
            case "DoLogin":
                U3DActivity.DoLogin();
                break;
            case "DoSwitch":
                U3DActivity.DoSwitch();
                break;
            case "DoLogout":
                U3DActivity.DoLogout();
                break;
            case "DoCallService":
                U3DActivity.DoCallService();
                break;
            case "DoSDKQuit":
                U3DActivity.DoSDKQuit();
                break;
            case "DoSubmitData":
                // The argument is an integer followed by key=value words. For example, "3
                // role_id=9 name=a=b" calls DoSubmitData(3, {role_id=9, name=a=b}). The limit of 2
                // keeps later '=' signs in the value, and a word without '=' makes [1] throw.
                String[] words = arg.split(" ");
                HashMap<String, String> data = new HashMap<>();
                for (String pair : Arrays.copyOfRange(words, 1, words.length)) {
                    data.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                }
                U3DActivity.DoSubmitData(Integer.parseInt(words[0]), data);
                break;
            case "LaunchPay":
                String[] a = arg.split(" ");
                // Needs at least four space-separated words, mapped in order to the first four
                // parameters. A fifth is optional and defaults to "", so no value can contain a
                // space.
                U3DActivity.LaunchPay(a[0], a[1], a[2], a[3], a.length > 4 ? a[4] : "");
                break;
            case "type":
                // Fills the first EditText in the dialog that is still empty, in the order views
                // yields them. Repeated type steps therefore fill fields one after another, and a
                // field prefilled from the saved login is passed over.
                for (View view : views(dialogView(), View.class)) {
                    if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
                        ((EditText) view).setText(arg);
                        break;
                    }
                }
                break;
            case "tap":
                // A showing list dialog is tried first: arg is compared with String.valueOf of
                // each adapter item, and a match clicks that row and ends the step.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null && dialog.isShowing()) {
                    ListView list = ((AlertDialog) dialog).getListView();
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        if (arg.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                            shadowOf((AlertDialog) dialog).clickOnItem(i);
                            return;
                        }
                    }
                }
                // Otherwise the dialog is searched before the activity's own views, so a dialog
                // button wins over a same-labelled view behind it.
                View view = find(dialogView(), TextView.class, arg);
                view = view != null ? view : find(activity.getWindow().getDecorView(), TextView.class, arg);
                if (view == null) {
                    System.out.println("  nothing labelled " + arg);
                } else {
                    view.performClick();
                }
                break;
            case "wait":
                // arg is a whole number of minutes handed to later as a Duration, so "wait 5"
                // moves by five minutes.
                later(Duration.ofMinutes(Long.parseLong(arg)));
                break;
            case "back":
                if (ShadowDialog.getLatestDialog() != null) {
                    ShadowDialog.getLatestDialog().onBackPressed();
                }
                break;
            default:
                System.out.println("  unknown step");
        }
    }

    /** The showing dialog's page and URL, or its texts; and the floating button, if shown. */
    private static String showing(U3DActivity activity) {
        StringBuilder sb = new StringBuilder();
        // A WebView anywhere in the dialog decides the answer at once. Only its last loaded URL is
        // returned, without texts, list items or the floating button.
        for (View view : views(dialogView(), View.class)) {
            if (view instanceof WebView) {
                return "page " + shadowOf((WebView) view).getLastLoadedUrl();
            }
            if (view instanceof TextView && view.isShown()) {
                TextView text = (TextView) view;
                // A password field that holds text prints as ***. Any visible text view that is
                // empty prints its hint instead, as in "[Password: ]".
                boolean secret = (text.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
                CharSequence shown = secret && text.getText().length() > 0 ? "***" : text.getText();
                sb.append(shown.length() > 0 ? "[" + shown + "] " : "[" + text.getHint() + ": ] ");
            }
        }
        // List dialog rows follow the texts in parentheses, e.g. "(Switch) (Log out) ".
        if (dialogView() instanceof ViewGroup && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                sb.append("(").append(list.getAdapter().getItem(i)).append(") ");
            }
        }
        // A full result reads like "dialog [Login] [Account: ] ; floating button [SDK]", or "no
        // dialog" when no text or row is showing.
        String dialog = sb.length() > 0 ? "dialog " + sb : "no dialog";
        View floatButton = find(activity.getWindow().getDecorView(), TextView.class, "SDK");
        return dialog + (floatButton != null ? "; floating button [SDK]" : "");
    }
}
