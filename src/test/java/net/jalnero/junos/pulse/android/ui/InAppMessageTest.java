package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.host.Host;
import net.jalnero.junos.pulse.android.message.MessageStore;
import net.jalnero.junos.pulse.android.service.RemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** In-app messages pushed by the server: list, detail, popup, read, delete, clear all. */
@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    private void push(String cmd) {
        host.app.startService(new Intent(host.app, RemoteService.class).setFlags(99)
            .putExtra("msgbody", cmd).putExtra("type", "gcm"));
        host.idle(Duration.ofMillis(100)); // the command
        host.idle(Duration.ofMillis(100)); // its broadcast
    }

    private TextView row(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return (TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
    }

    @Test
    public void pushedMessagesAreListedOpenedReadDeletedAndCleared() throws Exception {
        IAMHistoryActivity history = (IAMHistoryActivity) host.show(new Intent(host.app, IAMHistoryActivity.class));
        ListView list = (ListView) history.findViewById(R.id.messages_list);
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(history.findViewById(R.id.clear_all_btn).isEnabled());

        // the list open while a message comes in shows it at once, unread
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        push("{\"title\":\"Plain\",\"message\":\"Read [this] now\",\"link\":\"http://127.0.0.1/x?did={}&k={}\"}");
        push("{\"title\":\"Rich\",\"htmlContent\":\"<p>Hello</p>\",\"leftButtonId\":2,\"leftButtonLabel\":\"Delete\"}");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        TextView plain = row(list, 0);
        assertEquals("Plain", plain.getText().toString());
        assertEquals(Typeface.BOLD, plain.getTypeface().getStyle());

        // a text message opens as a popup with its link, and is read from then on
        plain.performClick();
        host.idle(Duration.ofMillis(100));
        IAMPopupActivity popup = (IAMPopupActivity) host.top();
        Spanned text = (Spanned) ((TextView) popup.findViewById(R.id.message)).getText();
        assertEquals("Read this now", text.toString());
        // the link gets the device's value in place of a known placeholder and keeps an unknown one
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(null);
        assertEquals("http://127.0.0.1/x?did=a1b2c3&k={}", Shadows.shadowOf(popup).getNextStartedActivity().getDataString());
        popup.findViewById(R.id.button1).performClick();
        host.idle(Duration.ofMillis(100));
        assertEquals(history, host.top());
        history.refreshMessages();
        assertEquals(Typeface.NORMAL, row(list, 0).getTypeface().getStyle());

        // an HTML message opens in detail; its delete button removes it
        row(list, 1).performClick();
        host.idle(Duration.ofMillis(100));
        IAMDetailActivity detail = (IAMDetailActivity) host.top();
        assertEquals("Rich", ((TextView) detail.findViewById(R.id.title_holder)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.webview).getVisibility());
        detail.findViewById(R.id.leftButton).performClick();
        assertTrue(detail.isFinishing());
        history.refreshMessages();
        assertEquals(1, list.getAdapter().getCount());

        // clear all asks first, and empties the list
        history.findViewById(R.id.clear_all_btn).performClick();
        host.idle(Duration.ofMillis(100));
        Activity warning = host.top();
        assertTrue(warning instanceof ClearAllMessagesWarningActivity);
        assertEquals(View.VISIBLE, warning.findViewById(R.id.checkBox1).getVisibility());
        warning.findViewById(R.id.ok_btn).performClick();
        history.refreshMessages();
        assertEquals(0, MessageStore.getMessages(host.app).size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.message_empty_list).getVisibility());
    }

    @Test
    public void unreadablePushedMessageIsNotKept() {
        push("{\"title\":");
        assertEquals(0, MessageStore.getMessages(host.app).size());
    }
}
