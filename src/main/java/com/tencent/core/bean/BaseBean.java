/*
 * Empty class with no fields or methods.
 */
package com.tencent.core.bean;

public class BaseBean {
}
