/*
 * Keeps a small rolling log of LogEntry records in a private SharedPreferences file. Each entry is
 * stored as JSON under its id, and a "sequence" key holds a JSON array of those ids in insertion
 * order. Logging builds the entry, then cacheObject writes it while cacheSequence updates the
 * order list in the same editor, before one apply. Past MAX_LOG_ENTRIES the oldest entry is
 * trimmed. Reading walks the sequence and parses each stored JSON back into a model, so entries
 * come back oldest first. Uncaught errors are also sent to the server through RestCaller.
 */
package com.cyrazo.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.data.util.JsonUtils;
import com.cyrazo.data.model.LogEntry;
import com.cyrazo.data.model.Model;
import com.cyrazo.android.util.LogUtils;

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
     * Key of the JSON array of ids that records entry order. It shares the preferences file with
     * the entries themselves.
     */
    protected static final String FIELD_SEQUENCE = "sequence";
    protected static final int MAX_LOG_ENTRIES = 30;

    private static LogDataProvider sInstance = new LogDataProvider();

    public static LogDataProvider getInstance() {
        return sInstance;
    }

    private LogDataProvider() {
    }

    /**
     * Renders the throwable's full stack trace into a string, so tr must be non-null. A failed
     * upload is only logged locally, and the cached entry stays.
     */
    public void log(Context context, String message, Throwable tr, boolean isUncaught) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        tr.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        LogEntry le = new LogEntry(message, stacktrace);
        cacheObject(context, LogEntry.class.getName(), le);

        if (isUncaught) {
            try {
                RestCaller.REST_CALLER.logError(context, message, stacktrace);
            } catch (IOException e) {
                LogUtils.log("LogDataProvider", "Error sending error", e);
                LogUtils.d("LogDataProvider", "Original message: "+ stacktrace);
            }
        }
    }

    public void log(Context context, String message) {
        // Without a throwable, the message doubles as the stacktrace field.
        LogEntry le = new LogEntry(message, message);
        cacheObject(context, LogEntry.class.getName(), le);
    }

    public List<Model> getLogEntries(Context context) {
        return getLocalCollectionNew(context, LogEntry.class);
    }

    public void clearLogEntries(Context context) {
        clearCache(context, LogEntry.class);
    }

    protected void cacheObject(Context context, String prefs, Model model) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LogEntry.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();

        // Normally the file holds at most 30 entries plus the sequence key, which is 31 keys, so
        // more than 32 means it grew past that bound. Editor.clear is applied before the puts when
        // the edit is committed, so the new entry survives the wipe.
        if (sharedPreferences.getAll().size() > 32) {
            // As a safety precaution, if the cache looks like it's
            // grown too big, we clear it.
            edit.clear();
        }

        edit.putString(model.getId(), model.getJSONString());

        cacheSequence(context, prefs, model, edit);
        edit.apply();
    }

    protected void clearCache(Context context, Class<? extends Model> model) {
        SharedPreferences.Editor edit = context.getSharedPreferences(model.getName(), Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.apply();
    }

    private void cacheSequence(Context context, String prefs, Model model, SharedPreferences.Editor edit) {
        // Reads the committed sequence, not the pending edits, so a clear made earlier in the same
        // editor is not seen here.
        String sequence = context.getSharedPreferences(model.getClass().getName(),
                                                       Context.MODE_PRIVATE).getString(FIELD_SEQUENCE, null);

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
                // An id already in the sequence keeps its position. Only its JSON, already put by
                // the caller, is replaced.
                if (id.equals(model.getId())) {
                    return;
                }
                ids.add(id);
            }
            ids.add(model.getId());
            // Trims one entry per call. With 30 ids stored, adding a 31st removes the first id's
            // JSON and drops that id from the list, leaving 30.
            if (ids.size() > MAX_LOG_ENTRIES) {
                edit.remove(ids.get(0));
                ids.remove(0);
            }
            edit.putString(FIELD_SEQUENCE, new JSONArray(ids).toString());
        } catch (JSONException e) {
            LogUtils.log(context, LOG_TAG, "Problem parsing result", e);
        }
    }

    protected List<com.cyrazo.data.model.old.OldModel> getLocalCollection(Context context, Class<? extends com.cyrazo.data.model.old.OldModel> model) {
        List<com.cyrazo.data.model.old.OldModel> objects = new ArrayList<com.cyrazo.data.model.old.OldModel>();
        SharedPreferences sp = context.getSharedPreferences(model.getName(), Context.MODE_PRIVATE);
        String sequence = sp.getString(FIELD_SEQUENCE, null);
        if (sequence != null) {
            try {
                JSONArray array = new JSONArray(sequence);
                for (int i = 0; i < array.length(); i++) {
                    String id = array.getString(i);
                    com.cyrazo.data.model.old.OldModel obj = JsonUtils.jsonStringToModel(sp.getString(id,
                                                                             null), model);
                    // Null results from the conversion are skipped, so the list can be shorter
                    // than the sequence.
                    if (obj != null) {
                        objects.add(obj);
                    }
                }
            } catch (JSONException e) {
                // A malformed sequence ends the loop early, and the entries parsed before it are
                // still returned.
                LogUtils.log(context, LOG_TAG, "Problem parsing result", e);
            }
        }
        return objects;
    }

    /**
     * Same walk as getLocalCollection, but it produces new-style Model objects, so LogEntry
     * results from getLogEntries come back oldest first.
     */
    protected List<Model> getLocalCollectionNew(Context context, Class<? extends Model> model) {
        List<Model> objects = new ArrayList<Model>();
        SharedPreferences sp = context.getSharedPreferences(model.getName(), Context.MODE_PRIVATE);
        String sequence = sp.getString(FIELD_SEQUENCE, null);
        if (sequence != null) {
            try {
                JSONArray array = new JSONArray(sequence);
                for (int i = 0; i < array.length(); i++) {
                    String id = array.getString(i);
                    String json = sp.getString(id, null);
                    Model obj = JsonUtils.jsonStringToNewModel(json, model);
                    if (obj != null) {
                        objects.add(obj);
                    }
                }
            } catch (JSONException e) {
                LogUtils.log(context, LOG_TAG, "Problem parsing result", e);
            }
        }
        return objects;
    }
}
