/*
 * The two HTTP verbs the networking code distinguishes: POST and GET.
 */
package com.tencent.could.component.common.net;

public enum HttpMethod {
    POST,
    GET,
    ;
}
