package com.tencent.tmf.conch.api;

/**
 * The conch module's name for the shark JCE helpers.
 */
public class JceStructUtil extends com.tencent.tmf.shark.api.JceStructUtil {
}
