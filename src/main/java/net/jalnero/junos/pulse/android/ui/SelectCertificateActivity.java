/*
 * Shows a certificate alias and returns it to the caller. onCreate reads the url and alias from
 * the launching intent's extras and wires the title, alias field and two buttons. Confirm finishes
 * with RESULT_OK and the extras responseCode 1, url and alias. Cancel finishes with
 * RESULT_CANCELED. As a KeyChainAliasCallback, alias() can replace the stored alias and then
 * rebuild the same views on the UI thread through setupViews.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChainAliasCallback;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

public class SelectCertificateActivity extends Activity implements KeyChainAliasCallback{
    
    /**
     * Set once in onCreate from the "url" extra and returned unchanged on confirm; it is null if
     * the extra is absent.
     */
    String url;
    /**
     * Read by the confirm listener at click time, so confirm returns the alias stored most
     * recently, whether it came from onCreate or from alias().
     */
    String certificateAlias;
    Context context;
    Button extraButton;
    EditText aliasField;
    private Button confirmButton;
    private Button cancelButton;
    
    /**
     * Repeats the view wiring done in onCreate so that the alias field shows a newly chosen alias;
     * alias() runs it through runOnUiThread.
     */
    private void setupViews() {
        TextView title = (TextView)findViewById(R.id.header_title);
        title.setText(getString(R.string.security_system_cert_title));
       
        aliasField = (EditText)findViewById(R.id.certificate_alias);
        // The field only displays the alias: confirm returns certificateAlias, not the field's
        // text, so edits typed here are not returned.
        aliasField.setText(certificateAlias);
        
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("responseCode",1);
                intent.putExtra("url",url);
                intent.putExtra("alias", certificateAlias);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        
        cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });        
    } 

    
    @Override
    public void alias(String alias) {
        // KeyChainAliasCallback passes null when the user chose nothing, and that null is then
        // shown and returned on confirm. The view work is posted to the UI thread because views
        // may only be changed there.
        certificateAlias= alias;
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                setupViews();
            }
        });
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_certificate);
        
        // getStringExtra returns null when the launching intent lacks the key.
        url = getIntent().getStringExtra("url");
        certificateAlias = getIntent().getStringExtra("alias");
        
        TextView title = (TextView)findViewById(R.id.header_title);
        title.setText(getString(R.string.security_system_cert_title));
       
        aliasField = (EditText)findViewById(R.id.certificate_alias);
        aliasField.setText(certificateAlias);
        
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("responseCode",1);
                intent.putExtra("url",url);
                intent.putExtra("alias", certificateAlias);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        
        cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });  
    }
}
