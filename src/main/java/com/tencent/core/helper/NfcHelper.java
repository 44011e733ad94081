/*
 * Connects the page's NFC calls to the device: tag operations, card emulation (HCE) start and
 * stop, and outgoing HCE messages, with each result sent back by calling the named JavaScript
 * callback through the web view. A tag becomes usable only after an EventBus OnNewIntent event
 * stores its intent, builds the shared IsoDep label and reads its text. After that, nfcAdapter
 * picks a label type for each request and doOperateType runs the operation on it. EventBus
 * registration follows the owning lifecycle from create to destroy, and a pause disconnects NFC
 * and tells the page.
 */
package com.tencent.core.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.base.bean.Event;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsNfcIsoDepBean;
import com.tencent.core.bean.jsbean.JsSendHCEMessageBean;
import com.tencent.core.bean.jsbean.JsStartHCEBean;
import com.tencent.core.device.nfc.NfcUtils;
import com.tencent.core.device.nfc.label.AbsNfcLabel;
import com.tencent.core.device.nfc.label.AbsNfcLabelTemplate;
import com.tencent.core.device.nfc.label.IsoDepLabel;
import com.tencent.core.device.nfc.label.MifareClassicLabel;
import com.tencent.core.device.nfc.label.MifareUltralightLabel;
import com.tencent.core.device.nfc.label.NdefLabel;
import com.tencent.core.device.nfc.label.NfcALabel;
import com.tencent.core.device.nfc.label.NfcBLabel;
import com.tencent.core.device.nfc.label.NfcFLabel;
import com.tencent.core.device.nfc.label.NfcVLabel;
import com.tencent.core.jsapi.JsConstant;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NfcHelper implements LifecycleObserver {
    /**
     * Intent of the last tag seen. It is null until the first OnNewIntent event, and while it is
     * null nfcAdapter answers every request with the 13010 error.
     */
    private Intent nfcIntent;
    private Activity activity;
    private BaseWebView webView;
    /**
     * Rebuilt for each new tag in onNewIntent, so all IsoDep requests share one label, and its
     * connection, until the next tag arrives.
     */
    private IsoDepLabel isoDepLabel;
    /**
     * Text read from the last tag. getHistoricalBytes returns it as the string "null" when the tag
     * held no NDEF message.
     */
    private String readNfcText;

    /**
     * Tag and HCE events reach this helper only after its lifecycle reaches ON_CREATE, so it must
     * be added as an observer of the owning lifecycle.
     */
    public NfcHelper(Activity activity, BaseWebView webView) {
        this.activity = activity;
        this.webView = webView;

    }

    //操作类型   transceive|setTimeout|isConnected|getMaxTransceiveLength|connect|close|getHistoricalBytes
    private void doOperateType(JsNfcIsoDepBean.DataBean data, AbsNfcLabel absNfcLabel, String callback) {
        // A null label comes from an adapter name that nfcAdapter does not match or from IsoDep
        // before any tag. The request then ends here without a callback.
        if (absNfcLabel == null) {
            return;
        }
        AbsNfcLabelTemplate absNfcLabelSimple = absNfcLabel.getAbsNfcLabelSimple();
        switch (data.operationType) {
            case "transceive":
                if (data.data != null) {
                    // 向NFC标签发送指令或数据; the page gets the tag's answer, one number a byte
                    byte[] answer = absNfcLabelSimple.transceive(data.data);
                    JsonArray bytes = new JsonArray();
                    // Each signed byte is masked to 0..255 for the page, so a reply of 0x90 0x00
                    // arrives as [144, 0].
                    for (int i = 0; answer != null && i < answer.length; i++) {
                        bytes.add(answer[i] & 0xff);
                    }
                    JsonObject answerObject = new JsonObject();
                    answerObject.add("data", bytes);
                    // A null reply from the tag becomes the 13010 error. Otherwise the callback
                    // gets {"data":[...]} with no error.
                    if (answer == null) {
                        setCallback(false, callback);
                    } else {
                        webView.loadJs(callback, "null", answerObject.toString());
                    }
                }
                break;
            case "setTimeout":
                // Only a numeric timeout above zero reaches the label. "0", "-5" or text end the
                // branch without a callback.
                if (StringUtils.isNumber(data.timeout)) {
                    int timeOut = Integer.parseInt(data.timeout);
                    if (timeOut > 0) {
                        boolean isProcess = absNfcLabelSimple.setTimeout(timeOut);
                        setCallback(isProcess, callback);
                    }
                }
                break;
            case "isConnected":
                boolean isConnected = absNfcLabelSimple.isConnected();
                setCallback(isConnected, callback);
                break;
            case "getMaxTransceiveLength":
                //返回当前连接下，一次transceive请求Secure Element所支持的最大字节数, 结果通过回调事件onHCEMessageCallback的data返回
                String maxJson = "{\"" + "histBytes" + "\":\"" + absNfcLabelSimple.getMaxTransceiveLength(activity) + "\"" + "}";
                webView.loadJs(JsConstant.onHCEMessageCallback, "null", maxJson);
                setCallback(true, callback);
                break;
            case "connect":
                boolean isConnect = absNfcLabelSimple.connect();
                setCallback(isConnect, callback);
                break;
            case "close":
                boolean isClose = absNfcLabelSimple.close();
                setCallback(isClose, callback);
                break;
            case "getHistoricalBytes":
                //返回读取标签时得到的数据, 通过回调事件onHCEMessageCallback的data返回
                JsonObject histObject = new JsonObject();
                // String.valueOf keeps the value a string, so a missing text reaches the page as
                // "null" and never as JSON null.
                histObject.addProperty("histBytes", String.valueOf(readNfcText));
                String json = histObject.toString();
                webView.loadJs(JsConstant.onHCEMessageCallback, "null", json);
                setCallback(true, callback);
                break;
            default:
                break;
        }
    }

    /**
     * The second argument of loadJs carries an error JSON or "null", and the third carries the
     * result or "null". Every false outcome maps to the generic 13010 error.
     */
    private void setCallback(boolean isProcess, String callback) {
        if (!isProcess) {
            String errorCode = BaseApiManager.getErrorJson(13010, "未知错误");
            webView.loadJs(callback, errorCode, "null");
        } else {
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 校验设备是否支持NFC及HCE
     */
    public boolean checkNfc(String callback) {
        // NFC is checked before HCE, so a device without NFC always gets 13000 and never 13002.
        if (!NfcUtils.isSupportNfc(activity)) {
            String nfcErrorCode = BaseApiManager.getErrorJson(13000, "当前设备不支持NFC");
            webView.loadJs(callback, nfcErrorCode, "null");
            return false;
        }
        if (!NfcUtils.isSupportHce(activity)) {
            String nfcErrorCode = BaseApiManager.getErrorJson(13002, "当前设备支持NFC，但不支持HCE");
            webView.loadJs(callback, nfcErrorCode, "null");
            return false;
        }
        // On success the callback is left to the caller's own result.
        return true;
    }

    public void nfcAdapter(JsNfcIsoDepBean jsNfcIsoDepBean) {

        // A request that lacks either the operation or the adapter name returns before the device
        // check and sends no callback.
        if (TextUtils.isEmpty(jsNfcIsoDepBean.data.operationType) || TextUtils.isEmpty(jsNfcIsoDepBean.data.nFCAdapterName)) {
            return;
        }
        if (!checkNfc(jsNfcIsoDepBean.callback)) {
            return;
        }
        // No tag has been scanned since this helper was created.
        if (nfcIntent == null) {
            LogUtils.d("intent为null");
            setCallback(false, jsNfcIsoDepBean.callback);
            return;
        }

        AbsNfcLabel absNfcLabel = null;
        // Every label type except IsoDep is built fresh from the last tag's intent on each call.
        switch (jsNfcIsoDepBean.data.nFCAdapterName) {
            case "NfcA":
                absNfcLabel = new NfcALabel(nfcIntent);
                break;
            case "NfcB":
                absNfcLabel = new NfcBLabel(nfcIntent);
                break;
            case "NfcF":
                absNfcLabel = new NfcFLabel(nfcIntent);
                break;
            case "NfcV":
                absNfcLabel = new NfcVLabel(nfcIntent);
                break;
            case "IsoDep":  //ISO-DEP (ISO 14443-4)
                // one label a tag (made in onNewIntent), so that a connection lasts from call to call
                absNfcLabel = isoDepLabel;
                break;
            case "MifareUltralight": //Mifare Ultralight 用于读写 Mifare Ultralight
                absNfcLabel = new MifareUltralightLabel(nfcIntent);
                break;
            case "Ndef": //NDEF 用于读取和写入标签
                absNfcLabel = new NdefLabel(nfcIntent);
                break;
            case "MifareClassic": //Mifare Classic 对于支持 NFC 的设备，将读/写 Mifare Classic
                absNfcLabel = new MifareClassicLabel(nfcIntent);
                break;
            default:
                break;

        }
        doOperateType(jsNfcIsoDepBean.data, absNfcLabel, jsNfcIsoDepBean.callback);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // Paired with the unregister in onDestroy. Without this call neither subscriber below
        // receives events.
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread, so the field updates and loadJs calls here run
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewIntent(Event.OnNewIntent onNewIntent) {

        if (onNewIntent != null) {
            // The intent and IsoDep label are replaced before the read. A failed read therefore
            // still leaves the new tag usable, while readNfcText keeps its previous value.
            nfcIntent = onNewIntent.intent;
            isoDepLabel = new IsoDepLabel(nfcIntent);
            try {
                readNfcText = NfcUtils.readNFCFromTag(nfcIntent);
                JsonObject connectObject = new JsonObject();
                // messageType 1 announces a new tag with its text, and onPause uses messageType 2
                // for a disconnect.
                connectObject.addProperty("messageType", 1);
                connectObject.addProperty("data", String.valueOf(readNfcText));
                connectObject.addProperty("reason", "");
                String connectTrue = connectObject.toString();
                webView.loadJs(JsConstant.onHCEMessageCallback, "null", connectTrue);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * The reader's commands to the emulated card (HceService).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHCEMessage(Event.MapEvent event) {
        // The event carries its own callback name and JSON, which are passed on unchanged with no
        // error.
        webView.loadJs(event.callback, "null", event.json);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Each pause disconnects NFC and sends messageType 2 with empty data and a fixed reason.
        NfcUtils.disconnectNfc(activity);
        String unLinkNfc = "{\"" + "messageType" + "\":" + 2 + "," + "\"" + "data" + "\":\"\"" + "," + "\"" + "reason" + "\":" + "\"用户返回断开\"" + "}";
        webView.loadJs(JsConstant.onHCEMessageCallback, "null", unLinkNfc);
    }


    public void sendHCEMessage(JsSendHCEMessageBean bean) {
        if (!checkNfc(bean.callback)) {
            return;
        }
        // byteValue keeps only the low byte of each number, so 255 and -1 both give 0xFF and 256
        // gives 0x00.
        byte[] bytes = new byte[bean.data.data.size()];
        for (int i = 0; i < bean.data.data.size(); i++) {
            bytes[i] = bean.data.data.get(i).byteValue();
        }
        // One character a byte, so that every byte reaches the reader as sent.
        String msg = new String(bytes, StandardCharsets.ISO_8859_1);
        NfcUtils.sendHCEMessage(activity, msg, null);
        // Success is reported right after the send call, whatever that call did.
        webView.loadJs(bean.callback, "null", "{\"success\":true}");

    }

    /**
     * 开启NFC模拟
     */
    public void startHCE(JsStartHCEBean hceBean) {
        if (!checkNfc(hceBean.callback)) {
            return;
        }

        // A null or empty AID list is rejected with code 1 before any length check.
        if (hceBean.data == null || hceBean.data.isEmpty()) {
            String json = BaseApiManager.getErrorJson(1, "aid为空");
            webView.loadJs(hceBean.callback, json, "null");
            return;
        }
        for (int i = 0; i < hceBean.data.size(); i++) {
            String s = hceBean.data.get(i);
            // An entry of more than 16 bytes (32 hex digits) fails the whole list with 13003. Empty
            // entries are skipped by this check.
            if (!TextUtils.isEmpty(s) && s.length() > 32) {
                String aidErrorJson = BaseApiManager.getErrorJson(13003, "AID列表参数格式错误");
                webView.loadJs(hceBean.callback, aidErrorJson, "null");
                return;
            }
        }

        // Registers the AID list with the device. A false result maps to 13006.
        boolean b = NfcUtils.initNfc(activity, hceBean.data);
        if (!b) {
            String json = BaseApiManager.getErrorJson(13006, "注册AID失败");
            webView.loadJs(hceBean.callback, json, "null");
            return;
        }
        // Success here uses a code and msg body, not the {"success":true} that the other methods
        // send.
        String s = "{\"code\":0,\"msg\":\"ok\"}";
        webView.loadJs(hceBean.callback, "null", s);
    }


    /**
     * 关闭NFC模拟
     */
    public void stopHCE(String callback) {
        // Fails with the same device errors as startHCE before anything is stopped.
        if (!checkNfc(callback)) {
            return;
        }
        // Stops the card emulation that startHCE registered.
        NfcUtils.stopHce(activity);
        webView.loadJs(callback, "null", "{\"success\":true}");
    }
}
