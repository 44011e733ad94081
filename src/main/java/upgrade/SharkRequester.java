package upgrade;

import com.tencent.tmf.upgrade.api.IUpgradeRequester;

import app.upgrade.ConchRequester;

/**
 * The requester for the shark upgrade protocol (UpgradeService.setProtocolType(2), which nothing
 * sets). The repo holds no pull or push command of that protocol, so a pull answers
 * UPGRADE_CHECK_FAIL and no push is registered; the double check is the shark request 3150.
 */
public class SharkRequester implements IUpgradeRequester {
    private final ConchRequester doubleCheck = new ConchRequester();

    @Override
    public void pullUpgrade(IUpgradeResultCallback callback) {
        // Answers at once, on the caller's thread and with no info, so a pull never waits.
        callback.onResult(IUpgradeResultCallback.UPGRADE_CHECK_FAIL, null);
    }

    @Override
    public void registerUpgradePush(IUpgradePushListener listener) {
    }

    @Override
    public void checkUpgradeInfoValid(long taskId, IUpgradeDCheckCallback callback) {
        // Only the double check reaches the backend, and it goes through ConchRequester.
        doubleCheck.checkUpgradeInfoValid(taskId, callback);
    }
}
