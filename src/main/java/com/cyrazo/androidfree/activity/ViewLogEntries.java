/*
 * Shows stored log entries as a list, one row per entry giving its message, stack trace and
 * timestamp, and offers menu actions to clear or email them. onCreate sets the layout first, then
 * setupData builds an ArrayAdapter over the entries returned by the LogDataProvider singleton.
 * Clearing the entries calls setupData again, so the list is rebuilt from the cleared store.
 */
package com.cyrazo.androidfree.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.LogDataProvider;
import com.cyrazo.androidfree.model.LogEntry;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.util.LogUtils;

public class ViewLogEntries extends ListActivity {

    /**
     * EMAIL_ID is derived as CLEAR_ID plus one, so the two menu ids stay distinct (1 and 2).
     */
    protected static final int CLEAR_ID = 1;
    protected static final int EMAIL_ID = CLEAR_ID + 1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are set up before data because setupData looks up the header view inside the
        // inflated layout.
        setupViews();
        setupData();
    }

    private void setupViews() {
        setContentView(R.layout.log_entries);
    }

    protected void setupData() {
        TextView headerView = (TextView)findViewById(R.id.header);
        headerView.setText(R.string.header_log);

        // getView is overridden so that each row fills three text views, rather than the single
        // text view that ArrayAdapter fills by default.
        ArrayAdapter<Model> itemsAdapter =
              new ArrayAdapter<Model>(this, R.layout.log_entry_row, LogDataProvider.getInstance().getLogEntries(this)) {

                  @Override
                  public View getView(int position, View convertView, ViewGroup parent) {
                      View retView = convertView;
                      // A recycled row is reused when one is offered; only otherwise is a new row
                      // inflated, with no parent.
                      if (retView == null) {
                          retView = getLayoutInflater().inflate(R.layout.log_entry_row, null);
                      }

                      // The cast assumes every entry returned by the provider is a LogEntry.
                      final LogEntry logEntry = (LogEntry)getItem(position);

                      TextView message = (TextView)retView.findViewById(R.id.message);
                      message.setText(logEntry.getMessage());
                      TextView stacktrace = (TextView)retView.findViewById(R.id.stacktrace);
                      stacktrace.setText(logEntry.getStacktrace());
                      TextView timestamp = (TextView)retView.findViewById(R.id.timestamp);
                      timestamp.setText(logEntry.getTimestamp().toString());
                      return retView;
                  }
              };
        setListAdapter(itemsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, CLEAR_ID, 0, R.string.button_clear);
        menu.add(0, EMAIL_ID, 0, R.string.menu_email_log);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean retVal = true;

        // something not handled? call our parent impl
        switch (item.getItemId()) {
            case CLEAR_ID:
                LogDataProvider.getInstance().clearLogEntries(this);
                // Builds a new adapter after clearing, so the removed entries disappear from the
                // list on screen.
                setupData();
                break;
            case EMAIL_ID:
                LogUtils.emailLogEntries(this);
                break;
            default:
                // Any other item id falls back to the superclass, and its result is returned.
                retVal = super.onMenuItemSelected(featureId, item);
                break;
        }
        return retVal;
    }
}
