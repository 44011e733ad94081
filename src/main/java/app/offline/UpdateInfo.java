/*
 * Describes one package to download. It holds both the full-package details and the chosen
 * download source (url, fileSize, md5, compressTwice), with patch marking whether that source is a
 * patch. Two factories fill it, one from the older UpdateItem and one from the newer
 * NewUpdateItem; integer flags equal to 1 become true, and updateType 2 marks a patch.
 */
package app.offline;

import Protocol.OfflinePackage.UpdateItem;
import Protocol.OfflinePackage.newpush.NewUpdateItem;
import Protocol.OfflinePackage.newpush.PatchInfo;

public class UpdateInfo {
    public String bid;
    public boolean compressTwice;
    public String encryptKey;
    public String fullPackageMd5;
    public String fullPackageUrl;
    public int version;
    public int fileSize;
    /**
     * patch starts as false and pkgType as 0; taskId stays 0 unless fromNewUpdateItem or a caller
     * sets it.
     */
    public boolean patch = false;
    public String url;
    public String md5;
    public int pkgType = 0;
    public int fullPackageSize;
    public boolean fullPackageCompressTwice;
    public long taskId;

    public static UpdateInfo fromUpdateItem(UpdateItem updateItem) {
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.bid = updateItem.strBid;
        updateInfo.fullPackageCompressTwice = updateItem.fullPackageCompressTwice == 1;
        updateInfo.fullPackageUrl = updateItem.fullPackageUrl;
        updateInfo.fullPackageSize = updateItem.fullPackageSize;
        updateInfo.fullPackageMd5 = updateItem.fullPackageMd5;
        // The literal string null for an MD5 is turned into an empty string, here and for md5
        // below; fromNewUpdateItem does no such replacement.
        if ("null".equals(updateInfo.fullPackageMd5)) {
            updateInfo.fullPackageMd5 = "";
        }
        updateInfo.version = updateItem.version;
        updateInfo.patch = updateItem.updateType == 2;
        updateInfo.compressTwice = updateItem.compressTwice == 1;
        updateInfo.url = updateItem.url;
        updateInfo.fileSize = updateItem.fileSize;
        updateInfo.md5 = updateItem.md5;
        if ("null".equals(updateInfo.md5)) {
            updateInfo.md5 = "";
        }
        updateInfo.pkgType = updateItem.pkgType;
        updateInfo.encryptKey = updateItem.encryptKey;
        return updateInfo;
    }

    public static UpdateInfo fromNewUpdateItem(NewUpdateItem newUpdateItem, boolean usePatch) {
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.bid = newUpdateItem.strBid;
        updateInfo.fullPackageCompressTwice = newUpdateItem.fullPackageCompressTwice == 1;
        updateInfo.fullPackageUrl = newUpdateItem.fullPackageUrl;
        updateInfo.fullPackageSize = newUpdateItem.fullPackageSize;
        updateInfo.fullPackageMd5 = newUpdateItem.fullPackageMd5;
        updateInfo.version = newUpdateItem.version;
        // patch is taken from updateType alone and does not depend on usePatch.
        updateInfo.patch = newUpdateItem.updateType == 2;
        updateInfo.pkgType = newUpdateItem.pkgType;
        updateInfo.encryptKey = newUpdateItem.encryptKey;
        updateInfo.taskId = newUpdateItem.taskid;
        // With usePatch, the first patch entry is taken without checking its source version, so
        // patchInfoList must be non-null and non-empty; otherwise the download fields copy the
        // full-package fields.
        if (usePatch) {
            PatchInfo patchInfo = newUpdateItem.patchInfoList.get(0);
            updateInfo.compressTwice = patchInfo.compressTwice;
            updateInfo.url = patchInfo.url;
            updateInfo.fileSize = patchInfo.filesize;
            updateInfo.md5 = patchInfo.md5;
        } else {
            updateInfo.compressTwice = newUpdateItem.fullPackageCompressTwice == 1;
            updateInfo.url = newUpdateItem.fullPackageUrl;
            updateInfo.fileSize = newUpdateItem.fullPackageSize;
            updateInfo.md5 = newUpdateItem.fullPackageMd5;
        }
        return updateInfo;
    }

    public String toString() {
        // Includes every field except taskId, encryptKey among them.
        return "UpdateInfo{bid='" + this.bid + "', isFullpackageCompressTwice=" + this.fullPackageCompressTwice + ", fullPackageUrl='" + this.fullPackageUrl + "', fullPackageSize=" + this.fullPackageSize + ", fullPackageMd5='" + this.fullPackageMd5 + "', version=" + this.version + ", isPatch=" + this.patch + ", isCompressTwice=" + this.compressTwice + ", url='" + this.url + "', fileSize=" + this.fileSize + ", md5='" + this.md5 + "', pkgType=" + this.pkgType + ", encryptKey='" + this.encryptKey + "'}";
    }
}
