package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

/**
 * Activity to display update dialogs on managed devices.
 */
public class UpdateDialogActivity extends Activity {

    /**
     * Values of the "mode" extra. A missing extra reads as -1 and, like MODE_NONE, keeps the
     * layout's button text and description. The mode is passed back unchanged on update.
     */
    private static final int MODE_OPTIONAL = 0;
    private static final int MODE_NONE = 1;
    private static final int MODE_REQUIRED = 2;

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Call the parent's onCreate method.
        super.onCreate(savedInstanceState);

        // Set the activity content view.
        setContentView(R.layout.update_dialog);

        // Configure the dialog.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setTitle(getIntent().getStringExtra("title"));

        // Get the configuration.
        final int mode = getIntent().getIntExtra("mode", -1);
        // With a null or empty label the checkbox keeps its layout visibility. Its checked state
        // is still read on update.
        final String checkBoxLabel = getIntent().getStringExtra("checkBox");

        // Set the checkbox.
        if (!TextUtils.isEmpty(checkBoxLabel)) {
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(checkBoxLabel);
        }

        // Cancel button selection.
        Button cancel = (Button) findViewById(R.id.left_button);
        // Finishes without setResult, so the caller gets RESULT_CANCELED with no data.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UpdateDialogActivity.this.finish();
            }
        });

        /// Update button selection.
        Button update = (Button) findViewById(R.id.right_button);

        // Configure the buttons appearance according to the mode.
        if (mode == MODE_OPTIONAL) {
            // Only optional mode relabels the update button. Required mode changes only the
            // description.
            update.setText(getString(R.string.update));
            ((TextView) findViewById(R.id.description))
                .setText(getString(R.string.mam_optional_update));
        } else if (mode == MODE_REQUIRED) {
            ((TextView) findViewById(R.id.description))
                .setText(getString(R.string.mam_required_update));
        }

        // Handle button selection.
        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Get the configuration.
                final boolean notify =
                    ((CheckBox) findViewById(R.id.checkbox)).isChecked();

                // Create an intent with the notification preferences, the
                // dialog mode and the update action.
                Intent result = new Intent();
                // notify is the checkbox's checked state even when the checkbox was not shown.
                result.putExtra("notify", notify);
                result.putExtra("mode", mode);
                result.putExtra("update", true);

                // Pass the option and finish this activity.
                setResult(RESULT_OK, result);
                UpdateDialogActivity.this.finish();
            }
        });
    }
}
