/*
 * Parses a raw advertisement byte array into an IBeaconInfo and estimates distance from signal
 * strength. getIBeaconInfo finds the 0x02 0x15 marker and reads UUID, major, minor and transmit
 * power at fixed offsets from it. It then calls calculateAccuracy with that power byte and the
 * rssi it was given. The class keeps no state, so one instance can parse any number of records.
 */
package com.tencent.core.device.bluetooth;

import com.tencent.core.util.ByteUtils;

public class IBeaconAccept {

    public static class IBeaconInfo {
        public String uuid;
        public int major;
        public int minor;
        public int txPower;
        public int rssi;
        public double accuracy;

        @Override
        public String toString() {
            return "IBeaconInfo{" +
                    "uuid='" + uuid + '\'' +
                    ", major=" + major +
                    ", txPower=" + txPower +
                    ", minor=" + minor +
                    ", rssi=" + rssi +
                    ", accuracy=" + accuracy +
                    '}';
        }
    }

    /**
     * Returns -1 when rssi is 0, otherwise a power curve of rssi over txPower; e.g. txPower -59
     * with rssi -65 gives ratio about 1.10 and a result about 2.01, while rssi -50 gives ratio
     * about 0.85 and about 0.19 from the tenth-power branch.
     */
    public double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }

    /**
     * Returns an IBeaconInfo with null uuid and zero numbers for null data; otherwise data must
     * reach at least index startByte+24, or the reads below throw ArrayIndexOutOfBoundsException.
     */
    public IBeaconInfo getIBeaconInfo(byte[] data, int rssi) {
        IBeaconInfo iBeaconInfo = new IBeaconInfo();
        if (data == null) {
            return iBeaconInfo;
        }

        // Tries offsets 2 to 5 for the marker bytes; if none match, the loop leaves startByte at 6
        // and parsing still goes ahead from there.
        int startByte = 2;
        while (startByte <= 5) {
            if (((int) data[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
                    ((int) data[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                break;
            }
            startByte++;
        }

        byte[] uuidBytes = new byte[16];
        System.arraycopy(data, startByte + 4, uuidBytes, 0, 16);
        // The substrings below assume two hex characters per byte, 32 in all, split 8-4-4-4-12.
        String hexString = ByteUtils.bytesToHex(uuidBytes);

        StringBuilder sb = new StringBuilder();
        sb.append(hexString.substring(0,8));
        sb.append("-");
        sb.append(hexString.substring(8,12));
        sb.append("-");
        sb.append(hexString.substring(12,16));
        sb.append("-");
        sb.append(hexString.substring(16,20));
        sb.append("-");
        sb.append(hexString.substring(20,32));

        String uuid = sb.toString();

        // Major and minor are big-endian unsigned 16-bit values, e.g. bytes 0x00 0x09 give 9.
        int major = (data[startByte + 20] & 0xff) * 0x100 + (data[startByte + 21] & 0xff);
        int minor = (data[startByte + 22] & 0xff) * 0x100 + (data[startByte + 23] & 0xff);
        // txPower keeps the byte's sign, so 0xC5 becomes -59 rather than 197.
        int txPower = data[startByte + 24];

        iBeaconInfo.uuid = uuid;
        iBeaconInfo.major = major;
        iBeaconInfo.minor = minor;
        iBeaconInfo.txPower = txPower;
        iBeaconInfo.rssi = rssi;
        iBeaconInfo.accuracy = calculateAccuracy(txPower, rssi);

        return iBeaconInfo;
    }
}
