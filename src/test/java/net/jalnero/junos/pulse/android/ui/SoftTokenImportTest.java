package net.jalnero.junos.pulse.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The import screen: a token by serial and seed comes back under its name. */
@RunWith(RobolectricTestRunner.class)
public class SoftTokenImportTest {
    private RSAImportTokenActivity open() {
        return Robolectric.buildActivity(RSAImportTokenActivity.class,
            new Intent().setClassName("net.jalnero.junos.pulse.android", RSAImportTokenActivity.class.getName())).setup().get();
    }

    @Test
    public void importsBySerialAndSeed() {
        RSAImportTokenActivity screen = open();
        screen.findViewById(R.id.radioManualEntry).performClick();
        Host.type(screen, R.id.editSerialNumber, "123456789012");
        Host.type(screen, R.id.editSecret, "00112233445566778899aabbccddeeff");
        Host.type(screen, R.id.editTokenName, "work");
        screen.findViewById(R.id.buttonImport).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("work", Shadows.shadowOf(screen).getResultIntent().getStringExtra("auth_rsa_token_name"));

    }

    @Test
    public void importsTheBundledFileAndRefusesAShortTokenString() {
        RSAImportTokenActivity screen = open();
        screen.findViewById(R.id.radioImportFile).performClick();
        Host.type(screen, R.id.editSerialNumber, "12345");
        screen.findViewById(R.id.buttonImport).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.token_import_badlength), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.radioDefaultToken).performClick();
        Host.type(screen, R.id.editSerialNumber, "sampleuser_000119076712.sdtid");
        screen.findViewById(R.id.buttonImport).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("sampleuser", Shadows.shadowOf(screen).getResultIntent().getStringExtra("auth_rsa_token_name"));
    }
}
