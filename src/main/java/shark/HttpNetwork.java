/*
 * Sends a binary request body over HttpURLConnection and collects the reply, retrying across a
 * list of target URLs with growing connect timeouts. sendData3 drives up to three attempts. Each
 * attempt calls start3 to open and configure the connection, doSend2 to write the body and read
 * the response, and stop2 to disconnect. These methods share the connection field and the redirect
 * state (redirectUrl, redirectTimes), so a Location header recorded by doSend2 is picked up on the
 * next pass of the sendData3 loop. Results come back as int codes, with 0 for success, and the
 * reply bytes go into the caller's AtomicReference.
 */
package shark;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Network;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.SDKUtil;
import com.tencent.tmf.shark.utils.net.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class HttpNetwork {

    /**
     * Callback shape that pairs an int result code with the raw reply bytes, matching the (code,
     * bytes) pair that sendData3 produces.
     */
    public interface ResponseCallback {
        void onResult(int errCode, byte[] response);
    }

    /**
     * Read by sendData3 through builder.detectNetworkEnable to decide whether a failed attempt
     * should check for a captive Wi-Fi login.
     */
    public SharkImpl config;
    /**
     * Any value other than "GET" (case-insensitive) is treated as POST by both start3 and doSend2.
     */
    public String method = "POST";//GET or POST
    /**
     * Set by start3, used by doSend2 and getRedirectUrl2, and nulled by stop2; because every
     * attempt shares this field, sendData3 is synchronized.
     */
    public HttpURLConnection connection;
    /**
     * Filled by doSend2 from the Location header of a redirect response, then consumed and cleared
     * by the next pass of sendData3.
     */
    public String redirectUrl;
    /**
     * Counts redirect URLs used since the last resetRedirect. sendData3 follows a redirect only
     * while this is below 1, so at most one redirect is followed in a row.
     */
    public int redirectTimes = 0;
    public ISharkOutlet outlet;
    public static String TAG = "HttpNetwork";
    //超时设置：依次为4s、8s、16s，之后沿用最后一个
    public final static int[] TIMEOUTS = new int[]{4000, 8000, 16000};

    /**
     * The context argument is not stored.
     */
    public HttpNetwork(Context context, ISharkOutlet outlet, SharkImpl config) {
        this.outlet = outlet;
        this.config = config;
    }

    /**
     * 建立http连接并设置请求参数，返回错误码，0表示成功
     */
    @TargetApi(23)
    public final int start3(String url, final Network network, int timeout) {
        Logger2.i(TAG, "[" + "shark_http" + "]" + "start(), url: " + url + ", timeout: " + timeout);
        int errCode = 0;
        URL httpUrl;
        try {
            // A malformed URL returns -510000 before the network type is checked or any connection
            // is opened.
            httpUrl = new URL(url);
        } catch (MalformedURLException e1) {
            Logger2.e(TAG, "[" + "shark_e" + "][" + "shark_http" + "]" + "start() MalformedURLException e:" + e1.toString());
            return -510000;
        }

        try {

            // Type 0 returns -220000 without opening anything. Type 3 routes through an HTTP proxy
            // whose host and port come from NetworkUtil.
            int type = NetworkUtil.getNetworkType();
            if (type == 0) {
                Logger2.w(TAG, "[" + "shark_w" + "][" + "shark_http" + "]" + "start() no network");
                return -220000;
            }
            //该网络类型需要代理
            if (3 == type) {
                // createUnresolved builds the proxy address without a DNS lookup at this point.
                Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(NetworkUtil.getProxyHost(), NetworkUtil.getProxyPort()));
                //优先使用绑定网络发起的连接
                if (network != null) {
                    //大于等于6.0
                    if (SDKUtil.getSDKVersion() >= 23) {
                        connection = (HttpURLConnection) network.openConnection(httpUrl, proxy);
                    } else {
                        connection = (HttpURLConnection) network.openConnection(httpUrl);
                    }

                } else {
                    connection = (HttpURLConnection) httpUrl.openConnection(proxy);
                }
            } else { //其它网络不需要
                //优先使用绑定网络发起的连接
                if (network != null) {
                    connection = (HttpURLConnection) network.openConnection(httpUrl);
                } else {
                    connection = (HttpURLConnection) httpUrl.openConnection();
                }
            }

            //读超时
            connection.setReadTimeout(60 * 1000);
            //连接超时
            connection.setConnectTimeout(timeout);
            // Below SDK 8, keep-alive is switched off process-wide through a system property, not
            // just for this connection.
            if (SDKUtil.getSDKVersion() < 8) {
                System.setProperty("http.keepAlive", "false");
            }
            connection.setUseCaches(false);
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty("Cache-Control", "no-cache");
            //不自动跳转，统一由shark处理跳转
            connection.setInstanceFollowRedirects(false);

            // GET only sets the method. POST also enables output and declares an octet-stream
            // body, which doSend2 later writes.
            if ("GET".equalsIgnoreCase(method)) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
            }
        } catch (UnknownHostException e) {
            Logger2.e(TAG, "[" + "shark_e" + "] start(), exception: ", e);
            errCode = -520000;
        } catch (IllegalArgumentException e) {
            Logger2.e(TAG, "[" + "shark_e" + "] start(), exception: ", e);
            errCode = -240000;
        } catch (SecurityException e) {
            Logger2.e(TAG, "[" + "shark_e" + "] start(), exception: ", e);
            errCode = -440000;
        } catch (IOException e) {
            Logger2.e(TAG, "[" + "shark_e" + "] start(), exception: ", e);
            errCode = -140000;
        } catch (Exception e) {
            Logger2.e(TAG, "[" + "shark_e" + "] start(), exception: ", e);
            errCode = -150000;
        }
        return errCode;
    }


    /**
     * 依次尝试重定向url和ips中的地址，建立连接、发送并接收数据
     */
    synchronized public int sendData3(HttpConfig.RequestData requestData, byte[] sendBuff, AtomicReference<byte[]> out, Network network, List<String> ips) {
        Logger2.i(TAG, "[" + "shark_http" + "]" + "sendData()");
        // Null or empty inputs return -10 before startTime is stamped or any attempt is made.
        if (sendBuff == null || requestData == null || ips == null || ips.size() == 0) {
            return -10;
        }
        int ramSize = TIMEOUTS.length;
        requestData.startTime = SystemClock.elapsedRealtime();
        // Stays -1 only if the loop breaks before any attempt. Example: a leftover redirectUrl
        // from an earlier call, with redirectTimes already 1, pushes tryIndex to 1, and a
        // single-entry ips list then breaks at once.
        int errCode = -1;
        int tryIndex = 0;
        // Three passes at most, shared by redirect follow-ups and URL switches alike.
        for (int i = 0; i < 3; i++) {
            if (NetworkUtil.getNetworkType() == 0) {
                Logger2.w(TAG, "[" + "shark_w" + "][" + "shark_http" + "]" + "sendData()， no network");
                return -220000;
            }

            if (requestData.isTimeout()) {
                Logger2.i(TAG, "[" + "shark_http" + "][" + "time_out" + "]" + "sendData(), send time out");
                return -17;
            }

            String allowRedirectUrl = null;

            // The first pending redirect is used once and counted. A further pending redirect
            // while redirectTimes is still 1 is dropped and the next URL in ips is tried instead.
            // redirectTimes returns to 0 only when doSend2 sees a non-redirect response.
            if (!TextUtils.isEmpty(redirectUrl) && redirectTimes < 1) {
                allowRedirectUrl = redirectUrl;
                redirectUrl = null;//置空
                redirectTimes += 1;
                Logger2.w(TAG, "[" + "shark_w" + "][" + "shark_http_redirect" + "]" + "sendData(), , mRedirectTimes: " + redirectTimes + ", allow use redirect url: " + allowRedirectUrl);
            }
            //重定向次数超限
            else if (!TextUtils.isEmpty(redirectUrl)) {
                Logger2.w(TAG, "[" + "shark_w" + "][" + "shark_http_redirect" + "]" + "sendData(), redirect times over limit, try next url, ignored redirectUrl url: " + redirectUrl);
                //重定向机制失败后，切url
                redirectUrl = null;//置空
                tryIndex++;
            }

            // A granted redirect URL takes priority. Otherwise ips[tryIndex] is used, and the loop
            // ends once tryIndex runs past the list.
            String sendUrl = allowRedirectUrl;
            if (TextUtils.isEmpty(sendUrl)) {
                if (tryIndex > ips.size() - 1) { //不需要多余的重试了，直接break
                    break;
                }
                sendUrl = ips.get(tryIndex);
            }

            //超时时间
            int timeout = i < ramSize ? TIMEOUTS[i] : TIMEOUTS[ramSize - 1];
            //建立连接
            errCode = start3(sendUrl, network, timeout);

            Logger2.i(TAG, "[" + "shark_http_connect" + "][" + "shark_http" + "]" + "start(), ret: " + errCode + " httpUrl: " + sendUrl);

            //连接成功后发送数据
            if (errCode == 0) {
                // Marked once start3 succeeds, even if the send that follows fails.
                requestData.connectSuccess = true;
                errCode = doSend2(sendBuff, out);
            }
            //停止网络
            stop2();
            //重定向
            if (errCode == -60000) {
                //重定向的情况下直接重试，不切url
            }
            //返回失败
            else if (errCode != 0 && errCode != -220000) {
                //判断是否需要wifi认证
                if (config.builder.detectNetworkEnable) {
                    if (NetworkUtil.needWifiApprove2("http send")) {
                        errCode = -160000;
                        Logger2.w(TAG, "[" + "shark_http" + "]" + "sendData()，需要wifi认证，不重试");
                        break;
                    }
                }
                //其他失败的情况， 切url IP
                tryIndex++;
            }
            //成功或者无网络的情况，break;
            else {
                Logger2.i(TAG, "[" + "shark_http" + "]" + "sendData()，发包成功或无网络，不用重试， ret: " + errCode);
                break;
            }
        }
        Logger2.i(TAG, "[" + "shark_http" + "]" + "sendData()，ret: " + errCode);

        return errCode;
    }

    public final int doSend2(byte[] sendBuff, AtomicReference<byte[]> out) {
        Logger2.i(TAG, "[" + "shark_http" + "]" + "doSend()");
        // Returns -10000 when no connection is open, for example after stop2 has run or start3
        // failed before assigning one.
        if (connection == null) {
            return -10000;
        }
        if (!"GET".equalsIgnoreCase(method)) {
            // Request headers have to be set before getOutputStream or getResponseCode connects,
            // so Content-length is set first.
            connection.setRequestProperty("Content-length", sendBuff.length + "");
        }

        try {
            int resCode;
            //send
            Logger2.i(TAG, "[" + "shark_http" + "]" + "doSend(), bf [http send] bytes: " + sendBuff.length);
            if (!"GET".equalsIgnoreCase(method)) {
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(sendBuff);
                outputStream.flush();
                outputStream.close();
            }

            Logger2.i(TAG, "[" + "shark_flow" + "][" + "shark_http" + "]" + "doSend(), af [http send] bytes: " + sendBuff.length);

            // For GET this call is what actually sends the request. For POST it reads the status
            // after the body has been written.
            resCode = connection.getResponseCode();

            Logger2.i(TAG, "[" + "shark_http" + "]" + "doSend(), responseCode: " + resCode + ", HeaderFields: " + connection.getHeaderFields());

            //重定向
            if (NetworkUtil.isRedirectCode(resCode)) {
                redirectUrl = getRedirectUrl2();
                Logger2.w(TAG, "[" + "shark_http_redirect" + "]" + "doSend()，need redirect, " + "\n" +
                        "responseCode  : " + resCode + "\n" +
                        "mRedirectUrl  : " + redirectUrl);
                if (TextUtils.isEmpty(redirectUrl)) {
                    return -900000;
                }
                return -60000;

            } else {
                resetRedirect();
            }

            // Only a 200 response reads the body. A missing or unexpected Server header is logged
            // and never changes the result.
            if (resCode == 200) {
                String servType = connection.getHeaderField("Server");
                Logger2.i(TAG, "[" + "shark_http" + "]" + "doSend(), HeaderField 'Server': " + servType);
                //'Server'头异常时只打印警告，不返回错误
                if (TextUtils.isEmpty(servType)) {
                    Logger2.w(TAG, "[" + "shark_e" + "][" + "shark_http" + "]" + "doSend(), Warning ignored: 'Server' in header is empty: " + servType);
                }
                if (!"QBServer".equals(servType)) {
                    Logger2.w(TAG, "[" + "shark_e" + "][" + "shark_http" + "]" + "doSend(), Warning ignored: 'Server' in header not equals 'QBServer': " + servType);
                }

                //recv
                byte[] res = readBytes(connection.getInputStream());
                out.set(res);
                if (res != null) {
                    Logger2.i(TAG, "[" + "shark_flow" + "][" + "shark_http" + "]" + "doSend(), [http receive] bytes: " + res.length);
                }

            } else {
                Logger2.w(TAG, "[" + "shark_w" + "][" + "shark_http_redirect" + "]" + "doSend()，http responseCode: " + resCode);
                return resCode;
            }
        } catch (UnknownHostException e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), UnknownHostException: ", e);
            return -70000;
        } catch (IllegalAccessError e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), IllegalAccessError: ", e);
            return -80000;
        } catch (IllegalStateException e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), IllegalStateException: ", e);
            return -90000;
        } catch (ProtocolException e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), ProtocolException: ", e);
            return -100000;
        } catch (ConnectException e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), ConnectException: ", e);
            return ESharkCode.getNetworkErrCode(e.toString(), -500000);
        } catch (SocketException e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), SocketException: ", e);
            return ESharkCode.getNetworkErrCode(e.toString(), -420000);
        } catch (SecurityException e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), SecurityException: ", e);
            return ESharkCode.getNetworkErrCode(e.toString(), -440000);
        } catch (SocketTimeoutException e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), SocketTimeoutException: ", e);
            return -120000;
        } catch (IOException e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), IOException: ", e);
            return -140000;
        } catch (Exception e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "doSend(), Exception: ", e);
            return -150000;
        } catch (Throwable e) {
            throw e;
        }
        return 0;
    }

    public final boolean stop2() {

        Logger2.i(TAG, "[" + "shark_http" + "]" + "stop()");

        // Returns false when nothing is open. After a successful disconnect the field is nulled,
        // so a later doSend2 returns -10000.
        if (connection == null) {
            return false;
        }

        try {
            connection.disconnect();
            connection = null;
        } catch (final Throwable t) {
        }
        return true;
    }

    public final byte[] readBytes(InputStream inputStream) {
        // Reads in 2048-byte chunks until end of stream. An empty body yields a zero-length array,
        // not null.
        byte[] buffer = new byte[0x800];
        int len;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            return output.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("get Bytes from inputStream when read buffer: " + e.getMessage());
        } finally {
            //无论成功与否都关闭输出流
            try {
                output.close();
            } catch (Exception e) {
                Logger2.e(TAG, "", e);
            }
        }
    }

    /**
     * Called by doSend2 for every non-redirect response, which re-arms the single allowed redirect
     * in sendData3.
     */
    public final void resetRedirect() {
        redirectUrl = null;
        redirectTimes = 0;
    }

    public final String getRedirectUrl2() {
        // Returns null if reading the header throws, including when connection is null.
        try {
            return connection.getHeaderField("Location");
        } catch (Exception e) {
            Logger2.e(TAG, "[" + "shark_e" + "]" + "getRedirectUrl(), e: " + e, e);
        }
        return null;
    }

}
