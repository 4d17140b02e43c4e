package net.jalnero.hostchecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import net.jalnero.hostchecker.nar.http.HttpNar;
import net.jalnero.junos.pulse.android.host.GatewayTrust;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.GatewayServer;

/** The NAR server's control commands over its loopback socket, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NarServerTest {
    private final GatewayServer gateway = new GatewayServer();

    @After
    public void stop() {
        gateway.stop();
    }

    private Socket send(String... lines) throws Exception {
        String port = Files.readAllLines(HttpNar.context.getFileStreamPath("narport.txt").toPath()).get(0);
        Socket socket = new Socket("127.0.0.1", Integer.parseInt(port));
        PrintWriter out = new PrintWriter(socket.getOutputStream());
        for (String line : lines) {
            out.println(line);
        }
        out.flush();
        return socket;
    }

    /** Sends start with the given DSPREAUTH; returns the reply's status and outcome. */
    private String[] start(String preauth) throws Exception {
        try (Socket socket = send("start", "Parameter0process_timeout=0", "User-Agent:test",
                "IC=" + gateway.getHost(), "Cookie=" + preauth, "DSSIGNIN=url_default")) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            return new String[] { in.readLine(), in.readLine() };
        }
    }

    /** A DSPREAUTH the gateway hands out with its host check page. */
    private String preauth() throws Exception {
        HttpsURLConnection welcome = (HttpsURLConnection) new URL(gateway.getSignInUrl()).openConnection();
        for (String cookie : welcome.getHeaderFields().get("Set-Cookie")) {
            if (cookie.startsWith("DSPREAUTH=")) {
                return cookie.substring(10, cookie.indexOf(';'));
            }
        }
        throw new AssertionError("no DSPREAUTH");
    }

    @Test(timeout = 60000)
    public void startRunsTheHandshakeFinishAndUnknownActionsKeepServingStopEnds() throws Exception {
        gateway.start();
        gateway.setHostCheckRequired(true);
        HttpNar.context = RuntimeEnvironment.getApplication();
        Thread nar = new Thread(() -> HttpNar.start(new String[] { "Parameter0", "process_timeout=0" }));
        nar.start();
        GatewayTrust.trust(gateway);

        assertArrayEquals(new String[] { "200", "allow" }, start(preauth()));
        gateway.setHostCheckVerdict(GatewayServer.Verdict.LIMITED);
        assertArrayEquals(new String[] { "200", "isolate" }, start(preauth()));
        gateway.setHostCheckVerdict(GatewayServer.Verdict.REMEDIATE);
        assertArrayEquals(new String[] { "403", "none" }, start(preauth()));
        // a DSPREAUTH the gateway does not know: the gateway's 403 is the status
        assertArrayEquals(new String[] { "403", "error" }, start("unknown"));
        // FinishHS and an unknown action leave the server serving
        send("FinishHS").close();
        send("bogus").close();
        assertEquals("403", start("unknown")[0]);
        // a new DSPREAUTH from the app is the one the next try sends
        gateway.setHostCheckVerdict(GatewayServer.Verdict.PASS);
        send("setcookie", "DSPREAUTH=" + preauth()).close();
        try (Socket socket = send("tryagain")) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            assertArrayEquals(new String[] { "200", "allow" }, new String[] { in.readLine(), in.readLine() });
        }
        send("stop").close();
        nar.join(10000);
        assertFalse(nar.isAlive());
    }
}
