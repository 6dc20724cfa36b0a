/*
 * Controls a data logger over a serial port using short text commands and parsing its text
 * replies. The constructor opens the port and at once reads the stored parameters through
 * getAllLoggerParms. Each command method calls send and then waits in receive, which collects
 * bytes until the "CYC7>" prompt arrives. send clears the port's receive buffer and the shared
 * bufferString, and receive appends to that field. getAdjust and getTime then parse bufferString
 * directly, so calls on one instance must not overlap.
 */
package Turner;

import Misc.SntpClient;

import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.TimeZone;

public class Logger {

    /**
     * Public fields filled by getAllLoggerParms from comma-separated fields 1 to 8 of the "CO"
     * reply, in declaration order.
     */
    public double S;
    public double Vz1;
    public double Vz10;
    public double Vz100;
    public int SN;
    public int SampleInterval;
    public String Units;
    public int SetTime;

    /**
     * Holds the reply to the most recent command: send empties it, receive appends to it, and the
     * parsing methods read it after receive returns.
     */
    private String bufferString = "";
    private String[] arrayString;
    
    //comm port object
    SerialPortLocal localPort;

    /**
     * Fails if the port cannot be opened or the parameter reply cannot be parsed, so a constructed
     * Logger always has its parameter fields set from the device.
     */
    public Logger(String port) throws Exception {
        SerialConfig serCfg = new SerialConfig(port);

        serCfg.setBitRate(7);
        serCfg.setDataBits(3);
        serCfg.setParity(0);
        serCfg.setStopBits(0);

        this.localPort = new SerialPortLocal(serCfg);
        System.out.println("Open serial port: " + port);
        try {
            // Set default response time (milliseconds)
            localPort.setTimeoutRx(5000);
            getAllLoggerParms();
        } catch (Exception e) {
            // Closing here before rethrowing releases the port, because the caller never receives
            // an object it could close.
            close();    //Release the port, no object is left to close it
            throw e;
        }

    }

    /**
     * Prints and swallows any exception, so the constructor's failure path can call it and still
     * rethrow the original error.
     */
    public void close() {
        try {
            System.out.println("Closed serial port.");
            this.localPort.close();
        } catch (Exception e) {
            System.out.println("Close port exception: " + e);
        }
    }

    /*
     * --- send(ss) sends a string to the Turner
     */
    public void send(String ss) throws Exception {

        // Discarding pending input and the old buffer keeps stale bytes out of the reply that
        // receive collects for this command.
        localPort.rxFlush();
        bufferString = "";    //RESET THE BUFFER STRING

        ss = ss.concat("\r"); //Add CR to string
        for (int i = 0; i < ss.length(); i++) {
            localPort.putByte((byte) ss.charAt(i));
            // Characters go out 10 ms apart, so "MB" plus the carriage return takes about 30 ms.
            Thread.sleep(10);
        }
    }

    /*
     * --- receive() receives a message from the Turner, returns as a String
     */
    public String receive() throws Exception, LoggerException {

        long startTime = System.currentTimeMillis();

        // Polls every 100 ms for up to 2 seconds, appending whatever bytes are ready on each pass.
        // Bytes not read on one pass are picked up on a later one.
        while (System.currentTimeMillis() - startTime < 2000) {

            for (int i = 0; i < localPort.rxReadyCount(); i++) {
                bufferString = bufferString + (char) localPort.getByte();
            }

            // The logger prompt marks the end of a response
            if (bufferString.contains("CYC7>")) {
                // The returned text includes everything received up to and including the prompt.
                return bufferString;
            }
            Thread.sleep(100);
        }
        throw new LoggerException("Logger response time out.");
    }
    
    //GET ADJUST PARAMETERS
    //============================================================================================
    public int getAdjust() throws Exception{
        int indexCal;
        send("Adjust ");
        receive();

        //Find the index of the string "Cal" in message
        indexCal = bufferString.indexOf("Cal");

        //Break the response into tokens to extract the value
        String splitBufferString = bufferString.substring(indexCal, bufferString.length() - 1);//New substring String
        
        ArrayList<String> splitArray = new ArrayList<String>();        //Creates ArrayList
        Scanner tokenize = new Scanner(splitBufferString);

        while (tokenize.hasNext()) {
            splitArray.add(tokenize.next());
        }

        // Takes the token after the one starting at "Cal", so "Cal 5 ..." gives 5.
        String adjust = splitArray.get(1).trim();
        
        //convert to Int and return value
        return Integer.parseInt(adjust);

    }

    public void setAdjust(int adjust) throws Exception, LoggerException {
        // Only -31 to 31 are sent. For example, 31 becomes "Adjust 31", while 32 is rejected
        // without writing anything to the port.
        if (Math.abs(adjust) < 32) {
            send("Adjust " + String.valueOf(adjust));
            receive();
        } else 
        {
            throw new LoggerException("Adjustment out of range");
        }

    }
    
    //======================================================================================

