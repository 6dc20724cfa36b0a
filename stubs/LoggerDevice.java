import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the logger device: speaks the logger's side of the protocol on standard input
 * and output, so that socat can put it behind a serial port. Commands end with a carriage
 * return and every reply ends with the prompt "CYC7>".
 */
public class LoggerDevice {

    static double S = 1.0, Vz1 = 0.01, Vz10 = 0.1, Vz100 = 1.0, battery = 6.0;
    static int SN = 1, SampleInterval = 60, SetTime = 0, cal = 0, gain = 0;
    static String Units = "ppb";
    // Milliseconds the device clock runs ahead of this machine's clock
    static long clockOffset = 0;

    public static void main(String[] args) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = System.in.read()) != -1) {
            if (c != '\r') {
                line.append((char) c);
                continue;
            }
            String[] words = line.toString().trim().split(" ", 2);
            line.setLength(0);
            System.out.print(answer(words[0], words.length > 1 ? words[1].trim() : "") + "\r\nCYC7>");
            System.out.flush();
        }
    }

    static String answer(String command, String arg) {
        String[] values = arg.split(",");
        switch (command) {
            case "SN": SN = Integer.parseInt(arg); return parms();
            case "SU": Units = arg; return parms();
            case "SR": SampleInterval = Integer.parseInt(arg); return parms();
            case "SC":
                S = Double.parseDouble(values[0]);
                Vz1 = Double.parseDouble(values[1]);
                Vz10 = Double.parseDouble(values[2]);
                Vz100 = Double.parseDouble(values[3]);
                return parms();
            case "CO": return parms();
            case "MB": return "Battery," + battery + ",";
            case "PC": gain = values[0].equals("1") ? Integer.parseInt(values[1]) : 0; // fall through
            case "MC3": return "Sensor," + (gain == 1 ? Vz1 : gain == 10 ? Vz10 : gain == 100 ? Vz100 : 0.0) + ",";
            case "Adjust":
                if (!arg.isEmpty()) {
                    cal = Integer.parseInt(arg);
                }
                return "Cal " + cal;
            case "TIME":
                LocalDateTime set = LocalDateTime.of(Integer.parseInt(values[2]), Integer.parseInt(values[0]),
                        Integer.parseInt(values[1]), Integer.parseInt(values[3]), Integer.parseInt(values[4]),
                        Integer.parseInt(values[5]));
                clockOffset = set.toEpochSecond(ZoneOffset.UTC) * 1000 - System.currentTimeMillis();
                SetTime = 1; // fall through
            case "BANNER":
                LocalDateTime now = LocalDateTime.ofEpochSecond((System.currentTimeMillis() + clockOffset) / 1000, 0, ZoneOffset.UTC);
                return "Time " + now.format(DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss"));
            default: return "Unknown command " + command;
        }
    }

    // The eight parameters in the order Logger.getAllLoggerParms() reads them
    static String parms() {
        return "Parameters," + S + "," + Vz1 + "," + Vz10 + "," + Vz100 + "," + SN + "," + SampleInterval + ","
                + Units + "," + SetTime + ",";
    }
}
