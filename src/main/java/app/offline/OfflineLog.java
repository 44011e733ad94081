/*
 * Turns offline-package protocol messages into readable multi-line strings and wraps
 * android.util.Log at debug, info and warn levels. toLogString tests the object against three
 * message classes. For a match it writes the scalar fields as a header, then the size of the item
 * list, then one line per item between dashed separator lines.
 */
package app.offline;

import Protocol.OfflinePackage.CSOfflinePackage;
import Protocol.OfflinePackage.LPackageItem;
import Protocol.OfflinePackage.SCOfflinePackage;
import Protocol.OfflinePackage.UpdateItem;
import Protocol.OfflinePackage.newpush.NewSCOfflinePackage;
import Protocol.OfflinePackage.newpush.NewUpdateItem;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class OfflineLog {
    /**
     * Returns the literal text null for null input, and an empty string for any object that is not
     * one of the three handled types, because the builder is only written to inside a matching
     * branch.
     */
    public static String toLogString(Object o) {
        if (o == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        if (o instanceof CSOfflinePackage) {
            CSOfflinePackage csPackage = (CSOfflinePackage) o;
            sb.append("CSOfflinePackage{ reqType: " + csPackage.reqType);
            sb.append(", reqSource: " + csPackage.reqSource);
            sb.append(", bsdiff: " + csPackage.bsdiff);
            sb.append(", compressTwice: " + csPackage.compressTwice);
            sb.append(", itemList: ");
            ArrayList<LPackageItem> itemList = csPackage.itemList;
            // A null list prints as null with no separators; a non-null list prints its size
            // first, so an empty list yields 0 followed by two dashed lines with nothing between
            // them.
            if (itemList == null) {
                sb.append("null");
            } else {
                sb.append(itemList.size());
                sb.append("\n");
                sb.append("------\n");
                // Each request item takes one line holding its string id, numeric id and version,
                // with a space before each field.
                Iterator<LPackageItem> it = csPackage.itemList.iterator();
                while (it.hasNext()) {
                    LPackageItem next = it.next();
                    sb.append(" strBid: " + next.strBid);
                    sb.append(" bid: " + next.bid);
                    sb.append(" version: " + next.version);
                    sb.append("\n");
                }
                sb.append("------\n");
            }
            sb.append("}");
        } else if (o instanceof SCOfflinePackage) {
            SCOfflinePackage scPackage = (SCOfflinePackage) o;
            sb.append("SCOfflinePackage{ retCode: " + scPackage.retCode);
            sb.append(", offlinePackageList: ");
            ArrayList<UpdateItem> packageList = scPackage.offlinePackageList;
            if (packageList == null) {
                sb.append("null");
            } else {
                sb.append(packageList.size());
                sb.append("\n");
                sb.append("------\n");
                Iterator<UpdateItem> it = scPackage.offlinePackageList.iterator();
                while (it.hasNext()) {
                    UpdateItem next = it.next();
                    sb.append(" resCode: " + next.resCode);
                    sb.append(" strBid: " + next.strBid);
                    sb.append(" bid: " + next.bid);
                    sb.append(" version: " + next.version);
                    sb.append(" expire: " + next.expire);
                    sb.append(" updateType: " + next.updateType);
                    sb.append(" pkgType: " + next.pkgType);
                    sb.append(" fbBaseUrl: " + next.fbBaseUrl);
                    sb.append(" mainPath: " + next.mainPath);
                    sb.append("\n");
                }
                sb.append("------\n");
            }
            sb.append("}");
        } else if (o instanceof NewSCOfflinePackage) {
            NewSCOfflinePackage newScPackage = (NewSCOfflinePackage) o;
            sb.append("NewSCOfflinePackage{ retCode: " + newScPackage.retCode);
            sb.append(", offlinePackageList: ");
            ArrayList<NewUpdateItem> packageList = newScPackage.offlinePackageList;
            if (packageList == null) {
                sb.append("null");
            } else {
                sb.append(packageList.size());
                sb.append("\n");
                sb.append("------\n");
                Iterator<NewUpdateItem> it = newScPackage.offlinePackageList.iterator();
                while (it.hasNext()) {
                    NewUpdateItem next = it.next();
                    sb.append(" resCode: " + next.resCode);
                    sb.append(" strBid: " + next.strBid);
                    sb.append(" bid: " + next.bid);
                    sb.append(" version: " + next.version);
                    sb.append(" expire: " + next.expire);
                    sb.append(" updateType: " + next.updateType);
                    sb.append(" pkgType: " + next.pkgType);
                    sb.append(" fbBaseUrl: " + next.fbBaseUrl);
                    sb.append(" mainPath: " + next.mainPath);
                    sb.append("\n");
                }
                sb.append("------\n");
            }
            sb.append("}");
        }
        return sb.toString();
    }

    /**
     * Thin pass-throughs to android.util.Log; in the throwable variant Log appends the stack trace
     * after the message.
     */
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logWarnWithThrowable(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
