/*
 * Holds one open log file and its buffered writer. close flushes and closes the writer when
 * present, swallows any I/O error, and always clears both fields.
 */
package com.tencent.could.component.common.log;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class LogWriter {
    public File file;
    public BufferedWriter writer;
    public WeakReference<Context> contextRef;

    public LogWriter (Context context){
        this.contextRef = new WeakReference<>(context);
    }

    public void close (){
        if (writer != null){
            try {
                writer.close();
            } catch (IOException e){
                String error = "close writer fail! e: " + e.getMessage();
            }
        }
        writer = null;
        file = null;
    }

}
