import java.time.Instant;

import Turner.Logger;

/**
 * Opens a logger on the serial port given as the argument, prints its parameters, voltages and
 * clock, sets the clock from network time and prints it again.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Logger logger = new Logger(args[0]);
        System.out.println("S " + logger.S + ", Vz1 " + logger.Vz1 + ", Vz10 " + logger.Vz10 + ", Vz100 " + logger.Vz100
                + ", SN " + logger.SN + ", interval " + logger.SampleInterval + ", units " + logger.Units
                + ", time set " + logger.SetTime);
        System.out.println("Battery voltage: " + logger.getBatteryVoltage());
        System.out.println("Sensor voltage: " + logger.getSensorVoltage());
        System.out.println("Logger clock: " + Instant.ofEpochSecond(logger.getTime()));
        logger.setTime();
        System.out.println("Logger clock after setTime: " + Instant.ofEpochSecond(logger.getTime()));
        logger.close();
    }
}
