/*
 * Asks the user to confirm allowing a detected app and reports the answer back to the caller. Both
 * buttons finish with the launching intent as result data, so its pkgName extra returns to
 * DetectionsActivity.onActivityResult. The check box stores the preference that lets
 * DetectionsActivity clear without this prompt.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class DetectionsAllowPopupActivity extends PopupBaseActivity
{
	private static String pkgNameKey = "pkgName";
	private static int requestCode = 1;
	private static String idTagKey = "idTag";

	@Override
	protected final int getLayoutResId()
	{
		return R.layout.detections_allow_prompt;
	}
	
	@Override
	protected final int getIconResId()
	{
		return R.drawable.ic_popup_info;
	}

	public void onCancelClicked(View v)
    {
    	// When the activity is hosted inside a parent activity, the result is set on the parent
    	// instead.
    	if(getParent()==null)
    		setResult(Activity.RESULT_CANCELED, getIntent()); 
    	else
    		getParent().setResult(Activity.RESULT_CANCELED, getIntent());
    	finish();
    }
	
	@Override
	public void onCreate(Bundle state) 
	{
		super.onCreate(state);
	}

	public void onDontShowClicked (View v)
    {
        // The preference follows the box on every click, so unchecking turns it off again.
        if(((CheckBox)findViewById(R.id.check_box)).isChecked()){
        	PreferenceStore.setAllowApp(true);
        } else {
        	PreferenceStore.setAllowApp(false);
        }
    }
	
	public void onOkClicked(View v)
    {
    	if(getParent()==null)
    		setResult(Activity.RESULT_OK, getIntent());    
    	else
    		getParent().setResult(Activity.RESULT_OK, getIntent());
    	finish();
    }
}
