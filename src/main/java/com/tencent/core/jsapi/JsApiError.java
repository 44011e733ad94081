/*
 * Declares an empty class that has no fields or methods.
 */
package com.tencent.core.jsapi;

public class JsApiError {
}
