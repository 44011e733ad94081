/*
 * Uploads the outcome of a TCP connect as a string map keyed by report codes. It builds the map on
 * a ThreadPools task, logs a pipe-separated summary and hands the map to the outlet's
 * onTcpInfoUpload. Nothing is queued when context, hostPort or outlet is null.
 */
package shark;

import android.content.Context;

import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.utils.net.IpStackUtil;
import com.tencent.tmf.shark.utils.net.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class TcpReporter {
    public static void reportConnectInfo(
            final Context context,
            final HostPort hostPort,
            final long connectTime,
            final long totalConnectTime,
            final int errCode,
            final String errMsg,
            final int tryTimes,
            final boolean isAllTried,
            final ISharkOutlet outlet,
            final int ipStackRule,
            final boolean detectEnabled,
            final int winnerTask
    ) {

        if (context == null || hostPort == null) {
            return;
        }

        if (outlet == null) {
            return;
        }
        // The map building, the optional device network check and the upload all run on a pool
        // task named reportConnectInfoAsyn, not on the calling connect thread.
        ThreadPools.addTask(new NamedRunnable() {
            @Override
            public void execute() {

                final Map<String, String> info = new HashMap<>();
                // B5 is always "1", and B20 and B10 are always empty strings.
                info.put("B5", "1");

                info.put("B20", "");

                info.put("B10", "");


                info.put("B12", String.valueOf(tryTimes));

                info.put("B23", String.valueOf(totalConnectTime));

                // Host and error message pass through nullToEmpty for the map. The log string at
                // 771 uses the raw values, so a null there prints as "null".
                info.put("B3", HexUtil.nullToEmpty(hostPort.host));
                info.put("B11", String.valueOf(hostPort.port));
                info.put("B6", String.valueOf(connectTime));
                info.put("B7", String.valueOf(errCode));
                info.put("B8", HexUtil.nullToEmpty(errMsg));

                info.put("B4", String.valueOf(NetworkUtil.getOperatorType(context)));

                info.put("B24", String.valueOf(IpStackUtil.getIpStack()));

                info.put("B25", String.valueOf(ipStackRule));

                info.put("B26", String.valueOf(winnerTask));


                // Example outcomes: not all tried gives B9 "false", B21 "false" and B22
                // "notcheck". All tried with detection on gives B9 "true", B21 "true" and B22 as
                // the network check's result. All tried with detection off gives "true", "false"
                // and "notcheck".
                String isDeviceNetworkOk = "notcheck";
                String isDetect = "false";
                if (isAllTried) {
                    if (detectEnabled) {
                        isDeviceNetworkOk = NetworkUtil.isDeviceNetworkOk("tcp report") ?
                                "true" : "false";
                    }
                    info.put("B9", "true");

                    if (detectEnabled) {
                        isDetect = "true";
                    }
                } else {
                    info.put("B9", "false");
                }

                info.put("B21", isDetect);
                info.put("B22", isDeviceNetworkOk);


                // The apn, stack, rule and detect parts are read back from the map, so the log
                // matches exactly what is uploaded.
                String report = ""
                        + "|tryTimes|" + tryTimes
                        + "|totalConnectTime|" + totalConnectTime
                        + "|serverHost|" + hostPort.host
                        + "|serverPort|" + hostPort.port
                        + "|connectTime|" + connectTime
                        + "|errCode|" + errCode
                        + "|errMsg|" + errMsg
                        + "|isAllTried|" + isAllTried
                        + "|winnerTask|" + winnerTask
                        + "|apnType|" + info.get("B4")
                        + "|localIPStack|" + info.get("B24")
                        + "|ipStackRule|" + info.get("B25")
                        + "|isDetect|" + info.get("B21")
                        + "|isDeviceNetworkOK|" + info.get("B22");


                Logger2.info("TcpReporter", "[shark_tcp_report]report connect info: " + report);

                outlet.onTcpInfoUpload(info);
            }
        }, "reportConnectInfoAsyn");
    }
}
