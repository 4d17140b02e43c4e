/*
 * Hosts a two-tab screen, Bookmarks and History, each tab running its own activity, above a URL
 * entry field with refresh and go buttons. openLink checks the typed text and adds an http prefix
 * when needed. It converts the text through AppState.buildLaunchUrl and records the visit in both
 * the JunosDbAdapter database and AppState's in-memory history. It then opens WebActivity and
 * closes this screen. A CountdownTimer made in onCreate and started in each onResume drives onTick
 * and onFinished. onTick updates the status text, and onFinished clears the session and posts
 * FinishIntranetTask. The screen only stays open in UI mode 0.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.bookmarks.Bookmark;
import net.jalnero.junos.pulse.android.core.status.CountdownListener;
import net.jalnero.junos.pulse.android.core.status.CountdownTimer;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class TabIntranetActivity extends TabActivity implements CountdownListener {
    private CountdownTimer vpnMonitor;
    private Handler uiHandler = new Handler();
    /**
     * Opened and closed around each history write, not held open for the whole activity.
     */
    JunosDbAdapter bookmarkDatabase;
  
    private ImageButton searchButton;
    EditText urlInput;
    private ImageView statusIcon;
    /**
     * Static, so it is shared by every instance and returns the button from the most recent
     * setupViews call; it stays null until setupViews has run once.
     */
    private static Button goButton;
    private TextView statusText;
    private TextView sessionText;
   
    private TabHost tabHost;
    private static final String BOOKMARKS_TAG = "bookmarks";
    private static final String HISTORY_TAG = "history";

	/**
	 * Must run after setContentView, since every view is looked up by id in the inflated layout.
	 */
	private void setupViews(boolean hasTitle) {
		TextView title;
		title = (TextView) findViewById(R.id.conntxt);
    	if (hasTitle && (title != null)) {
       	  title.setText(R.string.conn_title);
    	}

    	this.statusText = (TextView) findViewById(R.id.statustxt);
    	this.sessionText = (TextView) findViewById(R.id.detailtxt);
    	this.statusIcon = (ImageView) findViewById(R.id.imgstatus);

    	this.searchButton = (ImageButton) findViewById(R.id.browseRefresh);
    	this.urlInput = (EditText) findViewById(R.id.edURL);
    	this.urlInput.setEnabled(true);

    	this.searchButton.setOnClickListener(new IntranetRefreshClickListener(this));

    	this.goButton = (Button) findViewById(R.id.btnGoURL);
    	this.goButton.setOnClickListener(new HistoryClickListener(this));

    	//Set up the tabs

    	tabHost = getTabHost();
    	
        Intent bookmarksIntent = new Intent().setClass(this, BookmarksActivity.class);
        Intent historyIntent = new Intent().setClass(this, HistoryActivity.class);

        // Html.fromHtml turns the <big> wrapper into a larger-text span for the tab label.
        TabHost.TabSpec spec = tabHost.newTabSpec(BOOKMARKS_TAG)
              .setIndicator(
                	Html.fromHtml("<big>"+getResources().getString(R.string.tab_bookmarks)+"</big>")
               )              
              .setContent(bookmarksIntent);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(HISTORY_TAG)
               .setIndicator(
                	 Html.fromHtml("<big>"+getResources().getString(R.string.tab_history)+"</big>")
               )
               .setContent(historyIntent);
        
        tabHost.addTab(spec);
    }
   
	public static Button getGoButton(){
		return goButton;
	}

	/**
	 * Records a directly opened link in the browsing history, the same way as
	 * when the user enters a URL and hits the go button.
	 */
	private void saveBrowseEntry(Bookmark bm)
	{
		boolean inHistory = false;
        bookmarkDatabase.open();
        String newEntryURL = bm.getUrl();
        Bookmark entry = null;

        List<Bookmark> bookmarks = ((AppState)TabIntranetActivity.this.getApplicationContext()).getHistory();
        // Finds the first history entry whose URL is exactly equal. If one exists, it gets a new
        // visit time and a database update, and bm is not stored; otherwise bm is inserted as a
        // new row.
        for(Bookmark bookmark: bookmarks){
           if(bookmark.getUrl().equals(newEntryURL)){
               inHistory = true;
               entry = bookmark;
               break;
           }
        }

        if( inHistory ){
           entry.setVisitTime(System.currentTimeMillis());
           bookmarkDatabase.updateHistory(entry,
              ((AppState)TabIntranetActivity.this.getApplicationContext()).getSessionToken(),
              ((AppState)TabIntranetActivity.this.getApplicationContext()).getUserName()
           );
           ((AppState)TabIntranetActivity.this.getApplicationContext()).addHistoryEntry(entry);
        }
        else{
           bm.setVisitTime(System.currentTimeMillis());
           bookmarkDatabase.insertHistory(bm,
             ((AppState)TabIntranetActivity.this.getApplicationContext()).getSessionToken(),
             ((AppState)TabIntranetActivity.this.getApplicationContext()).getUserName()
           );
           ((AppState)TabIntranetActivity.this.getApplicationContext()).addHistoryEntry(bm);
        }
        bookmarkDatabase.close();
	}

    /**
     * Rejects null or empty text and any text whose first character is not an ASCII letter or
     * digit. For example, "portal/home" passes, while "/home" and "-x" fail.
     */
    private static boolean isValidAddress(String url){
      boolean res=true;

     if((url == null )|| (url.equals("") )) {
       res = false;
     }else if (!Pattern.matches("^[A-Za-z0-9].*$", url)) {
       res = false;
     }

     return res;
   }


	/**
	 * Linear scan of AppState's history that returns the first exact URL match, or null when none
	 * matches.
	 */
	final Bookmark findEntry(String url){
	   Bookmark bookmark = null;
	   List<Bookmark> bookmarks = ((AppState)TabIntranetActivity.this.getApplicationContext()).getHistory();

	   for(Bookmark b: bookmarks){
	     if(b.getUrl().equals(url)){
	         bookmark = b;
	         break;
	      }
	    }
	   return bookmark;
	}

	private void bindSearchButton() {
    	this.searchButton.setOnClickListener(new IntranetRefreshClickListener(this));
    }
	
	private void bindGoButton() {
	    this.goButton.setOnClickListener(new HistoryClickListener(this));
	}
	
	final void openLink() {
	    Bookmark bookmark = null;

	    // The text is trimmed first, so input made only of spaces becomes empty and fails the
	    // length check.
	    String txt = this.urlInput.getText().toString().trim();
	    if ((txt != null) && (txt.length() > 0) && isValidAddress(txt))
	    {
	      String fullURL = txt;
	      // The check looks for either scheme string anywhere in the text, not just at the start.
	      // So "portal" gets the http_text resource prepended, but text that contains a scheme
	      // later on is left as it is.
	      if ((!txt.contains(getString(R.string.http_text))) && (!txt.contains(getString(R.string.https_text))))
	        fullURL = getString(R.string.http_text) + txt;

	      String convertedURL = ((AppState)this.getApplicationContext()).buildLaunchUrl(fullURL);

	      bookmark = new Bookmark(txt, convertedURL);

	      boolean inHistory = false;
	      bookmarkDatabase.open();

	      Bookmark entry = findEntry(bookmark.getUrl());

	      if (entry != null) {
	        inHistory = true;
	      }

	      // An existing entry is updated in place, and a new one is inserted. In both cases the
	      // entry is stored with the session token and user name and then added to AppState's
	      // history.
	      if (inHistory) {
	        entry.setVisitTime(System.currentTimeMillis());
	        bookmarkDatabase.updateHistory(entry,
	          ((AppState)getApplicationContext()).getSessionToken(),
	          ((AppState)getApplicationContext()).getUserName());
	        ((AppState)getApplicationContext()).addHistoryEntry(entry);
	      }
	      else {
	        bookmark.setVisitTime(System.currentTimeMillis());
	        bookmarkDatabase.insertHistory(bookmark,
	          ((AppState)getApplicationContext()).getSessionToken(),
	          ((AppState)getApplicationContext()).getUserName());
	        ((AppState)getApplicationContext()).addHistoryEntry(bookmark);
	      }

	      bookmarkDatabase.close();

	      // Status code 0 is passed along with the converted URL so the launch is recorded before
	      // the web view opens.
	      ErrorUtils.saveStatus("Link opened: "+ convertedURL, 0, this, (AppState)this.getApplicationContext());

	      Intent launch = new Intent(this, WebActivity.class);
	      launch.putExtra("URL", convertedURL);
	      startActivity(launch);
	      // finish() removes this screen from the back stack once WebActivity has been started.
	      finish();
	    }
	}
	
	private AppState getPulseApp()
	{
	    return (AppState)getApplicationContext();
	}
	
	/**
	 * Unlike StatusActivity, this updates only the status text; the icon and session text are set
	 * in onResume and onFinished.
	 */
	@Override
	public final void onTick(String message) {
	    this.statusText.setText(message);
	}
	
	/**
	 * The icon switches to unencrypted at once, while FinishIntranetTask is posted and runs only
	 * after this callback returns.
	 */
	@Override
	public final void onFinished() 
	{
		((AppState)TabIntranetActivity.this.getApplicationContext()).clearSession();
	
	    statusIcon.setImageResource(R.drawable.unencryption);
	
	    this.uiHandler.post(new FinishIntranetTask(this));
	}
	
	public final void hideKeyboard()
	{
	    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(this.urlInput.getWindowToken(), 2);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    // finish() does not end onCreate, so the setup below still runs for a screen that is
	    // closing.
	    if (PreferenceStore.getUiMode() != 0) {
	      finish();
	    }
	
	    boolean hasTitle = requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.tabintranet);

	    // Created before setupViews attaches the go listener, so the database exists before any
	    // click can reach openLink.
	    this.bookmarkDatabase = new JunosDbAdapter(this);

	    setupViews(hasTitle);
	    
	    // One timer per activity instance, which each onResume starts again.
	    vpnMonitor = new CountdownTimer(this, getPulseApp());
	}
	
	@Override
	protected void onResume() {
	    super.onResume();

	    // Checked again on every resume, since the UI mode may have changed while the screen was
	    // paused.
	    if (PreferenceStore.getUiMode() != 0) {
	      finish();
	    }

	    vpnMonitor.start();

	    String SessionValue = getPulseApp().getUserName();

	    // A null user name leaves sessionText with its previous content and visibility.
	    if (SessionValue != null) {
	    	sessionText.setText(SessionValue);
	    	sessionText.setVisibility(View.VISIBLE);
	    }
	    	
	    ConnectionIconHelper.setConnectionIcon(getPulseApp(), statusIcon);
	}
}
