// Stand-in for the X5 web view SDK (com.tencent.smtt), written from its callers in this repo.
package com.tencent.smtt.export.external.interfaces;

public class ConsoleMessage extends android.webkit.ConsoleMessage {

    public ConsoleMessage(String message, String sourceId, int lineNumber, MessageLevel level) {
        super(message, sourceId, lineNumber, level);
    }
}
