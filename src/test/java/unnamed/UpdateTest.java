/*
 * Drives the main-menu update job against a separate UpdateServer process in three states: no
 * server, a server started with "9.0", and one serving a changed m.db. update returns the alert
 * each run gives, and the three texts must all differ. The station name and stored version must
 * change only after the served run, and the main menu must be on top at the end.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.App.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The data update against the stand-in server on 127.0.0.1 (the port of Update-URL).
 */
public class UpdateTest {

    private static Process server(String... extra) throws Exception {
        // UpdateServer gets port 8765, then 7, the version readVersion must report after a served
        // update, then the four files to serve and any extra arguments.
        String[] args = {new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/classes",
                "UpdateServer", "8765", "7", "src/main/resources/c.db", "target/m2.db", "src/main/resources/s.db",
                "src/main/resources/splash.png"};
        String[] all = new String[args.length + extra.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        Process p = new ProcessBuilder(all).redirectErrorStream(true).start();
        // Standard error is merged into the output, and reading one line blocks until the server
        // prints something, so the test does not connect before it is listening.
        new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        return p;
    }

    private static String update() throws Exception {
        home();
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
        return alertText();
    }

    @Test
    public void updateStoresTheServedData() throws Exception {
        start();
        TimetableData data = TehranMetroController.stationData;
        String oldName = data.getEntryName(1, 1);
        String newName = data.getEntryName(1, 2);
        // ISO-8859-1 maps each byte to one char and back, so replacing the UTF-16BE bytes of one
        // name with the other's works on the raw file.
        byte[] m = Files.readAllBytes(Paths.get("src/main/resources/m.db"));
        // The served m.db gives station 1 of line 1 the name of station 2.
        String changed = new String(m, "ISO-8859-1").replace(new String(oldName.getBytes("UTF-16BE"), "ISO-8859-1"),
                new String(newName.getBytes("UTF-16BE"), "ISO-8859-1"));
        Files.write(Paths.get("target/m2.db"), changed.getBytes("ISO-8859-1"));

        String noConnection = update();
        // The "9.0" server must give an alert different from the no-connection one while (1, 1)
        // keeps its old name, so a refused update stores nothing.
        Process refusing = server("9.0");
        String refused;
        try {
            refused = update();
        } finally {
            refusing.destroy();
            refusing.waitFor();
        }
        assertNotEquals(noConnection, refused);
        assertEquals(oldName, data.getEntryName(1, 1));

        Process serving = server();
        try {
            String done = update();
            assertNotEquals(noConnection, done);
            assertNotEquals(refused, done);
        } finally {
            serving.destroy();
        }
        // The name read through the same TimetableData instance changes, so a successful update
        // reloads the data the controller holds.
        assertEquals(newName, data.getEntryName(1, 1));
        assertEquals(7, TimetableData.readVersion());
        assertTrue(current() instanceof OptionList);
    }
}
