/*
 * Memberless marker type; TypedNetCallback implements it so tasks can carry callbacks.
 */
package com.tencent.could.component.common.net;

public interface NetMarker {
}
