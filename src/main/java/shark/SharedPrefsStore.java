/*
 * Implements KeyValueStore over a private SharedPreferences file. It reads straight from prefs and
 * writes through a single cached Editor. Each put or remove commits at once unless batchMode is
 * true. In batch mode, puts only stage changes on the shared editor until a later non-batched
 * write or a remove commits them together. On the main thread, commits prefer the asynchronous
 * apply() so the UI thread is not blocked.
 */
package shark;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tencent.tmf.shark.api.SDKUtil;

public class SharedPrefsStore implements KeyValueStore {
    public SharedPreferences.Editor editor;
    /**
     * While true, puts return true without persisting. The staged edits sit in the cached editor
     * until some call reaches commitEditor.
     */
    public boolean batchMode = false;
    public SharedPreferences prefs;

    public SharedPrefsStore(Context context, String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(name, 0);
    }

    public final SharedPreferences.Editor getEditor() {
        // The editor is created once and then reused, so batched puts pile up on the same instance
        // that a later commit flushes.
        if (this.editor == null)
            this.editor = this.prefs.edit();
        return this.editor;
    }

    // On the main thread apply() is called reflectively, falling back to commit().
    public final boolean commitEditor(SharedPreferences.Editor editor) {
        // apply() is looked up by reflection and gated on API 9, where it was added. If the lookup
        // or call throws, commit() runs synchronously instead. Off the main thread, commit() is
        // used and its result is returned.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId() && SDKUtil.getSDKVersion() >= 9)
            try {
                editor.getClass().getMethod("apply", new Class[0]).invoke(editor, new Object[0]);
                // apply() reports no outcome, so success is assumed.
                return true;
            } catch (Throwable throwable) {
                return editor.commit();
            }
        return editor.commit();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    @Override
    public boolean remove(String key) {
        // remove ignores batchMode and commits at once, which also flushes any puts batched on the
        // shared editor.
        return commitEditor(getEditor().remove(key));
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        if (!this.batchMode)
            return commitEditor(editor);
        return true;
    }

    @Override
    public boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        if (!this.batchMode)
            return commitEditor(editor);
        return true;
    }

    @Override
    public boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        if (!this.batchMode)
            return commitEditor(editor);
        return true;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }
}
