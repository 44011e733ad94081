package com.tencent.tmf.statistics.api;

/**
 * 数据上报策略<br/>
 * 调用{@link TMFStatConfig.Builder#setSendStrategy(int)}方法自定义策略
 * <p>
 * {@link #ONLY_WIFI}:仅在wifi网络下发送<br/>
 * {@link #INSTANT}:及时发送<br/>
 * {@link #PERIOD}:每{@code TMFStatConfig.getSendPeriodMinutes()}分钟发送一次数据<br/>
 * {@link #BATCH}:每{@code TMFStatConfig.getBatch()}条数据时发送一次<br/>
 * {@link #NOT_SEND}:不发送
 */
public interface TMFStatReportStrategy {

    // 上报策略类型:仅在wifi状态下发送.
    int ONLY_WIFI = 2;

    // 上报策略类型:时时发送.
    int INSTANT = 1;

    // 上报策略类型:定期发送.
    int PERIOD = 3;

    // 上报策略类型:批量发送.
    int BATCH = 4;

    // 上报策略:不发送数据.
    int NOT_SEND = 5;

}
