/*
 * Keeps a rolling log of error entries in a private SharedPreferences file named after LogEntry.
 * Each entry is stored as JSON under its id, and a "sequence" key holds a JSON array of the ids in
 * insertion order. Both log overloads build a LogEntry and pass it to cacheObject. cacheObject
 * writes the entry and, through cacheSequence, appends its id and evicts the oldest one, all in a
 * single editor commit. getLogEntries reads the entries back in sequence order, and
 * clearLogEntries wipes the file.
 */
package com.cyrazo.androidfree.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.JsonUtils;
import com.cyrazo.androidfree.model.LogEntry;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.util.LogUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LogDataProvider {

    private static final String LOG_TAG = "LogDataProvider";

    /**
     * Upper bound on ids kept in the sequence; cacheSequence trims to this count.
     */
    protected static final int MAX_LOG_ENTRIES = 30;

    /**
     * Created eagerly; the provider holds no Context, so each call supplies its own.
     */
    private static LogDataProvider sInstance = new LogDataProvider();

    protected static final String FIELD_SEQUENCE = "sequence";

    public static LogDataProvider getInstance() {
        return sInstance;
    }

    private LogDataProvider() { }

    /**
     * Add a stack trace to the cache as an error log entry.  When uploadStack is set, the error is
     * also sent right away through a REST call.
     * 
     * @param context
     * @param msg
     *            short message
     * @param tr
     *            stack trace
     * @param uploadStack
     *            whether to send the error immediately
     */
    public void log(Context context, String msg, Throwable tr, boolean uploadStack) {
        // Renders the full stack trace into a string; tr must be non-null or printStackTrace
        // throws NullPointerException.
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        tr.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        LogEntry le = new LogEntry(msg, stacktrace);
        // The entry is cached before any upload, so it stays in the local log even when the REST
        // call fails.
        cacheObject(context, LogEntry.class.getName(), le);
        if (uploadStack) {
            try {
                RestCaller.REST_CALLER.logError(context, msg, stacktrace);
            } catch (IOException e) {
                LogUtils.log(LOG_TAG, "Error sending error", e);
                LogUtils.d(LOG_TAG, "Original message: " + stacktrace);
            }
        }
    }

    /**
     * Add a log message to the cache as an error log entry.  This method does not make a REST call.
     * 
     * @param context
     * @param msg
     */
    public void log(Context context, String msg) {
        // Without a Throwable, the message doubles as the stack-trace text.
        LogEntry le = new LogEntry(msg, msg);
        cacheObject(context, LogEntry.class.getName(), le);
    }

    /**
     * Gets the list of log entries (errors) from local cache.
     * 
     * @param context
     */
    public List<Model> getLogEntries(Context context) {
        return getLocalCollection(context, LogEntry.class);
    }

    /**
     * Wipe the cached log entries.
     * 
     * @param context
     */
    public void clearLogEntries(Context context) {
        clearCache(context, LogEntry.class);
    }

    /**
     * Writes the model's JSON and updates the sequence through the same editor, so one commit
     * applies both; the file name is always LogEntry's class name.
     */
    protected void cacheObject(Context context, String dataType, Model model) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                LogEntry.class.getName(), Context.MODE_PRIVATE);

        // Drop everything once the file has grown too large.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // A file with more than 32 keys is emptied; SharedPreferences applies clear() first on
        // commit whatever the call order, so the new entry survives.
        if (sharedPreferences.getAll().size() > 32) {
            edit.clear();
        }
        edit.putString(model.getId(), model.getJSONString());

        cacheSequence(context, dataType, model, edit);

        edit.commit();
    }

    protected void clearCache(Context context, Class<? extends Model> model) {
        SharedPreferences.Editor edit = context.getSharedPreferences(model.getName(),
                Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Appends the model's id to the stored sequence and writes it back through the caller's
     * editor; nothing is committed here.
     */
    private void cacheSequence(Context context, String dataType, Model model,
            SharedPreferences.Editor editor) {
        SharedPreferences preferences = context.getSharedPreferences(model.getClass().getName(),
                Context.MODE_PRIVATE);
        String sequence = preferences.getString(FIELD_SEQUENCE, null);
        try {
            List<String> ids = new ArrayList<String>();
            JSONArray array;
            if (sequence != null) {
                array = new JSONArray(sequence);
            } else {
                array = new JSONArray();
            }
            for (int i = 0; i < array.length(); i++) {
                String id = array.getString(i);
                // A repeated id leaves the sequence untouched, so the entry keeps its original
                // position.
                if (id.equals(model.getId())) {
                    // Already in the sequence
                    return;
                }
                ids.add(id);
            }
            ids.add(model.getId());
            // Each call adds at most one id, so one removal is enough: with 30 ids stored, adding
            // a 31st drops the first id's entry and list item, leaving 30.
            if (ids.size() > MAX_LOG_ENTRIES) {
                // Keep the most recent MAX_LOG_ENTRIES
                editor.remove(ids.get(0));
                ids.remove(0);
            }
            editor.putString(FIELD_SEQUENCE, new JSONArray(ids).toString());
        } catch (JSONException e) {
            // On a malformed sequence nothing is written to it, though the caller still commits
            // the entry itself.
            LogUtils.log(context, LOG_TAG, "Problem parsing result", e);
        }
    }

    /**
     * Returns models in sequence order, oldest first; an absent sequence gives an empty list.
     */
    protected List<Model> getLocalCollection(Context context, Class<? extends Model> model) {
        List<Model> objects = new ArrayList<Model>();

        SharedPreferences sp = context.getSharedPreferences(model.getName(), Context.MODE_PRIVATE);
        String sequence = sp.getString(FIELD_SEQUENCE, null);
        if (sequence != null) {
            try {
                JSONArray array = new JSONArray(sequence);
                for (int i = 0; i < array.length(); i++) {
                    String id = array.getString(i);
                    Model obj = JsonUtils.jsonStringToModel(sp.getString(id, null), model);
                    // Ids whose entries fail to convert are skipped rather than returned as nulls.
                    if (obj != null) {
                        objects.add(obj);
                    }
                }
            } catch (JSONException e) {
                // Models gathered before the parse error are still returned.
                LogUtils.log(context, LOG_TAG, "Problem parsing result", e);
            }
        }
        return objects;
    }

}
