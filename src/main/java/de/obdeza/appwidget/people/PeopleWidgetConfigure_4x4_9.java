package de.obdeza.appwidget.people;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The configuration screen for the {@link PeopleWidgetProvider_4x4_9
 * PeopleWidgetProvider_4x4_9} AppWidget. This class is called by the Android
 * framework when an instance of the AppWidget is being created. Since users
 * have the ability to create multiple instances of a AppWidget, there is no
 * "AppWidget is created" notification. Instead, you receive a configuration
 * Intent with the intent extra "appWidgetId".
 */
public class PeopleWidgetConfigure_4x4_9 extends Activity
{

	static final String TAG = "ExampleAppWidgetConfigure";
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	EditText mAppWidgetPrefix;
	CheckBox mVibrateCheckBox;

	View.OnClickListener mOnClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			final Context context = PeopleWidgetConfigure_4x4_9.this;

			// Read the title entered by the user
			String titlePrefix = mAppWidgetPrefix.getText().toString();
			// Stored as 1 or 0 in the group's vibration_enabled column.
			final int vibrateValue = mVibrateCheckBox.isChecked() ? 1 : 0;

			// Create new empty group
			Group.createGroup(PeopleWidgetConfigure_4x4_9.this, 
					mAppWidgetId, titlePrefix, vibrateValue);

			// It is the responsibility of the configuration activity to update the app widget
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The group row is already written when this runs. Each save calls createGroup again,
			// with no check for an existing group for this widget id.
			PeopleWidgetProvider_4x4_9.updateAppWidget(context, appWidgetManager, mAppWidgetId);

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			// The host expects the result to carry the same widget id it sent.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Set the view layout resource to use.
		setContentView(R.layout.appwidget_configure);

		// Find the EditText
		mAppWidgetPrefix = (EditText) findViewById(R.id.appwidget_prefix);
		// Uses the same layout and view ids as the 4x2 configuration screen.
		mVibrateCheckBox = (CheckBox) findViewById(R.id.VibrationEnableCheckBox);
		
		// Bind the action for the save button.
		findViewById(R.id.save_button).setOnClickListener(mOnClickListener);

		// Find the widget id from the intent.
		Intent fIntent = getIntent();
		Bundle extras = fIntent.getExtras();
		if (extras != null) 
		{
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) 
		{
			// finish() does not end onCreate early. The RESULT_CANCELED set above is what the host
			// receives.
			finish();
		}
	}

}
