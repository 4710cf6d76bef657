/*
 * First setup step for a new list widget: the user picks shopping or to-do with radio buttons.
 * Done records that type for the widget id, refreshes the widget through ListWidgetProvider, and
 * returns the id with RESULT_OK. The result stays cancelled until then, so backing out reports
 * cancellation.
 */
package com.cyrazo.android.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;

public class ListWidgetInitialConfigure  extends Activity {
  private int mAppWidgetId = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list_configure_widget);

    // Set before anything else so that leaving early reports the setup as cancelled to the widget
    // host.
    setResult(RESULT_CANCELED);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
              AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    findViewById(R.id.appwidget_text).setBackgroundColor(ClientConfigurationProvider.getInstance(this).getTitleBarColor());
  }

  @Override
  public void onBackPressed() {
    buttonCancel(null);
  }

  public void buttonCancel(View v) {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void buttonDone(View v) {
    setResult(RESULT_OK);

    RadioGroup radioGroup = findViewById(R.id.radioWidget);

    if (radioGroup.getCheckedRadioButtonId() == R.id.shopping_radio) {
      ListProvider.setWidgetListType(this, mAppWidgetId, ResourceState.CoziDataType.SHOPPING_LIST);
    } else {
      ListProvider.setWidgetListType(this, mAppWidgetId, ResourceState.CoziDataType.TODO_LIST);
    }

    // Refresh the widget with the chosen list type
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    // Runs after the type is stored so the refresh can use the chosen type.
    ListWidgetProvider.updateAppWidgetConfigure(this, appWidgetManager, mAppWidgetId);

    // Make sure we pass back the original appWidgetId
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    // Replaces the earlier plain RESULT_OK with a result that also carries the widget id.
    setResult(RESULT_OK, resultValue);
    finish();
  }
}
