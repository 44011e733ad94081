/*
 * Wraps an IReport implementation that ReportImplFactory builds from a TMFBaseConfig, and forwards
 * each report overload to it. Each getInstance or with call builds a new service and a new
 * implementation, and nothing is cached. When the factory returns null, all report calls quietly
 * do nothing.
 */
package com.tencent.tmf.base.api.report;

import com.tencent.tmf.base.internal.report.ReportImplFactory;
import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.TMFBaseConfig;
import com.tencent.tmf.base.protocol.PhaseResult;
import com.tencent.tmf.shark.api.SharkExtra;

import java.util.List;

/**
 * 内部上报服务
 */
public class ReportService implements IReport {

    private IReport mReportServiceImpl;

    private ReportService(TMFBaseConfig config) {
        this.mReportServiceImpl = ReportImplFactory.create(config);
    }

    /**
     * Uses the global config from TMFBase without the null check that with applies, so whatever
     * TMFBase returns goes straight to ReportImplFactory.create.
     */
    public static ReportService getInstance() {
        TMFBaseConfig config = TMFBase.getsConfig();
        return new ReportService(config);
    }

    /**
     * Rejects a null config up front with a RuntimeException instead of passing it to the factory.
     */
    public static ReportService with(TMFBaseConfig config) {

        if (config == null) {
            throw new RuntimeException("ReportConfig can not be null");
        }

        ReportService reportService = new ReportService(config);
        return reportService;
    }

    @Override
    public void report(long cmdId, int result, int resultCode, int netType, byte[] buffer) {
        if (mReportServiceImpl != null) mReportServiceImpl.report(cmdId, result, resultCode, netType, buffer);
    }

    @Override
    public void report(long takesTime, int reason, int resultCode, int netType, byte[] key, long canId, SharkExtra extra) {
        if (mReportServiceImpl != null) mReportServiceImpl.report(takesTime, reason, resultCode, netType, key, canId, extra);
    }

    @Override
    public void report(List<PhaseResult> results) {
        if (mReportServiceImpl != null) mReportServiceImpl.report(results);
    }

    @Override
    public void report(List<PhaseResult> results, SharkExtra extra) {
        if (mReportServiceImpl != null) mReportServiceImpl.report(results, extra);
    }
}
