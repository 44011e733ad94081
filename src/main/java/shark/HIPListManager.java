/*
 * Chooses server addresses for connections and keeps the server-supplied host:port lists current.
 * Lists arrive by TCP push (registered in the constructor) or by an HTTP pull. They are filtered
 * and saved through the outlet under a key built from package, server type and current network.
 * getSocketAddressList and getCandidateUrls read them back or fall back to configured defaults,
 * ordering IPv4 and IPv6 by the rule from computeIPStackRule, which also caches that rule in
 * ipStackRule. A second push sets the IPv4 report interval, and checkIPv4Report throttles and
 * sends that report on the handler's looper.
 */
package shark;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.HIPListInfo;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.Triple;

import Protocol.MBase.HIPListRsp;
import Protocol.MBase.IpRequest;
import Protocol.MBase.PushAck;

import java.util.ArrayList;
import java.util.List;

/*
 * IP stack rules: 1 - IPv6 first, 2 - IPv4 first, 3 - IPv6 only, 4 - IPv4 only.
 * Local IP stack: 1 - IPv4 only, 2 - IPv6 only, 3 - dual stack.
 */
public class HIPListManager implements LocalIpStackProvider
{

    /**
     * Runs the checkIPv4Report work on the looper obtained from sharkImpl, off the caller's
     * thread.
     */
    public Handler handler;
    public ISharkOutlet outlet;
    public HttpConfig sharkCore;
    public Context context;
    /**
     * Time of the last IPv4 report sent. 0 means none yet, which makes the next check report at
     * once.
     */
    public long lastReportTimeMillis = 0L;
    /**
     * Report interval in seconds. 0 means not loaded yet, so loadReportFrequency asks the outlet
     * on first use.
     */
    public int ipv4ReportFrequency = 0;
    /**
     * Start time of the last HTTP pull, used by isNeedPullHIPList to hold back new pulls for 10
     * minutes. 0 means no pull yet.
     */
    public long lastPullTimeMillis = 0L;
    /**
     * Rule from the last computeIPStackRule call, or 0 until the first one.
     */
    public int ipStackRule = 0;

    /**
     * The core must already hold sharkImpl, since both the handler's looper and registerPush read
     * it. Registering in the constructor lets pushes arrive as soon as the object exists.
     */
    public HIPListManager(Context context, final int sumc, ISharkOutlet sharkoutlet, HttpConfig core)
    {
        this.context = context;
        outlet = sharkoutlet;
        sharkCore = core;
        handler = new Handler(core.sharkImpl.getOrCreateLooper());
        registerPush();
    }

    /**
     * @return 0-mobile, 1-unicom, 2-telecom, 其他未知情况也按电信处理
     */
    public static int getOperator()
    {
        int operator = 2;
        // Network type 2 is Wi-Fi, and Wi-Fi is always treated as telecom (2), whatever the SIM
        // is.
        if (2 == com.tencent.tmf.shark.utils.net.NetworkUtil.getNetworkType()) {
            operator = 2;
            SharkLog.info("HIPListManager", "[ip_list]getOperator(), wifi as china telecom");
        } else{
            // SimOperatorUtil caches a known answer, so the SIM is read only until an operator is
            // recognised.
            int operator_ = SimOperatorUtil.getOperator(Shark.getAppContext());
            if (-1 == operator_) {
                operator = 2;
                SharkLog.info("HIPListManager", "[ip_list]getOperator(), unknow as china telecom");
            } else {
                operator = operator_;
            }
        }
        SharkLog.info("HIPListManager", "[ip_list]getOperator(), 0-mobile, 1-unicom, 2-telecom: " + operator);
        return operator;
    }

    @Override
    public int getIPStackRule()
    {
        // Returns the value cached by the last computeIPStackRule call, so it reflects network and
        // config as they were then. While the cache is 0 it computes afresh, which also fills the
        // cache.
        if(0 != ipStackRule)
            return ipStackRule;
        else
            return computeIPStackRule();
    }

