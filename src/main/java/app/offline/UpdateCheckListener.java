package app.offline;

import com.tencent.tmf.shark.api.SharkExtra;

import java.util.List;
import java.util.Map;

/**
 * Receives the outcome of one update check over a set of bids.
 */
public interface UpdateCheckListener {
    /**
     * @param checkCode       OfflineManager.CHECK_CODE_*
     * @param lastModifiedMap bid to the last-modified time of its local package when the check began
     */
    void onResult(int checkCode, List<UpdateInfo> updateInfoList, Map<String, Long> lastModifiedMap, SharkExtra extra);
}
