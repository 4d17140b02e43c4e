/*
 * Runs the VPN home screen. It shows whether a session is connected, toggles the connect,
 * disconnect, intranet and email buttons, and opens the connections and status screens. On each
 * refresh while connected, it rebuilds the user's recent-link history from the database, newest
 * first, and deletes rows beyond 30. Launch intents carry either an ACTION string ("start"/"stop")
 * or a numeric command (1 connect, 2 disconnect). These are stored in intentExtras by onCreate or
 * onNewIntent and acted on by handleLaunchCommand, from onNewIntent directly or from onResume when
 * hasPendingAction is set. The activity registers as session listener in onResume and unregisters
 * in onPause and onSessionClosed, while a CountdownTimer feeds onTick with status text.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.status.CountdownListener;
import net.jalnero.junos.pulse.android.core.status.CountdownTimer;
import net.jalnero.junos.pulse.android.bookmarks.Bookmark;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.session.SessionListener;
import net.jalnero.junos.pulse.android.session.SessionManager;

/**
 * One instance acts as the click listener for its own views, the session listener and the
 * countdown listener, so every callback below runs against the same fields.
 */
public class VPNActivity extends Activity implements View.OnClickListener, SessionListener, 
net.jalnero.junos.pulse.android.core.status.CountdownListener 
{
    private View              connectionsView;
    private TextView          connectionsTitleText;
    private TextView          connectionsSubtitleText;
    private TextView          primaryStatusText;
    private TextView          secondaryStatusText;
    private ImageView         statusIcon;
    private Button            connectButton;
    private Button            disconnectButton;
    private Button            intranetButton;
    private Button            emailButton;
    /**
     * Created lazily by refreshConnectionState while connected, and cancelled and set to null when
     * disconnected; onPause cancels it but keeps the object, so the next refresh restarts the same
     * timer.
     */
    private CountdownTimer    updateTask;
    /**
     * Built once in onCreate. Methods that query it open and close it around their work, except
     * syncRecentEntries and prunePastLimitOpen, which expect it already open and leave it open.
     */
    private JunosDbAdapter    dbHelper;

    private View              statusView;
    private TextView          statusSubtitleText;

    /**
     * Tag values are set on views in onCreate and read back by the switch in onClick, so each must
     * stay distinct and match a case there.
     */
    private static final int  TAG_CONNECT     = 0;
    private static final int  TAG_DISCONNECT  = 1;
    private static final int  TAG_INTRANET    = 2;
    private static final int  TAG_EMAIL       = 3;
    private static final int  TAG_CONNECTIONS = 5;
    private static final int  TAG_STATUS      = 6;
    /**
     * Shown while a logout is in flight (disconnect button or "stop" action), hidden in
     * onSessionClosed and dismissed in onDestroy.
     */
    private ProgressDialog    progressDialog;
    /**
     * Set only in onCreate when the launching intent has extras, so onResume runs
     * handleLaunchCommand once for that intent and then clears the flag.
     */
    private boolean hasPendingAction = false;
    private static int instanceCount = 1;
    private final String className = this.getClass().getName();

    private final int defaultMode = 1;

    /**
     * Must run before onResume, onClick or onSessionClosed touch the dialog; it is not cancelable,
     * so the user cannot close it while logout runs.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false); 
    }

    /**
     * Chooses the connections-row text by priority: a live connection with a name shows that name;
     * otherwise a selected profile (id above -1) shows its profile name; otherwise the row reads
     * "no connections".
     */
    private void updateConnectionLabel(){
        AppState appState = (AppState)getApplicationContext();
        if(appState.getConnectionState().isConnected() && appState.getConnectionName() != null)
        {
            connectionsTitleText.setText(R.string.secure_connection_in_use);
            connectionsSubtitleText.setText(appState.getConnectionName());
        }
        else if(appState.getActiveProfileId() > -1)
        {
            connectionsTitleText.setText(R.string.secure_connection_in_use);
            // Reached only when not connected (or connected without a name) but a profile id is
            // active, so the profile's own name stands in for the connection name.
            connectionsSubtitleText.setText(appState.findProfile(appState.getActiveProfileId()).getProfileName());
        }
        else
        {
            connectionsTitleText.setText(R.string.secure_connection);
            connectionsSubtitleText.setText(getString(R.string.no_connections));

        }
    }


    /**
     * Shows the connections row only when featureFlagC is set and the status row only when
     * featureFlagE is set; the button panel is always made visible.
     */
    private void updateButtonVisibility(){
        RelativeLayout buttonPanel = (RelativeLayout)findViewById(R.id.vpn_button_panel);

        if(JunosApplication.featureFlagC == true)
            connectionsView.setVisibility(View.VISIBLE);
        else
            connectionsView.setVisibility(View.GONE);

        buttonPanel.setVisibility(View.VISIBLE);

        if(JunosApplication.featureFlagE == true){
            statusView.setVisibility(View.VISIBLE);
        }
        else{
            statusView.setVisibility(View.GONE);
        }
    }



    /**
     * Counts as connected only when a session manager exists and the connection state says
     * connected. The connected branch rebuilds history, starts the timer and shows the disconnect,
     * email and intranet buttons as flags allow; the other branch stops the timer and resets every
     * control to the signed-out look.
     */
    final void refreshConnectionState() {
        AppState appState = (AppState)getApplicationContext();
        SessionManager sessMgr = appState.getSession();
        boolean isConnected = ((sessMgr != null) && (appState.getConnectionState().isConnected()));

        if (isConnected) {
            
            // The timer is made once and reused on later refreshes until a disconnect sets it back
            // to null.
            if(updateTask == null)
                updateTask = new CountdownTimer(this, (AppState)getApplicationContext());
            
            
            // The history rebuild sits in its own try, so an SQLException is only logged and the
            // button and status updates below still run.
            try {
                dbHelper.open();
               
                Vector<Bookmark> results = new Vector<Bookmark>();
                Vector<Bookmark> visibleResults = new Vector<Bookmark>();
                int desired_limit = 30;

                FileLogger.debug(appState.getSessionToken());
                
                // Only history rows stored under the current session token are read.
                Cursor cur = dbHelper.getHistoryByConnection(appState.getSessionToken());
                int numColumns = cur.getColumnCount();
                // Column names are read once so each cell can be matched by name, which keeps the
                // parsing independent of the column order the query returns.
                Vector<String> columnNames =  new Vector<String>();

                for(int i = 0; i < numColumns; i++)
                {
                    columnNames.add(cur.getColumnName(i));
                }

                if(cur.moveToFirst())
                {
                    long row_id = -1;
                    long date_val = -1;
                    do {
                        String link_name = "";
                        String link_url = "";
                        String user_name = null;
                        String url_value = null;

                        // A failure reading one cell is saved through ErrorUtils with code 1 and
                        // the loop goes on to the next column, so the rest of the row is still
                        // read.
                        for(int i = 0; i < numColumns; i++)
                        {
                            try{
                                if(columnNames.get(i).equals("link_url"))
                                {
                                    url_value = cur.getString(i);
                                    link_url = url_value;
                                }
                                else if(columnNames.get(i).equals("link_name")){
                                    link_name = cur.getString(i);  
                                }
                                else if(columnNames.get(i).equals("user_name"))
                                {
                                    user_name = cur.getString(i);
                                }
                                else if(columnNames.get(i).equals("_id"))
                                {
                                    row_id = cur.getLong(i);
                                }
                                else if(columnNames.get(i).equals("date"))
                                {
                                    date_val = cur.getLong(i);
                                    FileLogger.debug(new Date(date_val).toLocaleString());
                                }

                            }
                            catch(Exception e)
                            {
                                ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.unknown_error, this), 1, this, (AppState) getApplicationContext());
                            }
                        }
                        // Rows whose link_url is empty are skipped; they never become a Bookmark.
                        if(link_url.length() > 0){
                            Bookmark connection = new Bookmark(link_name, link_url);
                            // The row _id is kept as the start time because the trim step below
                            // deletes rows by that value.
                            connection.setStartTime(row_id);
                            connection.setVisitTime(date_val);

                            // With no app user name, only rows whose user_name is null are kept;
                            // with a user name, only rows with exactly that name. For example,
                            // user "kim" keeps rows marked "kim" and drops null and "lee" rows.
                            if(appState.getUserName() == null)
                            {
                                if(user_name == null)
                                    results.add(connection);
                            }
                            else
                            {
                                if(user_name != null && user_name.equals(appState.getUserName()))
                                    results.add(connection);
                            }
                        }
                    } while(cur.moveToNext());
                }
                cur.close();

                // Insertion sort, newest first: each entry goes before the first kept entry with a
                // smaller visit time, else at the end. For visit times 5, 9, 7 the list grows [5],
                // then [9,5], then [9,7,5]; equal times stay in query order.
                for(Bookmark connection: results){

                    boolean addFirst = true;
                    for(int i=0; i<visibleResults.size(); i++){
                        if(connection.getVisitTime() > visibleResults.get(i).getVisitTime()){
                            // Add before
                            visibleResults.add(i,connection);    
                            addFirst = false;
                            break;
                        }
                    }

                    if(addFirst)
                        visibleResults.add(connection);
                }

                //Trim entries
                while(visibleResults.size() > desired_limit){
                    // Index 30 is always the newest entry past the limit, so the loop deletes it
                    // from the database and the list until 30 remain. With 33 entries it deletes
                    // three rows, then stops.
                    dbHelper.deleteHistory(visibleResults.get(desired_limit).getStartTime());
                    visibleResults.remove(desired_limit);
                }

                // The trimmed, sorted list replaces the application's history.
                appState.setHistory(visibleResults);

                dbHelper.close();
            }
            catch(SQLException e)
            {
                //TODO: Handle exception
                getPackageName();
                FileLogger.debug("SQL exception "+e.getMessage());
            }

            // Runs on every refresh while connected, so resuming after onPause restarts the timer
            // that was cancelled there.
            if(updateTask != null)
                updateTask.start();
            connectButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            // The email URL comes from the current session's parameters, so the email button only
            // considers a session that exists.
            String email = sessMgr.getParams().getEmailURL();
            
            // With featureFlagB and a non-empty email URL, the email button is shown when web
            // access is enabled and removed otherwise.
            if (JunosApplication.featureFlagB && (email.length() != 0)) {
            	
            	if(appState.isWebEnabled()){
            		emailButton.setVisibility(View.VISIBLE);
            	}else if(JunosApplication.featureFlagA == true && appState.isWebEnabled()){
            		emailButton.setVisibility(View.INVISIBLE);
            	}else{
            		emailButton.setVisibility(View.GONE);
            	}
            }
            else{
            	// Without featureFlagB or an email URL, the button is made INVISIBLE, keeping its
            	// layout space, when featureFlagA and web access both hold; otherwise it is
            	// removed.
            	if(JunosApplication.featureFlagA == true && appState.isWebEnabled()){
                	emailButton.setVisibility(View.INVISIBLE);
                }else
                	emailButton.setVisibility(View.GONE);
            }
            // The intranet button shows only when featureFlagA is set and web access is enabled.
            if( JunosApplication.featureFlagA == true && appState.isWebEnabled())
                intranetButton.setVisibility(View.VISIBLE);
            else
                intranetButton.setVisibility(View.GONE);
            ConnectionIconHelper.setConnectionIcon((AppState)getApplicationContext(), statusIcon);
            // The user name goes in the secondary line; when it is null, that line's visibility is
            // left as it was.
            String pass_url = ((AppState)getApplicationContext()).getUserName();
            if(pass_url != null){
                secondaryStatusText.setText(pass_url);
                secondaryStatusText.setVisibility(View.VISIBLE);
            }

            primaryStatusText.setText(appState.getConnectionName());
        } else {
            // Dropping the timer here makes the next connected refresh build a new one.
            if(updateTask != null)
            {
                updateTask.cancel();
                updateTask = null;
            }
            primaryStatusText.setText(getResources().getString(R.string.action_start_vpn));
            statusSubtitleText.setText(getResources().getString(
                R.string.action_start_vpn));
            statusSubtitleText.setText(R.string.action_start_vpn);
            // The connect button is offered only when featureFlagC is set and at least one profile
            // exists.
            if (JunosApplication.featureFlagC && !appState.getProfiles().isEmpty()) {
                connectButton.setVisibility(View.VISIBLE);
            }
            else {
                connectButton.setVisibility(View.GONE);
            }
            disconnectButton.setVisibility(View.GONE);
            intranetButton.setVisibility(View.GONE);
            emailButton.setVisibility(View.GONE);
            secondaryStatusText.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.connection_icon_gray);
        }
    }

    /**
     * While connected, the status subtitle reads the connected text, with ": " and the timer's
     * info appended when info is non-empty. Once the state is no longer connected, the tick is
     * treated as session expiry through onFinished.
     */
    @Override
    public final void onTick(String info){
        AppState appState = (AppState)getApplicationContext();

        if(appState.getConnectionState().isConnected()) 
        {    
        	if(TextUtils.isEmpty(info))
        	{
        		statusSubtitleText.setText(getString(R.string.connected_detailed));
        	}
        	else
        	{
        		statusSubtitleText.setText(getString(R.string.connected_detailed)+": "+info);
        	}
        }
        else {
            onFinished();
        }
    }

    /**
     * Only newState 0 triggers a refresh; every other state value is ignored here.
     */
    @Override
    public final void onSessionOpened(SessionManager sessionManager, int newState) {
        if (newState == 0) {
            refreshConnectionState();
        }
    }

    /**
     * Unregisters from the closing session, then redraws the buttons, status and label and hides
     * the logout progress dialog.
     */
    @Override
    public final void onSessionClosed(SessionManager sessionManager, int newState) {
        sessionManager.removeListener(this);
        // Extras from a finished "stop" request are dropped here, so later resumes no longer see
        // them; other actions are left in place.
        if(intentExtras != null) {
            String action = intentExtras.getString("ACTION");

            if(action != null && action.equals("stop"))
            {
                intentExtras = null;
            }
        }
        updateButtonVisibility();
        refreshConnectionState();
        updateConnectionLabel();
        progressDialog.hide();
    }

    /**
     * Clears the session, saves a status note with code 0, and posts a VpnRefreshTask to the
     * handler rather than touching views directly in this callback.
     */
    @Override
    public final void onFinished() {
        ((AppState)getApplicationContext()).clearSession();
        ErrorUtils.saveStatus("Session Expired.", 0, this, (AppState) getApplicationContext());

        // Restore display and clear state info
        handler.post(new VpnRefreshTask(this));
    }

    /**
     * Looks up every view, tags them for onClick and wires listeners the same way onCreate does.
     * Connect listens only with featureFlagH, disconnect only with featureFlagI and the
     * connections row only with featureFlagG; the status row always listens.
     */
    private void bindViews()
    {
        primaryStatusText = (TextView) this.findViewById(R.id.primaryStatusText);
        secondaryStatusText = (TextView) this.findViewById(R.id.secondaryStatusText);
        statusIcon = (ImageView) this.findViewById(R.id.statusIcon);

        connectButton = (Button) this.findViewById(R.id.connect);
        disconnectButton = (Button) this.findViewById(R.id.disconnect);
        intranetButton = (Button) this.findViewById(R.id.intranet);
        emailButton = (Button) this.findViewById(R.id.email);
        connectionsView = this.findViewById(R.id.vpn_connections);
        connectionsTitleText = (TextView) connectionsView.findViewById(R.id.pulseWebUITitle1Text);
        connectionsSubtitleText = (TextView) connectionsView.findViewById(R.id.pulseWebUISubtitleText1);

        statusView = this.findViewById(R.id.status_button);
        statusSubtitleText = (TextView) statusView.findViewById(R.id.pulseWebUISubtitleText1);

        connectButton.setTag(TAG_CONNECT);
        disconnectButton.setTag(TAG_DISCONNECT);
        intranetButton.setTag(TAG_INTRANET);
        emailButton.setTag(TAG_EMAIL);
        connectionsView.setTag(TAG_CONNECTIONS);
        statusView.setTag(TAG_STATUS);

        //Handle featureflag overrides : Remove buttons
        if(JunosApplication.featureFlagH == true){
            connectButton.setOnClickListener(this);
        }

        if(JunosApplication.featureFlagI == true){
            disconnectButton.setOnClickListener(this);
        }

        intranetButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        if(JunosApplication.featureFlagG == true){
            connectionsView.setOnClickListener(this);
            ((TextView)connectionsView.findViewById(R.id.pulseWebUITitle1Text)).setText(R.string.secure_connection_in_use);
            ((ImageView)connectionsView.findViewById(R.id.pulseWebUIIcon)).setImageResource(R.drawable.icon_saved_connections);      
        }

        statusView.setOnClickListener(this);
        ((TextView)statusView.findViewById(R.id.pulseWebUITitle1Text)).setText(R.string.connections);
        ((ImageView)statusView.findViewById(R.id.pulseWebUIIcon)).setImageResource(R.drawable.icon_status_large);
    }

    /**
     * Dispatches on the tag set in onCreate; each case first saves a status note with code 0
     * through ErrorUtils, then acts.
     */
    @Override
    public void onClick(View view) {
    	// This method handles launching various pages such as Intranet, Email etc 
        // and traces the user actions of clicking on the items in this page 
        switch ((Integer) view.getTag()) {
        case TAG_CONNECT:
            ErrorUtils.saveStatus("User opened Connect.", 0, this, (AppState) getApplicationContext());
            openSignIn();
            break;
        case TAG_DISCONNECT:
            ErrorUtils.saveStatus("User opened Disconnect.", 0, this, (AppState) getApplicationContext());
            // With a session, the dialog is shown and the state marked disconnected before logout,
            // so the UI reads as disconnected while logout runs; onSessionClosed later hides the
            // dialog. Without a session, only the screen is redrawn.
            SessionManager sessMgr = ((AppState)getApplicationContext()).getSession();
            if(sessMgr != null)
            {
                progressDialog.show();
                ((AppState)getApplicationContext()).getConnectionState().markDisconnected();
                sessMgr.logout();
            }
            else
            {
                refreshConnectionState();
                updateConnectionLabel();
            }
            break;
        // Only acts when connected: a start URL opens WebActivity with it in the "URL" extra,
        // otherwise TabIntranetActivity opens.
        case TAG_INTRANET:
            ErrorUtils.saveStatus("User opened Intranet.", 0, this, (AppState) getApplicationContext());
            AppState appState = ((AppState)getApplicationContext());
            if (appState.getConnectionState().isConnected()) {
                if(appState.getStartUrlObject() != null)
                {
                    String urlStr = appState.getStartUrlObject().toString();
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("URL", urlStr);
                    startActivity(intent);
                }
                else{
                    startActivity(new Intent(this, TabIntranetActivity.class));
                }
            }

            break;
        // Only acts when connected; if starting EmailActivity throws, the error is saved with code
        // 1 and an invalid-URL toast is shown.
        case TAG_EMAIL:
            ErrorUtils.saveStatus("User opened Email.", 0, this, (AppState) getApplicationContext());
            if (((AppState) getApplicationContext()).getConnectionState().isConnected()) {
                try 
                {
                    startActivity(new Intent(this, EmailActivity.class));
                } catch (Exception e) {
                    ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.invalid_url, this), 1, this, (AppState) getApplicationContext());
                    Toast.makeText(this, getResources().getString(R.string.invalid_url), Toast.LENGTH_LONG).show();

                }
            }
            break;

        // With no profiles, the profile editor opens with databaseId -1L; otherwise the profile
        // list opens.
        case TAG_CONNECTIONS:
            ErrorUtils.saveStatus("User opened Connections.", 0, this, (AppState) getApplicationContext());
            if(((AppState)getApplicationContext()).getProfiles().isEmpty())
            {
                Intent intent = new Intent(this, CreateProfileActivity.class);
                intent.putExtra("databaseId", -1L);
                startActivity(intent);
            }
            else startActivity(new Intent(this, ProfileActivity.class));
            break;
        case TAG_STATUS:
            ErrorUtils.saveStatus("User opened Status.", 0, this, (AppState) getApplicationContext());
            startActivity(new Intent(this, StatusActivity.class));
            break;
        default:
            Toast.makeText(this, "Invalid activity name for command START_ACTIVITY!",         Toast.LENGTH_LONG);
            break;
        }
    }
    /**
     * Same steps as the intranet case in onClick: a start URL goes to WebActivity, otherwise
     * TabIntranetActivity, and nothing happens when not connected.
     */
    private void openIntranet(){
        AppState appState = ((AppState)getApplicationContext());
        if (appState.getConnectionState().isConnected()) {
            if(appState.getStartUrlObject() != null)
            {
                String urlStr = appState.getStartUrlObject().toString();
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("URL", urlStr);
                startActivity(intent);
            }
            else{
                startActivity(new Intent(this, TabIntranetActivity.class));
            }
        }
    }
    /**
     * Same as the email case in onClick: EmailActivity opens only when connected, and a launch
     * failure is saved and shown as a toast.
     */
    private void openEmail(){
        if (((AppState) getApplicationContext()).getConnectionState().isConnected()) {
            try 
            {
                startActivity(new Intent(this, EmailActivity.class));
            } catch (Exception e) {
                ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.invalid_url, this), 1, this, (AppState) getApplicationContext());
                Toast.makeText(this, getResources().getString(R.string.invalid_url), Toast.LENGTH_LONG).show();

            }
        }    
    }

    /**
     * Does nothing while connected. With no profiles, it opens the profile editor with sign_in
     * true; otherwise it opens SignInActivity.
     */
    private void openSignIn() {
        if (!((AppState) getApplicationContext()).getConnectionState().isConnected()) {
            if (((AppState) getApplicationContext()).getProfiles().size() == 0) {
                Intent intent = new Intent(this, CreateProfileActivity.class);
                intent.putExtra("sign_in", true);
                startActivity(intent);
            } 
            else {
                startActivity(new Intent(this, SignInActivity.class));
            }
        }

    }

    private void openStatus() {
        startActivity(new Intent(this, StatusActivity.class));
    }

    private void openProfiles() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * A databaseId of -1L is the same value the connections click passes when no profile exists
     * yet.
     */
    private void createProfile() {
        Intent intent = new Intent(this, CreateProfileActivity.class);
        intent.putExtra("databaseId", -1L);
        startActivity(intent);
    }


    /**
     * setContentView must come before the view lookups below. First-launch cleanup runs before
     * views are bound, and the dialog and VPN relay are set up before onResume can use them.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);        

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vpn);

        dbHelper = new JunosDbAdapter(this);

        // On first launch, all history is deleted and the log table is pruned to 300 rows, each in
        // its own try, so a failure in one still lets the other run; markLaunched then keeps this
        // from repeating.
        if(((AppState)getApplicationContext()).isFirstLaunch())
        {
            try {
                dbHelper.open();
                dbHelper.deleteAllHistory();
                dbHelper.close();
            }
            catch(SQLException e) {
                getPackageName();
                FileLogger.debug("SQL exception "+e.getMessage());
            }
            try {
                dbHelper.open();
                // prunePastLimitOpen neither opens nor closes the database, so it is wrapped in
                // open and close here.
                prunePastLimitOpen();
                dbHelper.close();
            }
            catch(SQLException e) {
                getPackageName();
                FileLogger.debug("SQL exception "+e.getMessage());
            }
            ((AppState)getApplicationContext()).markLaunched();
        }



        // These lookups fill the fields used by every refresh method, so refreshConnectionState
        // and updateConnectionLabel must not run before this point.
        primaryStatusText = (TextView) findViewById(R.id.primaryStatusText);
        secondaryStatusText = (TextView) findViewById(R.id.secondaryStatusText);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);

        connectButton = (Button) findViewById(R.id.connect);
        disconnectButton = (Button) findViewById(R.id.disconnect);
        intranetButton = (Button) findViewById(R.id.intranet);
        emailButton = (Button) findViewById(R.id.email);
        connectionsView = (View) findViewById(R.id.vpn_connections);
        connectionsTitleText = (TextView) connectionsView.findViewById(R.id.pulseWebUITitle1Text);
        connectionsSubtitleText = (TextView) connectionsView.findViewById(R.id.pulseWebUISubtitleText1);

        statusView = (View) findViewById(R.id.status_button);
        statusSubtitleText = (TextView) statusView.findViewById(R.id.pulseWebUISubtitleText1);

        connectButton.setTag(TAG_CONNECT);
        disconnectButton.setTag(TAG_DISCONNECT);
        intranetButton.setTag(TAG_INTRANET);
        emailButton.setTag(TAG_EMAIL);
        connectionsView.setTag(TAG_CONNECTIONS);
        statusView.setTag(TAG_STATUS);

        //Handle featureflag overrides : Remove buttons
        if(JunosApplication.featureFlagH == true){
            // Connect listens only with featureFlagH and disconnect only with featureFlagI;
            // without a listener those buttons do nothing when tapped.
            connectButton.setOnClickListener(this);
        }

        if(JunosApplication.featureFlagI == true){
            disconnectButton.setOnClickListener(this);
        }

        intranetButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        if(JunosApplication.featureFlagG == true){
            // The connections row becomes tappable, and gets its title and icon, only with
            // featureFlagG.
            connectionsView.setOnClickListener(this);
            ((TextView)connectionsView.findViewById(R.id.pulseWebUITitle1Text)).setText(R.string.secure_connection_in_use);
            ((ImageView)connectionsView.findViewById(R.id.pulseWebUIIcon)).setImageResource(R.drawable.icon_saved_connections);      
        }

        // The status row always listens and always gets its title and icon, whatever the flags.
        statusView.setOnClickListener(this);
        ((TextView)statusView.findViewById(R.id.pulseWebUITitle1Text)).setText(R.string.connections);
        ((ImageView)statusView.findViewById(R.id.pulseWebUIIcon)).setImageResource(R.drawable.icon_status_large);

        // Created here so onClick, handleLaunchCommand and onSessionClosed find a dialog to show
        // or hide.
        initProgressDialog();        

        // A VpnStateRelay built on this activity is bound to the application's VPN manager.
        VpnStateRelay vsr = new VpnStateRelay(this);
        ((AppState)getApplicationContext()).getVpnManager().bind(vsr); 

        // If we are passed an action via intent, it is handled in onResume.
        intentExtras = getIntent().getExtras();

        // The command itself is deferred to onResume, so it runs after the views and dialog are
        // ready.
        if(intentExtras != null)
        {
            hasPendingAction = true;
        }
    }

    /**
     * setIntent makes getIntent return the new intent before its extras are read. The command runs
     * at once; hasPendingAction stays false, so the onResume that follows only clears a "start"
     * action instead of running it again.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        setIntent(intent);
        intentExtras = getIntent().getExtras();
        if(intentExtras != null)
        {
            handleLaunchCommand();
        }
    }

    /**
     * Casts the application context to AppState, the same cast used inline throughout this class.
     */
    private AppState getJunosApp()
    {
        return (AppState)this.getApplicationContext();
    }

    /**
     * The disconnect menu item logs out directly, without the progress dialog or markDisconnected
     * used by the disconnect button; the item is always passed on to super.
     */
    @Override
    public boolean onMenuItemSelected(int featureId,  MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_disconnect:
        {
            SessionManager sessMgr = ((AppState)getApplicationContext()).getSession();
            if(sessMgr != null)
            {
                sessMgr.logout();
            }
        }
        break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

  
    /**
     * Cancels the timer but keeps it, and removes this listener so session callbacks stop while
     * the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (updateTask != null) {
            updateTask.cancel();
        }
        SessionManager sessMgr = ((AppState)getApplicationContext()).getSession();
        if (sessMgr != null) {
            sessMgr.removeListener(this);
        }
    }

    /**
     * An exit request with extras present finishes the activity before anything else. A command
     * from onCreate runs once, and a leftover "start" action is cleared. Then this activity
     * registers as session listener and redraws visibility, state and label, in that order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        if(intentExtras != null)
        {
            if(ExplicitIntentActivity.isExitRequested())
            {
                intentExtras = null;
                finish();
                return;
            }
            else if(hasPendingAction){
                hasPendingAction = false;
                handleLaunchCommand();
            } else {
                String action = intentExtras.getString("ACTION");
                if(action != null && action.equals("start"))
                {
                    intentExtras = null;
                }
            }
        }
        SessionManager sessMgr = ((AppState)getApplicationContext()).getSession();
        if (sessMgr != null) {
            sessMgr.addListener(this); // should be registered in onResume and unregisterd in   onPause
        }
        updateButtonVisibility();
        refreshConnectionState();
        updateConnectionLabel();
    }

    /**
     * Created with the activity, so posted tasks run on the thread that built the activity.
     */
    private Handler handler = new Handler();
    /**
     * Extras of the latest launching intent. They are read by onResume and handleLaunchCommand and
     * set to null once a start, stop or exit has been handled.
     */
    private Bundle intentExtras = null;


    /**
     * The dialog is dismissed here, since it was shown on this activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss(); 
        getClass().getSimpleName();
        FileLogger.debug("onDestroy(), isfinishing "+this.isFinishing()); 

    }

    /**
     * Rebuilds history the same way refreshConnectionState does: it filters by session token and
     * user, sorts newest first and trims to 30. It expects dbHelper already open and leaves it
     * open.
     */
    private void syncRecentEntries()
    {
        Vector<Bookmark> results = new Vector<Bookmark>();
        Vector<Bookmark> visibleResults = new Vector<Bookmark>();
        int desired_limit = 30;
        AppState appState = (AppState)getApplicationContext();

        FileLogger.debug(appState.getSessionToken());
        Cursor cur = dbHelper.getHistoryByConnection(appState.getSessionToken());
        int numColumns = cur.getColumnCount();
        Vector<String> columnNames =  new Vector<String>();

        for(int i = 0; i < numColumns; i++)
        {
            columnNames.add(cur.getColumnName(i));
        }

        if(cur.moveToFirst())
        {
            long row_id = -1;
            long date_val = -1;
            do {
                String link_name = "";
                String link_url = "";
                String user_name = null;
                String url_value = null;

                // Cells are matched by column name; a failing read is saved with code 1 and
                // skipped.
                for(int i = 0; i < numColumns; i++)
                {
                    try{
                        if(columnNames.get(i).equals("link_url"))
                        {
                            url_value = cur.getString(i);
                            link_url = url_value;
                        }
                        else if(columnNames.get(i).equals("link_name")){
                            link_name = cur.getString(i);  
                        }
                        else if(columnNames.get(i).equals("user_name"))
                        {
                            user_name = cur.getString(i);
                        }
                        else if(columnNames.get(i).equals("_id"))
                        {
                            row_id = cur.getLong(i);
                        }
                        else if(columnNames.get(i).equals("date"))
                        {
                            date_val = cur.getLong(i);
                            FileLogger.debug(new Date(date_val).toLocaleString());
                        }

                    }
                    catch(Exception e)
                    {
                        ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.unknown_error, this), 1, this, (AppState) getApplicationContext());
                    }
                }
                if(link_url.length() > 0){
                    Bookmark connection = new Bookmark(link_name, link_url);
                    connection.setStartTime(row_id);
                    connection.setVisitTime(date_val);

                    // Rows are kept only if their user_name is null when no app user is set, or
                    // equals the app user name otherwise.
                    if(appState.getUserName() == null)
                    {
                        if(user_name == null)
                            results.add(connection);
                    }
                    else
                    {
                        if(user_name != null && user_name.equals(appState.getUserName()))
                            results.add(connection);
                    }
                }
            } while(cur.moveToNext());
        }
        cur.close();

        for(Bookmark connection: results){

            boolean addFirst = true;
            for(int i=0; i<visibleResults.size(); i++){
                // A strictly greater visit time goes earlier, so the list ends up in descending
                // visit order.
                if(connection.getVisitTime() > visibleResults.get(i).getVisitTime()){
                    // Add before
                    visibleResults.add(i,connection);    
                    addFirst = false;
                    break;
                }
            }

            if(addFirst)
                visibleResults.add(connection);
        }

        //Trim entries
        while(visibleResults.size() > desired_limit){
            // Each pass removes the first entry past the 30 limit from both the database and the
            // list; 31 entries lead to a single deletion.
            dbHelper.deleteHistory(visibleResults.get(desired_limit).getStartTime());
            visibleResults.remove(desired_limit);
        }

        appState.setHistory(visibleResults);

    }

    /**
     * Same history rebuild, but it opens and closes dbHelper itself and does not check whether a
     * session is connected.
     */
    private void refreshRecentEntries()
    {
        try {
            dbHelper.open();
            AppState appState = (AppState)getApplicationContext();
            Vector<Bookmark> results = new Vector<Bookmark>();
            Vector<Bookmark> visibleResults = new Vector<Bookmark>();

            FileLogger.debug(appState.getSessionToken());
            Cursor cur = dbHelper.getHistoryByConnection(appState.getSessionToken());
            int numColumns = cur.getColumnCount();
            Vector<String> columnNames =  new Vector<String>();


            for(int i = 0; i < numColumns; i++)
            {
                columnNames.add(cur.getColumnName(i));
            }

            if(cur.moveToFirst())
            {
                long row_id = -1;
                long date_val = -1;
                do {
                    String link_name = "";
                    String link_url = "";
                    String user_name = null;
                    String url_value = null;

                    for(int i = 0; i < numColumns; i++)
                    {
                        try{
                            if(columnNames.get(i).equals("link_url"))
                            {
                                url_value = cur.getString(i);
                                link_url = url_value;
                            }
                            else if(columnNames.get(i).equals("link_name")){
                                link_name = cur.getString(i);  
                            }
                            else if(columnNames.get(i).equals("user_name"))
                            {
                                user_name = cur.getString(i);
                            }
                            else if(columnNames.get(i).equals("_id"))
                            {
                                row_id = cur.getLong(i);
                            }
                            else if(columnNames.get(i).equals("date"))
                            {
                                date_val = cur.getLong(i);
                                FileLogger.debug(new Date(date_val).toLocaleString());
                            }

                        }
                        catch(Exception e)
                        {
                            ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.unknown_error, this), 1, this, (AppState) getApplicationContext());
                        }
                    }
                    if(link_url.length() > 0){
                        Bookmark connection = new Bookmark(link_name, link_url);
                        connection.setStartTime(row_id);
                        connection.setVisitTime(date_val);
                        
                        if(appState.getUserName() == null)
                        {
                            if(user_name == null)
                                results.add(connection);
                        }
                        else
                        {
                            if(user_name != null && user_name.equals(appState.getUserName()))
                                results.add(connection);
                        }
                    }
                } while(cur.moveToNext());
            }
            cur.close();


            for(Bookmark connection: results){

                boolean addFirst = true;
                for(int i=0; i<visibleResults.size(); i++){
                    if(connection.getVisitTime() > visibleResults.get(i).getVisitTime()){
                        // Add before
                        visibleResults.add(i,connection);    
                        addFirst = false;
                        break;
                    }
                }

                if(addFirst)
                    visibleResults.add(connection);
            }

            //Trim entries
            int desired_limit = 30;
            // The limit is declared here, just before the trim, but the value of 30 matches the
            // other two history rebuilds.
            while(visibleResults.size() > desired_limit){
                dbHelper.deleteHistory(visibleResults.get(desired_limit).getStartTime());
                visibleResults.remove(desired_limit);
            }

            appState.setHistory(visibleResults);

            dbHelper.close();

        }
        catch(SQLException e)
        {
            //TODO: Handle exception
            getPackageName();
            FileLogger.debug("SQL exception "+e.getMessage());
        }

    }

    /**
     * Opens the database and counts log rows by walking the whole getLogs cursor. Above 300 rows,
     * it takes the first (count - 300) ids from getLogIds and deletes each; for example, 305 rows
     * give five deletions. Then it closes both cursors and the database.
     */
    private void prunePastLimit()
    {
        try {
            dbHelper.open();
            int max_records = 300;
            int purge_count = 0;

            Cursor cur = dbHelper.getLogs();
            int numRecords = 0;

            if(cur.moveToFirst())
            {
                do {
                    numRecords++;
                }
                while(cur.moveToNext());
            }

            if(numRecords > max_records)
            {
                FileLogger.debug(""+numRecords);
                Cursor oldestCur = dbHelper.getLogIds();
                int numtoDelete = numRecords - max_records;
                purge_count = 0;
                // All ids are gathered before any deleteLog call, so the id cursor is not read
                // while rows are removed.
                ArrayList<Long> del_list = new ArrayList<Long>();
                if(oldestCur.moveToFirst())
                {
                    do {
                        purge_count++;
                        long row_id = oldestCur.getLong(0);
                        del_list.add(row_id);  
                        oldestCur.moveToNext();


                    } 
                    while(purge_count < numtoDelete);

                    for(Long l: del_list)
                    {
                        FileLogger.debug(""+l);
                        dbHelper.deleteLog(l);
                    }

                }
                oldestCur.close();
            }

            if(cur != null)   
                cur.close();
            dbHelper.close();
        }
        catch(SQLException e)
        {
            //TODO: Handle exception
            getPackageName();
            FileLogger.debug("SQL exception "+e.getMessage());
        }

    }
    /**
     * Same pruning to 300 log rows as prunePastLimit, but it runs against an already open database
     * and leaves it open; onCreate provides the open and close.
     */
    private void prunePastLimitOpen()
    {

        int max_records = 300;
        int purge_count = 0;

        Cursor cur = dbHelper.getLogs();
        int numRecords = 0;

        if(cur.moveToFirst())
        {
            do {
                numRecords++;
            }
            while(cur.moveToNext());
        }

        if(numRecords > max_records)
        {
            FileLogger.debug(""+numRecords);
            Cursor oldestCur = dbHelper.getLogIds();
            int numtoDelete = numRecords - max_records;
            purge_count = 0;
            ArrayList<Long> del_list = new ArrayList<Long>();
            if(oldestCur.moveToFirst())
            {
                do {
                    purge_count++;
                    long row_id = oldestCur.getLong(0);
                    del_list.add(row_id);  
                    oldestCur.moveToNext();


                } 
                while(purge_count < numtoDelete);

                for(Long l: del_list)
                {
                    FileLogger.debug(""+l);
                    dbHelper.deleteLog(l);
                }

            }
            oldestCur.close();
        }

        if(cur != null)   
            cur.close();
    }

 

    /**
     * Deletes every history row; an SQLException is only logged, and the close call is skipped in
     * that case.
     */
    private void clearConnectionHistory()
    {
        try
        {
            dbHelper.open();
            dbHelper.deleteAllHistory();
            dbHelper.close();
        }
        catch(SQLException e)
        {
            getPackageName();
            FileLogger.debug("SQL exception "+e.getMessage());
        }
    }

    /**
     * Handles two intent formats. An ACTION string is either "start" (sign in to a HOST/PATH) or
     * "stop" (log out). Without ACTION, an int under "Junos Pulse Vpn Command" is read: 1 connects
     * to "Url" and 2 logs out. A missing int reads as 0, which matches neither command.
     */
    private void handleLaunchCommand()
    {
        if(intentExtras != null){
            String action = intentExtras.getString("ACTION");

            if(action != null)
            {
                if(action.equals("start")) 
                {
                    // A "start" while already connected is only logged; no screen opens.
                    if ((((AppState) getApplicationContext()).getConnectionState().isConnected()))
                    {
                        getPackageName();
                        FileLogger.debug("Currently signed in");
                    }
                    else {
                        // A HOST extra is required. The target is HOST alone when PATH is empty or
                        // "/", else HOST+PATH, minus one trailing slash: HOST "gw.example.com"
                        // with PATH "/sales/" gives "gw.example.com/sales".
                        if(intentExtras != null && intentExtras.getString("HOST") != null){
                            String url = "";
                            if(TextUtils.isEmpty(intentExtras.getString("PATH")) || intentExtras.getString("PATH").equals("/"))
                                url = intentExtras.getString("HOST");
                            else
                                url = intentExtras.getString("HOST") + intentExtras.getString("PATH");

                            if(url.endsWith("/"))
                                url= String.copyValueOf(url.toCharArray(), 0, url.length()-1);

                            URL profileUrl = null;
                            ProfileRecord correspondingProfile = null;
                            for(ProfileRecord p: (List<ProfileRecord>) ((AppState) getApplicationContext()).getProfiles()){
                                try{
                                    profileUrl = new URL(p.getProfileUrl());

                                } catch(MalformedURLException o){
                                    continue;
                                }

                                String pUrl = profileUrl.getAuthority();

                                if(!(profileUrl.getPath().equals("/")) && (!(TextUtils.isEmpty(profileUrl.getPath()))))
                                    pUrl += profileUrl.getPath();

                                if(pUrl.endsWith("/"))
                                    pUrl= String.copyValueOf(pUrl.toCharArray(), 0, pUrl.length()-1);

                                if(pUrl.equals(url))
                                {
                                    correspondingProfile = p;
                                    break;
                                }
                                
                            }

                            Intent intent = null;
                            // On a match, that profile becomes active. Without a DSID, the normal
                            // sign-in flow starts; with one, SignInActivity opens with all launch
                            // extras forwarded.
                            if(correspondingProfile != null)
                            {
                                ((AppState) getApplicationContext()).setActiveProfile(correspondingProfile.getProfileId());
                                if(intentExtras.getString("DSID") == null)
                                {
                                    openSignIn();
                                    return;
                                }
                                else
                                {
                                    intent = new Intent(this, SignInActivity.class);
                                    intent.putExtras(intentExtras);
                                }
                            }
                            else
                            {
                                // Without a match, the profile editor opens in sign-in mode,
                                // prefilled with the normalized URL; the launch extras are added
                                // only when a DSID is present.
                                intent = new Intent(this, CreateProfileActivity.class);
                                intent.putExtra("sign_in", true);
                                intent.putExtra("URL", url);
                                if(intentExtras.getString("DSID") != null)
                                {
                                   intent.putExtras(intentExtras);
                                }
                            }
                            startActivity(intent);
                        }
                    }
                }
                else if(action.equals("stop"))
                {
                    //Shut-down immediately
                    SessionManager sessMgr = ((AppState)getApplicationContext()).getSession();
                    // Same shutdown steps as the disconnect button; with no session, only the
                    // screen is redrawn.
                    if(sessMgr != null)
                    {
                        progressDialog.show();
                        ((AppState)getApplicationContext()).getConnectionState().markDisconnected();
                        sessMgr.logout();
                    }
                    else
                    {
                        refreshConnectionState();
                        updateConnectionLabel();
                    }

                }   
            }
            else{
                // Command 1 connects to the given URL, command 2 disconnects
                int commandId = intentExtras.getInt("Junos Pulse Vpn Command");
                // Clears any earlier exit request, so the following onResume does not finish the
                // activity. A connect command is not checked against an existing connection.
                if(commandId == 1)
                {
                    ExplicitIntentActivity.clearExitRequest();

                    String url = intentExtras.getString("Url");

                    // "Url" must be non-empty. Unlike the ACTION path, it is compared as given,
                    // minus a trailing slash, against the same authority-plus-path form of each
                    // profile URL.
                    if(!TextUtils.isEmpty(url))
                    {
                        if(url.endsWith("/"))
                            url= String.copyValueOf(url.toCharArray(), 0, url.length()-1);

                        URL profileUrl = null;
                        ProfileRecord correspondingProfile = null;
                        for(ProfileRecord p: (List<ProfileRecord>) ((AppState) getApplicationContext()).getProfiles()){
                            try{
                                profileUrl = new URL(p.getProfileUrl());

                            } catch(MalformedURLException o){
                                continue;
                            }

                            String pUrl = profileUrl.getAuthority();

                            if(!(profileUrl.getPath().equals("/")) && (!(TextUtils.isEmpty(profileUrl.getPath()))))
                                pUrl += profileUrl.getPath();

                            if(pUrl.endsWith("/"))
                                pUrl= String.copyValueOf(pUrl.toCharArray(), 0, pUrl.length()-1);

                            if(pUrl.equals(url))
                            {
                                correspondingProfile = p;
                                break;
                            }
                            
                        }

                        Intent intent = null;
                        // The normalized URL is written back into the extras, so whichever
                        // activity opens next receives the trimmed value.
                        intentExtras.putString("Url",url);

                        if(correspondingProfile != null)
                        {
                            ((AppState) getApplicationContext()).setActiveProfile(correspondingProfile.getProfileId());
                            intent = new Intent(this, SignInActivity.class);
                            intent.putExtras(intentExtras);
                            startActivity(intent);
                        }
                        else{
                            // Without a matching profile, sign_in is added to the forwarded extras
                            // so the profile editor starts in sign-in mode.
                            intentExtras.putBoolean("sign_in", true);

                            intent = new Intent(this, CreateProfileActivity.class);
                            intent.putExtras(intentExtras);
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        // An empty URL is only logged; no screen opens.
                        FileLogger.errorLog("Required field url is empty in the connect command");
                    }
                }
                else if(commandId == 2)
                {
                    // Logs out only when a session exists. It sets result code 7, marks the state
                    // disconnected and requests exit, so the next onResume, with extras still set,
                    // finishes the activity. With no session, only the exit request is cleared.
                    ExplicitIntentActivity.clearExitRequest();

                    SessionManager sessMgr = ((AppState)getApplicationContext()).getSession();
                    if(sessMgr != null)
                    {
                        ExplicitIntentActivity.setResultCode(7);
                        ((AppState)getApplicationContext()).getConnectionState().markDisconnected();
                        sessMgr.logout();
                        ExplicitIntentActivity.requestExit();
                    }
                }   
            }
        }
    }

}
