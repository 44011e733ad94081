/*
 * Contract for internal reporting: command results with a raw buffer, timed outcomes with a key,
 * id and SharkExtra, and PhaseResult lists.
 */
package com.tencent.tmf.base.api.report;

import com.tencent.tmf.base.protocol.PhaseResult;
import com.tencent.tmf.shark.api.SharkExtra;

import java.util.List;

/**
 * 内部上报接口
 */
public interface IReport {

    void report(long cmdId, int result, int resultCode, int netType, byte[] buffer);

    void report(long takesTime, int reason, int resultCode, int netType, byte[] key, long canId, SharkExtra extra);

    void report(List<PhaseResult> results);

    void report(List<PhaseResult> results, SharkExtra extra);
}
