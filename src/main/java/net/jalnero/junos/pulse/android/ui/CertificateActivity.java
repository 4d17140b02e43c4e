/*
 * Lets the user edit a certificate path and a key path. onCreate inflates the layout, reads both
 * paths from the launching intent's extras and fills the two text fields, then attaches listener
 * objects to the two browse buttons and the done button. Results from file pickers come back
 * through onActivityResult: request code 0 fills the certificate field and 1 fills the key field.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

public class CertificateActivity extends Activity {

    EditText certPathField;
    EditText keyPathField;
    Button browseCertButton;
    Button browseKeyButton;
    Button doneButton;
    String  certPath;
    String  keyPath;
    Context context;

    /**
     * When the intent has no extras, certPath and keyPath stay null and the fields start out
     * empty.
     */
    private void readPathsFromIntent(Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            this.certPath = bundle.getString("auth_cert_path");
            this.keyPath = bundle.getString("auth_key_path");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // This needs a non-null result intent carrying a file_name extra; surrounding
            // whitespace is trimmed before the path is shown.
            String path = data.getStringExtra("file_name").trim();

            switch (requestCode) {

                case 0 : // certificate browse

                    // Looks the field up by id again; it is the same view that setupViews stored
                    // in certPathField.
                    EditText certPath = (EditText)(findViewById(R.id.auth_cert_edit));
                    certPath.setText(path);
                    break;

                case 1 : // key browse

                    EditText keyPath = (EditText)(findViewById(R.id.auth_key_edit));
                    keyPath.setText(path);
                    break;
                default:
                    break;
            }         
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupViews() {

        TextView title = (TextView) findViewById(R.id.id_title);		
        title.setText(getString(R.string.cert_title));
        certPathField = (EditText)(findViewById(R.id.auth_cert_edit));		
        keyPathField = (EditText)(findViewById(R.id.auth_key_edit));		
        browseCertButton = (Button)(findViewById(R.id.right_button));		
        // The certificate browse button is the layout's right button, and the key browse button is
        // the left one.
        browseKeyButton = (Button)(findViewById(R.id.left_button));
        doneButton = (Button)(findViewById(R.id.done_button));		
      
        certPathField.setText(certPath);
        keyPathField.setText(keyPath);

        browseCertButton.setOnClickListener(
            new FirstFilePickClickListener(this));

        browseKeyButton.setOnClickListener(
            new SecondFilePickClickListener(this));

        doneButton.setOnClickListener(
            new DoneListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {		

        this.context = this;
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settings_cert);
        // This must run before setupViews, which copies certPath and keyPath into the fields.
        readPathsFromIntent(getIntent());
        setupViews();
    }

    
}
