package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

/**
 * Token selection activity. Contains a listview so that the user can select a
 * token name from the tokens list.
 */
public class SoftTokenSelectionActivity extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Boolean extra. When true, an import row is appended after the token rows. onCreate reads
     * getExtras() directly, so the launching intent must carry extras.
     */
    public static final String SHOW_IMPORT_OPTION = "show_import_option";
    /**
     * Request code used when starting the import activity from the import row.
     */
    public static final int REQUEST_IMPORT = 0;
    public static final int REQUEST_SELECT = 1;

    private static HashMap createRow(String key, String text) {
        HashMap item = new HashMap();
        item.put(key, text);
        return item;
    }

    private TokenManager tokenManager;

    /**
     * Called when the import token activity finishes. This activity is started
     * if the user wants to import a new token.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only codes other than OK and CANCELED are reported. A cancelled import leaves this list
        // open.
        if ((resultCode != Activity.RESULT_OK) &&
            (resultCode != Activity.RESULT_CANCELED))
        {
            // Report back the error.
            String msg = "Soft token selection activity failed with error " +
                            resultCode + ".";
            JunosApplication app = (JunosApplication) getApplicationContext();
            ErrorUtils.saveStatus(msg,
                                 0,
                                 this,
                                 app);
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            // Get the selected token from the intent.
            String selectedToken = data.getStringExtra("auth_rsa_token_name");

            // Save the token name into the intent data.
            Intent result = new Intent();
            // An imported token's name is forwarded as if it had been picked from the list. The
            // caller gets the same extra either way.
            result.putExtra("auth_rsa_token_name", selectedToken);

            // Set the activity result to OK, and finish this activity so that
            // the information is returned to the caller.
            setResult(RESULT_OK, result);
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call the parent's onCreate method.
        super.onCreate(savedInstanceState);

        // Set the activity content view.
        setContentView(R.layout.soft_token_selection);

        // Set the title
        TextView title = (TextView)findViewById(R.id.header_title);
        title.setText(getResources().getString(R.string.select_secureid_token));

        // Obtain the tokens list and set its adapter
        try {
            tokenManager = TokenManager.getInstance(this);
        } catch (com.b.c.e.o e) {
            e.printStackTrace();
            finish();
            return;
        }
        List<String> tokens = tokenManager.getTokenNames();
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // Construct the information for the tokens to show on the list.
        List data = new ArrayList();
        // Row i holds token i, so positions below the token count map directly to token names.
        for (int i = 0; i < tokens.size(); i++) {
            String tokenName = tokens.get(i);
            HashMap<String, String> current = new HashMap<String, String>();
            current.put("soft_token_element",tokenName);
            data.add(current);
        }

        if (getIntent().getExtras().getBoolean(SHOW_IMPORT_OPTION))
        {
            // Create and add the import token option to the list.
            HashMap importOption = new HashMap();
            // Uses the same key as the token rows, so SimpleAdapter renders it the same way.
            importOption.put("soft_token_element",
                             getResources().getString(R.string.import_new_token));
            data.add(importOption);
        }

        // Set the list adapter.
        SimpleAdapter adapter = new SimpleAdapter(
            this,
            data,
            R.layout.soft_token_selection_element,
            new String[] {
                "soft_token_element"
            },
            new int[] {
                    R.id.soft_token_element_name
            });

        // Configure the list adapter
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView parent,
                            View v,
                            int position,
                            long id) {

        // Check whether the user requested to import a new token.
        if (position == tokenManager.getTokenNames().size())
        {
            // The import row sits right after the last token: with 3 tokens it is position 3. The
            // count is re-read here, so it must match the count used to build the list.
            startActivityForResult(new Intent(this,
                                              RSAImportTokenActivity.class),
                                   REQUEST_IMPORT);
        }
        else
        {
            // For token rows the name comes from the row's map, not from the token list.
            HashMap selection = (HashMap) parent.getItemAtPosition(position);
            String selectedToken = selection.get("soft_token_element").toString();

            // Save the token in the intent data.
            Intent result = new Intent();
            result.putExtra("auth_rsa_token_name", selectedToken);

            // Set the activity result to OK, and finish this activity so that
            // the information is returned to the caller.
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
