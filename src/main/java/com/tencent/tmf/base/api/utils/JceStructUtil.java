package com.tencent.tmf.base.api.utils;

/**
 * The base library's name for the shark JCE helpers.
 */
public class JceStructUtil extends com.tencent.tmf.shark.api.JceStructUtil {
}
