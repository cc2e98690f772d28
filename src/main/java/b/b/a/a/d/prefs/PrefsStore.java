/*
 * Wraps one named SharedPreferences file, opened in private mode (0) when a context is given, with
 * one lazily created Editor shared by putString and remove. Edits stay pending until commit(),
 * which, unless readOnly, stamps key "t" with the current time, writes synchronously and then
 * reopens the preferences.
 */
package b.b.a.a.d.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util3.StringUtil;

/**
 * 配置存储，基于 Android SharedPreferences。
 * 支持读写；键 "t" 保留给 {@link #commit()} 记录的时间戳。
 */
public class PrefsStore {
    public String prefsName = "";
    public SharedPreferences prefs = null;
    public SharedPreferences.Editor editor = null;
    public Context context = null;
    public boolean readOnly = false;

    /**
     * @param readOnly 为 true 时 commit() 不写入时间戳 "t"
     */
    public PrefsStore(Context context, String appId, String prefsName, boolean isMainProcessApp, boolean readOnly) {
        this.readOnly = readOnly;
        this.prefsName = prefsName;
        this.context = context;

        if (context != null) {
            prefs = context.getSharedPreferences(prefsName, 0);
        }
    }

    /**
     * Creates the editor once and keeps it across commits, so later puts go to the same Editor;
     * with no context it stays null and writes are silently dropped.
     */
    private void ensureEditor() {
        if (this.editor == null && this.prefs != null) {
            this.editor = this.prefs.edit();
        }
    }

    public String getString(String key) {
        if (this.prefs == null) return "";
        String val = this.prefs.getString(key, "");
        if (StringUtil.isEmpty(val)) val = "";
        return val;
    }

    public void putString(String key, String value) {
        // Empty keys and the reserved "t" are ignored, so callers cannot overwrite the commit
        // timestamp.
        if (StringUtil.isEmpty(key) || key.equals("t")) return;
        ensureEditor();
        if (this.editor != null) this.editor.putString(key, value);
    }

    public boolean commit() {
        // With no pending editor nothing is written and true is returned, e.g. calling commit()
        // right after construction yields true.
        boolean changed = true;
        if (this.editor != null) {
            // readOnly 为 false 时才记录时间戳 t
            if (!this.readOnly && this.prefs != null) {
                this.editor.putLong("t", System.currentTimeMillis());
            }
            changed = this.editor.commit();
        }

        // 重新获取 SharedPreferences
        if (this.prefs != null && this.context != null) {
            this.prefs = this.context.getSharedPreferences(this.prefsName, 0);
        }
        return changed;
    }

    public void remove(String key) {
        if (StringUtil.isEmpty(key) || key.equals("t")) return;
        ensureEditor();
        if (this.editor != null) this.editor.remove(key);
    }
}
