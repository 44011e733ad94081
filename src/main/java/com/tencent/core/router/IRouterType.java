/*
 * Three transition cases, one for each pairing of default and custom title bars.
 */
package com.tencent.core.router;

public interface IRouterType {
    void bothHasTb();
    void firstNoneSecondHasTb();
    void firstHasSecondNoneTb();
}
