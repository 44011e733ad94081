/*
 * Reports upgrade stages to Conch. reportUpgradeStage logs the stage and maps it through
 * stageToCode and stageToResult. It then passes both numbers, with the task ids from the report
 * info, to reportResult, which sends them through a lazily created Conch service.
 */
package app.upgrade;

import android.util.Log;

import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.upgrade.api.IUpgradeReporter;
import com.tencent.tmf.upgrade.utils.ContextHelper;

public class ConchReporter implements IUpgradeReporter {

    /**
     * Created on the first report from the app context and the shared shark instance, then reused.
     */
    public IConchService conchService;

    @Override
    public void reportUpgradeStage(UpgradeReportInfo info, int stage) {
        Log.i("TMF_Upgrade_Report", "reportUpgrade info:" + info.toString() + ", Stage:" + stage);
        // stageToCode fills resultCode and stageToResult fills errorCode, so stage 5 sends
        // resultCode 6 and errorCode 2.
        reportResult(info, stageToCode(stage), stageToResult(stage));
    }

    public void reportResult(UpgradeReportInfo info, int resultCode, int errorCode) {
        long taskId = info.getTaskId();
        long taskSeqNo = info.getTaskSeqNo();
        int cmdId = info.getCmdId();
        int conchSeqNo = info.getConchSeqNo();

        if (conchService == null) {
            conchService = ConchService.with(ConchConfig.builder(ContextHelper.getAppContext())
                    .setIShark(com.tencent.tmf.upgrade.utils.UpdateInfo.getShark())
                    .build());
        }

        conchService.reportConchResult(taskId, taskSeqNo, cmdId, conchSeqNo, resultCode, errorCode);

        Log.i("TMF_Upgrade_Report", taskId + "|" + taskSeqNo + "|" + cmdId + "|" + conchSeqNo + "|" + resultCode + "|" + errorCode);
    }

    // 升级阶段对应的Conch上报结果
    public final int stageToResult(int stage) {
        // Stages 5, 6 and 9 give 2, the other listed stages give 1, and anything else, such as
        // stage 11, gives -1.
        switch (stage) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
                return 1;
            case 5:
            case 6:
            case 9:
                return 2;
            default:
                return -1;
        }
    }

    // 升级阶段对应的Conch上报码
    public final int stageToCode(int stage) {
        // Paired stages share a code, e.g. 3 and 5 both give 6 and 8 and 9 both give 3; unlisted
        // stages give -1.
        switch (stage) {
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
            case 5:
                return 6;
            case 4:
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
            case 9:
                return 3;
            case 10:
                return 2;
            default:
                return -1;
        }
    }
}
