/*
 * Declares an empty public helper class with no fields or methods.
 */
package com.tencent.core.helper;

public class JsRecordHelper {
}
