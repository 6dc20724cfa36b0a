package Misc;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.net.ntp.NTPUDPClient;

public class SntpClient {

    /**
     * Asks the NTP server named by the system property "ntp.server" for the time and returns it
     * as "UTC MM-dd-yyyy HH:mm:ss": the date is token 1 and the time token 2, month 1-based.
     */
    public static String getUTCDate() throws Exception {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(Duration.ofSeconds(5));
        try {
            client.open();
            InetAddress server = InetAddress.getByName(System.getProperty("ntp.server"));
            long millis = client.getTime(server).getMessage().getTransmitTimeStamp().getTime();

            SimpleDateFormat format = new SimpleDateFormat("'UTC' MM-dd-yyyy HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date(millis));
        } finally {
            client.close();
        }
    }
}