    @Override
    public boolean getSocketAddressList(AddressPool firstSocketAddrsPool, AddressPool secondSocketAddrsPool)
    {
        if(null == firstSocketAddrsPool || null == secondSocketAddrsPool)
            throw new IllegalArgumentException("getSocketAddressList: firstList and secondList must not be null!");
        // Recomputed on each call, refreshing the cached rule, so the pools follow the current
        // network.
        final int ipStackRule = computeIPStackRule();
        String key = getCurrentHIPListKey();
        boolean localIpListExists = true;
        // localIpListExists is true here, so an invalid saved entry is deleted as it is read.
        HIPListInfo ipv4List = loadSavedIPPortListInfo(key, localIpListExists);
        HIPListInfo ipv6List = loadSavedIPPortListInfo(key + "_ipv6", localIpListExists);
        // Saved lists are used only when every family the rule needs is valid: both families for
        // rules 1 and 2, one family for rule 3 or 4. Otherwise the configured defaults below are
        // used.
        if(hasValidIPList(ipv4List, ipv6List, ipStackRule))
        {
            switch(ipStackRule)
            {
                case 2: // IPv4 first
                    // The first pool is tried before the second. buildHostPortList mixes the
                    // family's default domain ports into each saved list.
                    firstSocketAddrsPool.addFromStrings(buildHostPortList(ipv4List.mHostPortList, false), false);
                    secondSocketAddrsPool.addFromStrings(buildHostPortList(ipv6List.mHostPortList, true), true);
                    break;

                case 1: // IPv6 first
                    firstSocketAddrsPool.addFromStrings(buildHostPortList(ipv6List.mHostPortList, true), true);
                    secondSocketAddrsPool.addFromStrings(buildHostPortList(ipv4List.mHostPortList, false), false);
                    break;

                case 3: // IPv6 only
                    firstSocketAddrsPool.addFromStrings(buildHostPortList(ipv6List.mHostPortList, true), true);
                    break;

                default:
                    firstSocketAddrsPool.addFromStrings(buildHostPortList(ipv4List.mHostPortList, false), false);
                    break;
            }
            // Always true on this path. The false below tells the caller the pools hold only
            // configured defaults.
            return localIpListExists;
        }
        // Fallback path: for each family, configured domain ports go in ahead of configured IP
        // ports.
        switch(ipStackRule)
        {
            case 2: // IPv4 first
                firstSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpDomainPorts2(), false);
                firstSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpIPPorts2(), false);
                secondSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpDomainPortsIPv6(), true);
                secondSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpIPPortsIPv62(), true);
                break;

            case 1: // IPv6 first
                firstSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpDomainPortsIPv6(), true);
                firstSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpIPPortsIPv62(), true);
                secondSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpDomainPorts2(), false);
                secondSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpIPPorts2(), false);
                break;

            case 3: // IPv6 only
                firstSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpDomainPortsIPv6(), true);
                firstSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpIPPortsIPv62(), true);
                break;

            // Rule 4 and any unlisted value use IPv4 only.
            default:
                firstSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpDomainPorts2(), false);
                firstSocketAddrsPool.addFromStrings(sharkCore.sharkImpl.getTcpIPPorts2(), false);
                break;
        }
        return false;
    }

    /**
     * Returns the saved list for key only if isValid accepts it, otherwise null. With
     * deleteIfNotValid set, an invalid entry is overwritten by saving a zero valid time and a null
     * list under the same key.
     */
    public final HIPListInfo loadSavedIPPortListInfo(String key, boolean deleteIfNotValid)
    {
        SharkLog.info("HIPListManager", "[ip_list]loadSavedIPPortListInfo(), key: " + key);
        HIPListInfo listInfo = outlet.onGetHIPListInfo(key);
        HIPListInfo hiplistinfo;
        if(listInfo != null) {
            if(listInfo.isValid()) {
                hiplistinfo = listInfo;
                SharkLog.info("HIPListManager", "[ip_list]loadSavedIPPortListInfo(), saved info for: " + key + ": " + listInfo.toString());
            } else {
                hiplistinfo = null;
                SharkLog.warn("HIPListManager", "[shark_w][ip_list]loadSavedIPPortListInfo(), not valid");
                if (deleteIfNotValid) {
                    SharkLog.warn("HIPListManager", "[shark_w][ip_list]loadSavedIPPortListInfo(), delete not valid HIPListInfo: " + key);
                    outlet.onSaveHIPListInfo(key, 0L, null);
                }
            }
        } else {
            hiplistinfo = null;
            SharkLog.info("HIPListManager", "[ip_list]loadSavedIPPortListInfo(), no saved info for: " + key);
        }
        return hiplistinfo;
    }

    /**
     * Unless config says to ignore IP list pushes, the list is saved and broadcast. The ack triple
     * is returned either way: pushId, the configured result cmd id, and a PushAck carrying the
     * pushed hash.
     */
    public final Triple<Long, Integer, JceStruct> onIPListPush(long pushId, int seqNo, HIPListRsp ipLists)
    {
        boolean ignorePush = sharkCore.sharkImpl.builder.iplistConfig.ignoreIPListPush();
        SharkLog.info("HIPListManager","[ip_list_push]onIPListPush(), " + (ignorePush ? "*ignored*" : "") + " pushId: "
                + pushId + ", scShasimiSeqNo: " + seqNo + " instanceName: " + sharkCore.sharkImpl.builder.instanceName);
        if(!ignorePush)
            onIPListGot(true,ipLists);
        PushAck pushAck = new PushAck();
        pushAck.hash = ipLists.hash;
        int csIPListPushResultCmdId = sharkCore.sharkImpl.builder.iplistConfig.csIPListPushResultCmdId();
        Triple<Long, Integer, JceStruct> triple = new Triple<Long, Integer, JceStruct>(pushId, csIPListPushResultCmdId , pushAck);
        return triple;
    }

    /**
     * Takes the interval only when it is positive, keeping it both in memory and through the
     * outlet, and then triggers a report check. It returns no ack triple.
     */
    public final Triple<Long, Integer, JceStruct> onIPv4ReportPush(long pushId, int seqNo, IPv4ReportPush iPv4ReportPush)
    {
        SharkLog.info("HIPListManager", "[shark_push_handle][shark_ipv6_report]onIPv4ReportPush(), " + "|pushId=" + pushId + "|scShasimiSeqNo=" + seqNo + "|frequencyLimitSeconds=" + iPv4ReportPush.frequencyLimitSeconds);
        if(0 < iPv4ReportPush.frequencyLimitSeconds)
        {
            ipv4ReportFrequency = iPv4ReportPush.frequencyLimitSeconds;
            outlet.setIPv4ReportFrequency(iPv4ReportPush.frequencyLimitSeconds);
        }
        checkIPv4Report("push_instr");
        return null;
    }

    /**
     * Flag 2560, the flag checkIPv4Report sends with, returns the whole IPv4-report URL list.
     * Other flags take only the first URL of each family, ordered by the stack rule. Example: rule
     * 2, IPv4 [a, b] and IPv6 [c] give [a, c].
     */
    public List<String> getCandidateUrls(int flag)
    {
        List<String> candidateUrls = new ArrayList<String>();
        if(flag == 2560)
        {
            candidateUrls.addAll(sharkCore.sharkImpl.getHttpUrlsForIPv4Report2());
            SharkLog.info("HIPListManager", "[shark_ipv6_report][shark_http] getCandidateUrls(), use *IPv4* to report, ret: " + candidateUrls);
        } else{
            int ipStackRule = computeIPStackRule();
            // 2048 selects the data channel URL lists. Any other flag selects the plain HTTP
            // lists.
            boolean isDataCmd = flag == 2048;
            List<String> ipv4Urls = isDataCmd ? (List<String>) sharkCore.sharkImpl.getDataChannelUrls2() : (List<String>) sharkCore.sharkImpl.getHttpUrls2();
            List<String> ipv6Urls = isDataCmd ? (List<String>) sharkCore.sharkImpl.getDataChannelUrlsIPv62() : (List<String>) sharkCore.sharkImpl.getHttpUrlsIPv6();
            // Either list may be empty (no URL configured for that family): it then adds nothing.
            switch(ipStackRule)
            {
                case 2: // IPv4 first
                    addFirstUrl(candidateUrls, ipv4Urls);
                    addFirstUrl(candidateUrls, ipv6Urls);
                    break;

                case 1: // IPv6 first
                    addFirstUrl(candidateUrls, ipv6Urls);
                    addFirstUrl(candidateUrls, ipv4Urls);
                    break;

                case 3: // IPv6 only
                    addFirstUrl(candidateUrls, ipv6Urls);
                    break;

                default:
                    addFirstUrl(candidateUrls, ipv4Urls);
                    break;
            }
        }
        return candidateUrls;
    }

    private static void addFirstUrl(List<String> candidateUrls, List<String> urls)
    {
        if(null != urls && !urls.isEmpty())
            candidateUrls.add(urls.get(0));
    }

    /**
     * Copies the saved host:ports and adds the family's configured domain ports, filtered by
     * filterValidHostPort, right after the first saved entry. The first saved address stays first
     * and the domains come second. With fewer than two saved entries the domains are appended.
     * Example: saved [A, B, C] and domains [D] give [A, D, B, C]; saved [A] gives [A, D]; no saved
     * entries give [D].
     */
    public final List<String> buildHostPortList(List<String> srcHostPorts, boolean isIPv6)
    {
        List<String> destHostPorts = new ArrayList<String>();
        if(null != srcHostPorts && 0 < srcHostPorts.size())
            destHostPorts.addAll(srcHostPorts);
        List<String> defaultDomainPorts = null;
        if(isIPv6)
            defaultDomainPorts = sharkCore.sharkImpl.getTcpDomainPortsIPv6();
        else
            defaultDomainPorts = sharkCore.sharkImpl.getTcpDomainPorts2();
        int insertIndex = destHostPorts.size();
        List<String> validDomainPorts = HIPListInfo.filterValidHostPort(defaultDomainPorts, true);
        if(insertIndex < 2)
        {
            destHostPorts.addAll(validDomainPorts);
        } else{
            destHostPorts.addAll(1, validDomainPorts);
        }
        return destHostPorts;
    }

    /**
     * Sends command hiplistCmdId and, on full success, stores the response through onIPListGot
     * without a broadcast. The callback, if given, gets biziRetCode when retCode is 0 and retCode
     * otherwise, so 0 means both levels succeeded.
     */
    public void pullHIPListByHttp(final int hiplistCmdId, final ResultCallback<Integer> callback, long timeoutMillis)
    {
        SharkLog.warn("HIPListManager", "[shark_tcp][shark_fp][ip_list_vpn] pullHIPListByHttp");
        // Stamped before sending, so a pull that is still in flight or has failed also holds off
        // isNeedPullHIPList for 10 minutes.
        lastPullTimeMillis = System.currentTimeMillis();
        IpRequest request = new IpRequest();
        request.ip = "127.0.0.1";
        sharkCore.sharkImpl.sendShark2(hiplistCmdId, request, new HIPListRsp(), 512, new ISharkCallBack()
        {

            @Override
            public void onFinish(int scShasimiSeqNo, int reqShasimiSeqNo, int retCode, int biziRetCode, JceStruct jceStruct)
            {
                if(retCode == 0 && biziRetCode == 0 && jceStruct != null)
                {
                    SharkLog.info("HIPListManager", "[ip_list_vpn]pullHIPListByHttp() succ");
                    onIPListGot(false, (HIPListRsp)jceStruct);
                } else{
                    SharkLog.warn("HIPListManager", "[shark_w][ip_list_vpn]pullHIPListByHttp()-onFinish(), seqNo: " + scShasimiSeqNo + " retCode: " + retCode + " dataRetCode: " + biziRetCode + " resp: " + jceStruct);
                }
                if(null != callback) {
                    callback.onResult(Integer.valueOf(retCode == 0 ? biziRetCode : retCode));
                }
            }

        }, timeoutMillis);
    }

    /**
     * Announces a newly saved pushed list. The intent is limited to this package and to receivers
     * holding Shark's permission string. Any failure is logged, not thrown.
     */
    public final void broadcastIPListPush(Context context)
    {
        try{
            SharkLog.info("HIPListManager", "[ip_list]broadcastIPListPush()");
            Intent intent = new Intent("a.ip.l.p");
            intent.setPackage(context.getPackageName());
            intent.putExtra("sharkPkg", sharkCore.sharkImpl.builder.sharkPkg);
            intent.putExtra("instanceName", sharkCore.sharkImpl.builder.instanceName);
            context.sendBroadcast(intent, Shark.getPermissionString());
        } catch (Throwable throwable){
            SharkLog.error("HIPListManager", "[ip_list]broadcastIPListPush(), exception: " + throwable, throwable);
        }
    }

    /**
     * Posts the check to the handler, so callers return at once; src only labels the log. The
     * runnable stops at the first failing test: IPv6 off in config, no IPv4-report URLs, still
     * within the interval, or a single-stack device.
     */
    public void checkIPv4Report(final String src)
    {
        SharkLog.info("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), src: " + src);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!sharkCore.sharkImpl.builder.sharkOutlet.onGetSharkConfig().isSupportIPv6()) {
                    SharkLog.info("HIPListManager", "[shark_ipv6_report] checkIPv4Report(), ignore for config: not support IPv6!");
                    return;
                }
                List<String> httpUrlsForIPv4Report = sharkCore.sharkImpl.getHttpUrlsForIPv4Report2();
                if (null == httpUrlsForIPv4Report || httpUrlsForIPv4Report.size() == 0) {
                    SharkLog.info("HIPListManager", "[shark_ipv6_report] checkIPv4Report(), ignore for config: empty httpUrlsForIPv4Report: " + httpUrlsForIPv4Report);
                    return;
                }
                int frequency = loadReportFrequency();
                long currTimeMillis = System.currentTimeMillis();
                // Example: with the default 300 s interval, a report goes out only if more than
                // 300000 ms have passed since the last one. The first check always reports.
                boolean needReportNow = lastReportTimeMillis == 0L ? true : currTimeMillis - lastReportTimeMillis > (long) (frequency * 1000);
                if (!needReportNow) {
                    SharkLog.debug("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), less than " + frequency + "s since last time: " + lastReportTimeMillis);
                    return;
                }
                int localIPStack = com.tencent.tmf.shark.utils.net.IpStackUtil.getIpStack();
                // only a dual-stack device reports its IPv4 address
                if (1 == localIPStack || 2 == localIPStack) {
                    SharkLog.info("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), ignore for locaclIPStack: " + (1 == localIPStack ? "IPv4 only" : "IPv6 only"));
                    return;
                }
                // Stamped before the send, so the interval also holds after a failed report.
                lastReportTimeMillis = currTimeMillis;
                IPv4ReportReq pv4ReportReq = new IPv4ReportReq();
                // connRule carries the rule now in force, and ext records the local stack value.
                pv4ReportReq.connRule = computeIPStackRule();
                pv4ReportReq.ext = "localIPStack=" + localIPStack;
                // Sent with flag 2560, which getCandidateUrls maps to the IPv4-report URLs, and a
                // 60 s timeout. The result is only logged.
                sharkCore.sharkImpl.sendShark2(993, pv4ReportReq, new IPv4ReportRsp(), 2560, new ISharkCallBack() {
                    @Override
                    public void onFinish(int seqNo, int biziSeqNo, int retCode, int dataRetCode, JceStruct jceStruct) {
                        if (retCode == 0 && dataRetCode == 0 && null != jceStruct) {
                            IPv4ReportRsp iPv4ReportRsp = (IPv4ReportRsp) jceStruct;
                            SharkLog.info("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), succ, code: " + iPv4ReportRsp.code + ", clientIpv4: " + iPv4ReportRsp.clientIpv4);
                        } else {
                            SharkLog.warn("HIPListManager", "[shark_w][shark_ipv6_report]checkIPv4Report(), failed, retCode: " + retCode + " dataRetCode: " + dataRetCode);
                        }
                    }
                }, 60000L);
                SharkLog.info("HIPListManager", "[shark_ipv6_report]checkIPv4Report(), report: " + " connRule: " + pv4ReportReq.connRule + ", ext: " + pv4ReportReq.ext);
            }
        });
    }

    /**
     * Checks the response and splits it into IPv4 and IPv6 lists that share one expiry time. Both
     * are saved through the outlet, the IPv6 one under the key plus "_ipv6". broadcastPush is true
     * for pushes and false for HTTP pulls.
     */
    public final void onIPListGot(boolean broadcastPush, JceStruct ipList)
    {
        if(null == ipList)
        {
            SharkLog.warn("HIPListManager", "[shark_w][ip_list_push]onIPListGot(), bad arg: jceStruct == null");
            return;
        }

        if(!(ipList instanceof HIPListRsp))
        {
            SharkLog.warn("HIPListManager", "[shark_w][ip_list_push]onIPListGot(), bad type, should be SCHIPList: " + ipList.getClass());
            return;
        }
        HIPListRsp pHIPListRsp = (HIPListRsp)ipList;
        int hash = pHIPListRsp.hash;
        String ipPorts = String.valueOf(pHIPListRsp.ipPorts);
        int validPeriod = pHIPListRsp.validPeriod;
        boolean doClose = pHIPListRsp.doClose;
        int apn = pHIPListRsp.apn;
        String extra = String.valueOf(pHIPListRsp.extra);
        String ipv6Ports = String.valueOf(pHIPListRsp.ipv6Ports);
        SharkLog.info("HIPListManager", "[ip_list_push]onIPListGot(), " + "SCHIPList: \n" + "hash=" + hash + "\n" +
                "ipports=" + ipPorts + "\n" + "validperiod=" + validPeriod + "\n" + "doclose=" + doClose + "\n" + "apn=" + apn + "\n" + "extra=" + extra + "\n" + "ipv6ports=" + ipv6Ports);
        // A response with zero hash, zero valid period and no addresses of either family counts as
        // empty, and nothing is saved.
        if(pHIPListRsp.hash == 0 && pHIPListRsp.validPeriod == 0 &&
                (null == pHIPListRsp.ipPorts || 0 == pHIPListRsp.ipPorts.size()) &&
                (null == pHIPListRsp.ipv6Ports || 0 == pHIPListRsp.ipv6Ports.size()))
        {
            SharkLog.warn("HIPListManager", "[ip_list_push]onIPListGot(), invalid data, drop it!");
            return;
        }

        // Expiry is absolute: now plus validPeriod seconds, computed as a long. Example:
        // validPeriod 3600 expires one hour from now.
        long validTimeMills = System.currentTimeMillis() + 1000L * pHIPListRsp.validPeriod;
        List<String> hostPortList = HIPListInfo.filterValidHostPort(pHIPListRsp.ipPorts, false);
        List<String> hostPortListIPv6 = HIPListInfo.filterValidHostPort(pHIPListRsp.ipv6Ports, false);
        HIPListInfo ipv4List = new HIPListInfo(validTimeMills, hostPortList, false);
        HIPListInfo ipv6List = new HIPListInfo(validTimeMills, hostPortListIPv6, false);
        int currApn = com.tencent.tmf.shark.utils.net.NetworkUtil.getOperatorType(context);
        int pushApn = pHIPListRsp.apn;
        // A list meant for another network is still saved, under that network's key rather than
        // the current one, so it is found when the device is on that network.
        if(pushApn == currApn)
        {
            String key = getCurrentHIPListKey();
            outlet.onSaveHIPListInfo(key, ipv4List.mValidTimeMills, ipv4List.mHostPortList);
            outlet.onSaveHIPListInfo(key + "_ipv6", ipv6List.mValidTimeMills, ipv6List.mHostPortList);
            SharkLog.info("HIPListManager", "[ip_list_push]onIPListGot(), saved, key: " + key);
        } else {
            SharkLog.warn("HIPListManager", "[shark_w][ip_list_push]onIPListGot(), apn not match， just save, curApn: " + currApn + " pushedApn: " + pushApn );
            String key = buildHIPListKey(pushApn);
            outlet.onSaveHIPListInfo(key, ipv4List.mValidTimeMills, ipv4List.mHostPortList);
            outlet.onSaveHIPListInfo(key + "_ipv6", ipv6List.mValidTimeMills, ipv6List.mHostPortList);
        }
        if(broadcastPush)
            broadcastIPListPush(context);
    }

    /**
     * Rule 4 needs only a valid IPv4 list and rule 3 only a valid IPv6 list. Rules 1, 2 and any
     * other value need both lists to be non-null and valid.
     */
    public final boolean hasValidIPList(HIPListInfo ipv4List, HIPListInfo ipv6List, int rule)
    {
        boolean ipListExists = false;
        if(4 == rule)
            ipListExists = null != ipv4List && ipv4List.isValid();
        else
        if(3 == rule)
            ipListExists = null != ipv6List && ipv6List.isValid();
        else
            ipListExists = null != ipv4List && ipv4List.isValid() && null != ipv6List && ipv6List.isValid();
        return ipListExists;
    }

    /**
     * Returns 4 whenever config disables IPv6, 3 on an IPv6-only device, the configured preference
     * on a dual-stack device, and 4 otherwise. Every call overwrites the cached ipStackRule.
     * Example: IPv6 enabled, local stack 3 and preference 1 give rule 1, IPv6 first.
     */
    public int computeIPStackRule()
    {
        String logStr = null;
        int ipStackRule = 4;
        if(!sharkCore.sharkImpl.builder.sharkOutlet.onGetSharkConfig().isSupportIPv6())
        {
            logStr = "[shark_ipv6] getIPStackRule(), IPv4 only for config: not support IPv6!";
        }  else{
            int ruleByLocalIPStack = sharkCore.sharkImpl.builder.sharkOutlet.onGetSharkConfig().getIPStackPreference();
            int localIPStack = com.tencent.tmf.shark.utils.net.IpStackUtil.getIpStack();
            switch(localIPStack)
            {
                case 2: // IPv6 only
                    ipStackRule = 3;
                    break;

                case 3: // dual stack, use the configured preference
                    ipStackRule = ruleByLocalIPStack;
                    break;

                default:
                    ipStackRule = 4;
                    break;
            }

            logStr = "[shark_ipv6] getIPStackRule(), ret: " + ipStackRule + ", localIPStack: " + localIPStack + ", ipStackPreference: " + ruleByLocalIPStack;
        }
        SharkLog.info("HIPListManager", logStr);
        this.ipStackRule = ipStackRule;
        return ipStackRule;
    }

    /**
     * Keys lists by package, server type and network. apn 1 is keyed per Wi-Fi SSID, so each Wi-Fi
     * network keeps its own list; other apn values are keyed by number. Example: sharkPkg p,
     * serverType 0 and apn 3 give p_st0_apn_3.
     */
    public final String buildHIPListKey(int apn)
    {
        String key;
        key = "" + sharkCore.sharkImpl.builder.sharkPkg;
        key = key + "_st" + sharkCore.sharkImpl.builder.serverType + "_";
        key = key + (apn == 1 ? "wifi_" + com.tencent.tmf.shark.utils.net.WifiUtil.getSsid() : "apn_" + apn);
        return key;
    }

    /**
     * The same test getSocketAddressList applies: invalid saved entries are deleted on read and
     * the stack rule is recomputed.
     */
    public boolean hasValidSavedList()
    {
        String key = getCurrentHIPListKey();
        HIPListInfo ipv4List = loadSavedIPPortListInfo(key, true);
        HIPListInfo ipv6List = loadSavedIPPortListInfo(key + "_ipv6", true);
        int stackRule = computeIPStackRule();
        return hasValidIPList(ipv4List, ipv6List, stackRule);
    }

    /**
     * Answers false whenever config disables checkIPListBefore997. With it enabled, a pull is
     * needed only when none started in the last 600000 ms (10 minutes) and the saved lists fail
     * the current rule.
     */
    public boolean isNeedPullHIPList()
    {
        if(sharkCore.sharkImpl.builder.iplistConfig.checkIPListBefore997())
        {
            if(lastPullTimeMillis != 0L &&
                    System.currentTimeMillis() - lastPullTimeMillis <= 600000L)
            {
                SharkLog.info("HIPListManager", "[shark_tcp][shark_fp][ip_list_vpn]isNeedPullHIPList, less than 10 mins, donot pullHIPList");
                return false;
            }

            boolean hasValidIPList = hasValidSavedList();
            if(!hasValidIPList)
                return true;
        }
        return false;
    }

    /**
     * The outlet supplies a stored value with a default of 300 s. A value of 0 leaves the field
     * unloaded, so the outlet is asked again next time.
     */
    public final int loadReportFrequency() {
        if(0 == ipv4ReportFrequency)
            ipv4ReportFrequency = outlet.getIPv4ReportFrequency(300);
        return ipv4ReportFrequency;
    }

    /**
     * Registers one listener for both the IP list push (cmd id from config) and the IPv4 report
     * push (10171), each with an empty struct of its type. The listener dispatches by cmdId and
     * casts the struct to match. It returns null for null pushes and for other ids.
     */
    public final void registerPush(){
        SharkImpl sharkImpl = sharkCore.sharkImpl;
        final int ipListCmdId = sharkImpl.builder.iplistConfig.scPushIPListCmdId();
        ISharkPushListener listener = new ISharkPushListener() {
            @Override
            public Triple<Long, Integer, JceStruct> onRecvPush(final int scShasimiSeqNo, long pushId, int cmdId, JceStruct jceStruct) {
                if (null == jceStruct) {
                    SharkLog.warn("HIPListManager", "[shark_w]onRecvPush(), null == push, cmdId: " + cmdId + " pushId: " + pushId + " SCShasimi.seqNo: " + scShasimiSeqNo);
                    return null;
                }
                if(cmdId == ipListCmdId)
                    return onIPListPush(pushId, scShasimiSeqNo, (HIPListRsp)jceStruct);
                if(cmdId == 10171)
                    return onIPv4ReportPush(pushId, scShasimiSeqNo, (IPv4ReportPush)jceStruct);
                return null;
            }
        };
        SharkLog.info("HIPListManager", "[ip_list_push]registerPush, Cmd_SCHIPListX=" + ipListCmdId + "|Cmd_SCIPReportPush=10171");
        sharkImpl.registerTcpPush(0L, ipListCmdId, new HIPListRsp(), 0, listener);
        sharkImpl.registerTcpPush(0L, 10171, new IPv4ReportPush(), 0, listener);
    }

    /**
     * The key follows the current network type, so lists saved for another network are read only
     * when the device is on that network again.
     */
    public final String getCurrentHIPListKey()
    {
        int currApn = com.tencent.tmf.shark.utils.net.NetworkUtil.getOperatorType(context);
        return buildHIPListKey(currApn);
    }

}