    //GET / SET TIME ROUTINES
    //======================================================================================
    public long getTime() throws Exception {
        String substring;

        send("BANNER");
        receive();

        //create string to extract Date and Time
        int indexTime = bufferString.indexOf("Time");

        //substring
        substring = bufferString.substring(indexTime, bufferString.length() - 1);

        //ArrayList array to tokenize
        ArrayList<String> dateTimeArrayList = new ArrayList<String>();

        //string scanner instantiation
        Scanner tokenize = new Scanner(substring);

        while (tokenize.hasNext()) {
            dateTimeArrayList.add(tokenize.next());
        }

        String dateString = dateTimeArrayList.get(1).trim();//Date     
        String timeString = dateTimeArrayList.get(2).trim();//Time

        //Array of Strings to store month date year hours mins sec
        String[] arrayMonthDayYear = dateString.split("-");
        String[] arrayHrsMinSec = timeString.split(":");

        //convert tokenized strings to int
        int month = Integer.parseInt(arrayMonthDayYear[0]) - 1; //month
        int day = Integer.parseInt(arrayMonthDayYear[1]); //day
        int year = Integer.parseInt(arrayMonthDayYear[2]); //year
        int hrs = Integer.parseInt(arrayHrsMinSec[0]); //hours
        int min = Integer.parseInt(arrayHrsMinSec[1]); //min
        int sec = Integer.parseInt(arrayHrsMinSec[2]); //sec

        //set UTC
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(year, month, day, hrs, min, sec);

        // Seconds since the epoch in UTC. A date of 01-02-2020 with a time of 00:00:00 gives
        // 1577923200.
        long time = calendar.getTimeInMillis() / 1000;

        return time;
    }

    public void setTime() throws Exception {

        String dateString = SntpClient.getUTCDate();
        ArrayList<String> dateUTCArray = new ArrayList<String>(); //Creates ArrayList
        Scanner tokenize = new Scanner(dateString); //string scanner instantiation

        while (tokenize.hasNext()) {
            dateUTCArray.add(tokenize.next());
        }
        
        // Tokens 1 and 2 are read as month-day-year and hours:minutes:seconds, the same layout
        // getTime parses. The month is not shifted here, so it is sent just as it was read.
        String date = dateUTCArray.get(1).trim();
        String[] arrayDate = date.split("-");
        int month = Integer.parseInt(arrayDate[0]);
        int day = Integer.parseInt(arrayDate[1]);
        int year = Integer.parseInt(arrayDate[2]);
        
        String time = dateUTCArray.get(2).trim(); //Time
        String[] arrayTime = time.split(":");
        int hrs = Integer.parseInt(arrayTime[0]);
        int min = Integer.parseInt(arrayTime[1]);
        int sec = Integer.parseInt(arrayTime[2]);

        // parseInt drops leading zeros, so "01-02-2020 00:00:05" is sent as "TIME 1,2,2020,0,0,5".
        send("TIME " + month + "," + day + "," + year + "," + hrs + "," + min + "," + sec);
        receive();

    }

    //============================================================================================
    //GET LOGGER PARAMETERS
    //============================================================================================
    public void getAllLoggerParms() throws Exception{
        
        //S, Vz1, Vz10, Vz100, Sensor Number, Interval, Units, Set Time
        
        send("CO ");
        String receive = receive();
        
        // Element 0, the text before the first comma, is ignored. A reply with fewer than nine
        // fields throws ArrayIndexOutOfBoundsException.
        String[] mystring = receive.split(",");

        S = Double.parseDouble(mystring[1]);
        Vz1 = Double.parseDouble(mystring[2]);
        Vz10 = Double.parseDouble(mystring[3]);
        Vz100 = Double.parseDouble(mystring[4]);
        SN = Integer.parseInt(mystring[5]);
        SampleInterval = Integer.parseInt(mystring[6]);
        Units = mystring[7];//string
        SetTime = Integer.parseInt(mystring[8]);
        
    }

    public void setSN(int sn) throws Exception{

        send("SN " + sn);
        receive();
    }

    public void setUnits(String units) throws Exception {

        // Units longer than 20 characters are rejected before anything is sent.
        if (units.length() > 20) { // The length of the units argument
            throw new LoggerException();
        }

        send("SU " + units);
        receive();
    }

    public void setInterval(int interval)  throws Exception {
        send("SR " + interval);
        receive();
    }

    public void setPowerOn(int gain) throws Exception {
        // Only gains 1, 10 and 100 are accepted; a gain of 10 is sent as "PC 1,10".
        if (gain == 1 || gain == 10 || gain == 100) {
            send("PC 1," + gain);
            receive();
        } else {
            throw new LoggerException();
        }
    }

    public void setPowerOff() throws Exception {
        send("PC 0");
        receive();
    }

    public double getBatteryVoltage() throws Exception{
        send("MB");  // Ask for Battery Voltage.
        String receive = receive();
        String[] mystring = receive.split(",");
        // The voltage is the second comma-separated field of the reply.
        return Double.parseDouble(mystring[1]);

    }

    public double getSensorVoltage() throws Exception {

        send("MC3");

        String receive = receive();
        String[] mystring = receive.split(",");
        System.out.println("here is the string: " + mystring[1]);
        return Double.parseDouble(mystring[1]);

    }

    //=========================================================
    public void setCoefficients(double S, double Vz1, double Vz10, double Vz100) throws Exception, LoggerException{

        System.out.println("setting coeffs ");
        // Each value is formatted with five decimals in a field at least 7 wide, so 1.5 becomes
        // "1.50000". The default locale decides the decimal separator.
        String outstring = String.format("SC %1$7.5f,%2$7.5f,%3$7.5f,%4$7.5f", S, Vz1, Vz10, Vz100);
        send(outstring);
        receive();

    }

}
