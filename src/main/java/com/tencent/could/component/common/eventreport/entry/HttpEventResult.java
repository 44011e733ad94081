package com.tencent.could.component.common.eventreport.entry;

/**
 * The report service's answer; nothing of it is read.
 */
public class HttpEventResult {
}
