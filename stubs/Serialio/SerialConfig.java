package Serialio;

/**
 * Stand-in for the outside serial-port library's port settings: holds the port name and the
 * line setting codes that SerialPortLocal applies through jSerialComm.
 */
public class SerialConfig {

    // Bit rate codes index this table, so code 7 is 9600 baud
    static final int[] BIT_RATES = {110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};

    String port;
    int bitRate;
    int dataBits;
    int parity;
    int stopBits;

    public SerialConfig(String port) {
        this.port = port;
    }

    public void setBitRate(int code) {
        bitRate = code;
    }

    // Code 0 is 5 bits through code 3, 8 bits
    public void setDataBits(int code) {
        dataBits = code;
    }

    // Code 0 is no parity
    public void setParity(int code) {
        parity = code;
    }

    // Code 0 is one stop bit
    public void setStopBits(int code) {
        stopBits = code;
    }
}
