package com.tencent.core.util;

/**
 * 应用程序总公共类
 */
public class GlobalUtils {

}
