package Serialio;

import java.io.IOException;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * Stand-in for the outside serial-port library's port: opens the port named in a SerialConfig
 * and hands the work to jSerialComm.
 */
public class SerialPortLocal {

    private final SerialPort port;

    public SerialPortLocal(SerialConfig cfg) throws IOException {
        try {
            port = SerialPort.getCommPort(cfg.port);
        } catch (SerialPortInvalidPortException e) {
            throw new IOException("Cannot open serial port " + cfg.port, e);
        }
        port.setComPortParameters(SerialConfig.BIT_RATES[cfg.bitRate], cfg.dataBits + 5,
                cfg.stopBits + 1, cfg.parity);
        if (!port.openPort()) {
            throw new IOException("Cannot open serial port " + cfg.port);
        }
    }

    // Longest wait of getByte() in milliseconds
    public void setTimeoutRx(int millis) {
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, millis, 0);
    }

    public void rxFlush() {
        port.flushIOBuffers();
    }

    public void putByte(byte b) throws IOException {
        if (port.writeBytes(new byte[] {b}, 1) != 1) {
            throw new IOException("Write failed on " + port.getSystemPortPath());
        }
    }

    public int rxReadyCount() {
        return port.bytesAvailable();
    }

    // Returns the next byte, or -1 if none came within the rx timeout
    public int getByte() {
        byte[] b = new byte[1];
        return port.readBytes(b, 1) == 1 ? b[0] & 0xff : -1;
    }

    public void close() {
        port.closePort();
    }
}
