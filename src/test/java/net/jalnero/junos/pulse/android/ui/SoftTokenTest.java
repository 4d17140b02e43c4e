package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The code screen (code, countdown, PIN) and the management screens (rename, delete, pick). */
@RunWith(RobolectricTestRunner.class)
public class SoftTokenTest {
    private static final String SEED = "00112233445566778899aabbccddeeff";
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        // the token store is one per process: each test starts without tokens
        TokenManager tokens = TokenManager.getInstance(host.app);
        for (String serial : tokens.getTokenSerials()) {
            tokens.deleteToken(serial);
        }
    }

    @After
    public void stop() {
        host.stop();
    }

    /** RFC 6238 over 60 s steps, 8 digits, for the window of the given time, PIN digits added from the right. */
    private static String totp(long millis, String pin) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(HexFormat.of().parseHex(SEED), "HmacSHA1"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 60000).array());
        int o = h[19] & 15;
        char[] code = String.format("%08d", (ByteBuffer.wrap(h, o, 4).getInt() & 0x7fffffff) % 100000000).toCharArray();
        for (int i = 0; i < pin.length(); i++) {
            code[7 - i] = (char) ('0' + (code[7 - i] - '0' + pin.charAt(pin.length() - 1 - i) - '0') % 10);
        }
        return new String(code);
    }

    private static void assertCode(String pin, long before, Activity screen) throws Exception {
        String shown = ((TextView) screen.findViewById(R.id.text_code)).getText().toString();
        assertTrue(shown, Arrays.asList(totp(before, pin), totp(System.currentTimeMillis(), pin)).contains(shown));
    }

    @Test
    public void importsWhenEmptyThenShowsTheCodeItsCountdownAndTheCodeWithThePin() throws Exception {
        // no token yet: the import screen opens and its token comes back as the imported one
        Activity code = host.show(new Intent(host.app, RSASecurIDActivity.class));
        Activity imp = host.top();
        imp.findViewById(R.id.radioManualEntry).performClick();
        Host.type(imp, R.id.editSerialNumber, "123456789012");
        Host.type(imp, R.id.editSecret, SEED);
        Host.type(imp, R.id.editTokenName, "work");
        imp.findViewById(R.id.buttonImport).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(code).getNextStartedActivityForResult();
        Shadows.shadowOf(code).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(imp).getResultIntent());
        assertEquals("work", Shadows.shadowOf(code).getResultIntent().getStringExtra("ImportedTokenSerialNumber"));

        // with a token: after a second the code of this time step shows, counting down, and the PIN is asked
        long before = System.currentTimeMillis();
        code = host.show(new Intent(host.app, RSASecurIDActivity.class));
        host.idle(Duration.ofSeconds(1));
        assertEquals("work", ((TextView) code.findViewById(R.id.text_currentToken)).getText().toString());
        assertCode("", before, code);
        TextView left = code.findViewById(R.id.text_timeLeft);
        int seconds = Integer.parseInt(left.getText().toString().split(" ")[0]);
        assertTrue(seconds <= 60 && seconds >= 0);
        Thread.sleep(1500);
        host.idle(Duration.ZERO);
        assertTrue(left.getText().toString(), Integer.parseInt(left.getText().toString().split(" ")[0]) != seconds);

        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pin.findViewById(R.id.text_input_field)).setText("1234");
        before = System.currentTimeMillis();
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(Duration.ZERO);
        assertCode("1234", before, code);

        // back on the screen after leaving it, the countdown runs again
        host.resume(code);
        seconds = Integer.parseInt(left.getText().toString().split(" ")[0]);
        Thread.sleep(1500);
        host.idle(Duration.ZERO);
        assertTrue(left.getText().toString(), Integer.parseInt(left.getText().toString().split(" ")[0]) != seconds);
    }

    private static EditText field(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Activity pick(Activity management, int button, int row) {
        management.findViewById(button).performClick();
        host.idle(Duration.ZERO);
        Activity selection = host.top();
        ListView list = selection.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(management).getNextStartedActivityForResult();
        Shadows.shadowOf(management).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(selection).getResultIntent());
        return selection;
    }

    @Test
    public void renamesAndDeletesATokenPickedFromTheList() throws Exception {
        Activity management = host.show(new Intent(host.app, SoftTokenManagementActivity.class));
        management.findViewById(R.id.delete_token_button).performClick();
        assertEquals(management.getString(R.string.no_tokens), ShadowToast.getTextOfLatestToast());

        TokenManager tokens = TokenManager.getInstance(host.app);
        tokens.importToken("42", SEED, false);
        pick(management, R.id.rename_token_button, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = field(rename.getWindow().getDecorView());
        assertEquals("000000000042", name.getText().toString());
        name.setText("home");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(Duration.ZERO);
        assertEquals(Arrays.asList("home"), tokens.getTokenNames());

        pick(management, R.id.delete_token_button, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(Duration.ZERO);
        assertTrue(tokens.getTokenSerials().isEmpty());
    }

    @Test
    public void theSelectionListOffersImportAfterTheTokens() throws Exception {
        TokenManager.getInstance(host.app).importToken("7", SEED, false);
        Activity selection = host.show(new Intent(host.app, SoftTokenSelectionActivity.class)
            .putExtra(SoftTokenSelectionActivity.SHOW_IMPORT_OPTION, true));
        ListView list = selection.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        host.idle(Duration.ZERO);
        assertTrue(host.top() instanceof RSAImportTokenActivity);
    }
}
