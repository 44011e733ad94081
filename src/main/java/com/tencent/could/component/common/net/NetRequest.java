/*
 * Memberless marker type through which NetWorkTask holds its request.
 */
package com.tencent.could.component.common.net;

public interface NetRequest {
}
