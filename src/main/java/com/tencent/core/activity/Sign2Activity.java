package com.tencent.core.activity;

/**
 * The signature pad opened by the page's getUserSignature.
 */
public class Sign2Activity extends SignActivity {
}
