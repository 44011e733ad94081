package com.tencent.core.device.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Parcelable;

import com.tencent.base.listener.OnResultListener;
import com.tencent.base.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * NFC support checks and tag reading. Tags reach the activity while it is in front once initNfc
 * ran (through onNewIntent).
 */
public class NfcUtils {

    public static boolean isSupportNfc(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isSupportHce(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }

    /**
     * Routes the readers' commands for aids to HceService and sends the tags seen while the
     * activity is in front to it; false when that is not possible.
     */
    public static boolean initNfc(Activity activity, List<String> aids) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null || !CardEmulation.getInstance(adapter).registerAidsForService(
                new ComponentName(activity, HceService.class), CardEmulation.CATEGORY_OTHER, aids)) {
            return false;
        }
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        try {
            adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
            return true;
        } catch (IllegalStateException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }

    /**
     * Undoes initNfc: the readers' commands no longer reach HceService, nor the tags the activity.
     */
    public static void stopHce(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            CardEmulation.getInstance(adapter).removeAidsForService(
                    new ComponentName(activity, HceService.class), CardEmulation.CATEGORY_OTHER);
        }
        disconnectNfc(activity);
    }

    public static void disconnectNfc(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * The text of the first NDEF text record of the tag intent, or null.
     */
    public static String readNFCFromTag(Intent intent) throws UnsupportedEncodingException {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return null;
        }
        NdefRecord record = ((NdefMessage) messages[0]).getRecords()[0];
        byte[] payload = record.getPayload();
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            return new String(payload, "UTF-8");
        }
        String encoding = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
        int languageLength = payload[0] & 0x3F;
        return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, encoding);
    }

    /**
     * Answers the reader through HceService, one byte a character of message; the listener hears
     * when no reader is talking to the card.
     */
    public static void sendHCEMessage(Activity activity, String message, OnResultListener<String> listener) {
        if (!HceService.sendResponse(message.getBytes(StandardCharsets.ISO_8859_1))) {
            LogUtils.d("HCE message not sent: " + message);
            if (listener != null) {
                listener.onError("no HCE service");
            }
        }
    }
}
