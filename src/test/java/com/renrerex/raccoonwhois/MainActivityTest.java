package com.renrerex.raccoonwhois;

import static com.renrerex.raccoonwhois.Start.lookUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Process sServer;

    @BeforeClass
    public static void startServer() throws IOException {
        // Uses the running JRE's java launcher with a relative source path, so the working
        // directory must be the project root.
        sServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WhoisServer.java")
                .redirectErrorStream(true).start();
        // The stand-in prints one line once it listens.
        new BufferedReader(new InputStreamReader(sServer.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        sServer.destroy();
    }

    @Test
    public void showsTheRecordOfTheTypedDomain() throws InterruptedException {
        assertTrue(lookUp("example.com").startsWith("Domain Name: EXAMPLE.COM\n"));
    }

    @Test
    public void showsNoResponseForAZoneWithoutServer() throws InterruptedException {
        assertEquals("There is no response for this domain", lookUp("example.zzz"));
    }

    @Test
    public void showsNothingForAnEmptyFieldOrANameWithoutZone() throws InterruptedException {
        assertEquals("", lookUp(""));
        assertEquals("", lookUp("example"));
    }

    @Test
    public void endsALookupThatTheServerNeverAnswers() throws IOException, InterruptedException {
        // The stand-in serves one connection at a time: while this one stays silent, the lookup's
        // connection waits unanswered.
        try (Socket silent = new Socket(InetAddress.getLoopbackAddress(), 43)) {
            // The read must time out within lookUp's 20 s wait, or the screen would still be
            // empty.
            assertEquals("java.net.SocketTimeoutException: No answer from whois.verisign-grs.com",
                    lookUp("example.com"));
            // A query line lets the stand-in go on to the next connection.
            silent.getOutputStream().write('\n');
        }
    }
}
