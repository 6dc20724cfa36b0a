/*
 * Tests Logger against the LoggerDevice program, which socat runs as a separate java process at
 * the far end of a pty linked at PORT. One Logger is opened on that link before all tests, and
 * every test shares it and the device's state. The ntp.server property points SntpClient at
 * localhost, so the clock test needs an NTP server there. Order puts the parameter check first,
 * before other tests change the device, and the close last, so the port stays open for the tests
 * between them.
 */
package Turner;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Drives Logger against the device stand-in, which socat puts behind a pty.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoggerTest {

    static final String PORT = "/tmp/ttyLOGGERTEST";
    static Process device;
    static Logger logger;

    // Starts socat with a pty linked at link and the command on its other end
    static Process socat(String link, String command) throws Exception {
        Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "EXEC:" + command).start();
        // Waits at most 50 × 100 ms = 5 s for socat to create the link, then returns anyway, so a
        // slow start shows up as a failure to open the port.
        for (int i = 0; i < 50 && !Files.exists(Path.of(link)); i++) {
            Thread.sleep(100);
        }
        return p;
    }

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("ntp.server", "localhost");
        // The device runs from target/classes, so LoggerDevice must be compiled there before the
        // tests start.
        device = socat(PORT, "java -cp target/classes LoggerDevice");
        logger = new Logger(PORT);
    }

    @AfterAll
    static void stop() {
        device.destroy();
    }

    @Test
    @Order(1)
    void connectReadsAllParameters() {
        // These match LoggerDevice's initial field values and hold only while no other test has
        // changed them yet.
        assertEquals(1.0, logger.S);
        assertEquals(0.01, logger.Vz1);
        assertEquals(0.1, logger.Vz10);
        assertEquals(1.0, logger.Vz100);
        assertEquals(1, logger.SN);
        assertEquals(60, logger.SampleInterval);
        assertEquals("ppb", logger.Units);
        assertEquals(0, logger.SetTime);
    }

    @Test
    void sendReceivesReplyUpToPrompt() throws Exception {
        logger.send("MB");
        // The reply still holds the device's CR LF and prompt, which \s* and the literal prompt
        // match.
        assertTrue(logger.receive().matches("Battery,6.0,\\s*CYC7>"));
    }

    @Test
    void adjustIsSetAndRead() throws Exception {
        logger.setAdjust(-7);
        assertEquals(-7, logger.getAdjust());
    }

    @Test
    void clockIsReadAndSetFromNetworkTime() throws Exception {
        // The device reads month, day, year, hour, minute and second in that order, so this sets
        // 2030-03-25 13:14:15 UTC.
        logger.send("TIME 3,25,2030,13,14,15");
        logger.receive();
        assertEquals(Instant.parse("2030-03-25T13:14:15Z").getEpochSecond(), logger.getTime());

        logger.setTime();
        // The 3-second tolerance covers the network round trip and whole-second truncation.
        assertEquals(System.currentTimeMillis() / 1000, logger.getTime(), 3);
    }

    @Test
    void settingsAreReadBack() throws Exception {
        logger.setSN(4321);
        logger.setUnits("mg/L");
        logger.setInterval(15);
        logger.setCoefficients(1.5, 0.02, 0.25, 2.125);
        logger.getAllLoggerParms();
        assertEquals(4321, logger.SN);
        assertEquals("mg/L", logger.Units);
        assertEquals(15, logger.SampleInterval);
        assertArrayEquals(new double[] {1.5, 0.02, 0.25, 2.125},
                new double[] {logger.S, logger.Vz1, logger.Vz10, logger.Vz100});
    }

    @Test
    void sensorPowerAndVoltages() throws Exception {
        assertEquals(6.0, logger.getBatteryVoltage());
        // Rereads the coefficients, since settingsAreReadBack may already have changed Vz10 on the
        // device.
        logger.getAllLoggerParms();
        logger.setPowerOn(10);
        assertEquals(logger.Vz10, logger.getSensorVoltage());
        logger.setPowerOff();
        assertEquals(0.0, logger.getSensorVoltage());
    }

    @Test
    void badArgumentsThrowBeforeSending() {
        assertThrows(LoggerException.class, () -> logger.setAdjust(32));
        assertThrows(LoggerException.class, () -> logger.setPowerOn(5));
        assertThrows(LoggerException.class, () -> logger.setUnits("123456789012345678901"));
    }

    @Test
    void silentPortTimesOutAndIsReleased() throws Exception {
        Process silent = socat("/tmp/ttySILENT", "sleep 30");
        try {
            // The second try times out too, as the first gave the port back
            for (int i = 0; i < 2; i++) {
                LoggerException e = assertThrows(LoggerException.class, () -> new Logger("/tmp/ttySILENT"));
                assertEquals("Logger response time out.", e.getMessage());
            }
        } finally {
            silent.destroy();
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void closeReleasesPort() {
        logger.close();
        // The shared logger is closed only here, which Integer.MAX_VALUE makes the last test.
        assertThrows(IOException.class, () -> logger.send("CO"));
    }
}
