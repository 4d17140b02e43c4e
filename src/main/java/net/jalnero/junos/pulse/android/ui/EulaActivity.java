/*
 * Shows the licence agreement from the app's assets in a WebView, with accept and decline buttons.
 * onCreate sets the layout, keeps the launching intent's extras, initializes PreferenceStore, and
 * then wires the title, page client, picture listener and both button listeners, passing this
 * activity to each listener class. getEulaUrl chooses the localized asset named by a string
 * resource when that file exists at the asset root, and otherwise the English file.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public class EulaActivity extends Activity {

	/**
	 * Null until readExtras runs. It is package-private, so other classes in this package can read
	 * it.
	 */
	Bundle extras = null;

	// **************************************************************************
	// ACTIVITY INITIALIZATION / SET-UP
	// **************************************************************************

	private void initView() {

		// Populate the view panel.
		WebView theWebView = (WebView) this.findViewById( R.id.eula_web_view );

		TextView theTitleText = (TextView) this.findViewById( R.id.junos_global_title );
		theTitleText.setText( R.string.title_eula );

	    // The page client is set before loadUrl, so the first load already goes through it.
	    theWebView.setWebViewClient( createWebViewClient() );
	    theWebView.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY );
	    theWebView.loadUrl( this.getEulaUrl() );
	    // The picture listener gets this activity and is called by the WebView as the rendered
	    // picture changes.
	    theWebView.setPictureListener( new EulaPictureListener( this ) );

	    Button theDeclineButton = (Button) this.findViewById( R.id.eula_decline_btn );
	    theDeclineButton.setOnClickListener( new EulaDeclineListener( this ) );

	    Button theAcceptButton = (Button) this.findViewById( R.id.eula_accept_btn );
	    theAcceptButton.setOnClickListener( new EulaAcceptListener( this ) );
	}

	/**
	 * getExtras returns null when the intent carries no extras, so extras can stay null.
	 */
	private void readExtras( Intent anIntent ) {

	  this.extras = anIntent.getExtras();
	}

	// **************************************************************************
	// SUPPORT
	// **************************************************************************

	private String getEulaUrl() {

		// Determines which page of the web view to load.
		String theUrl = "file:///android_asset/EULA_EN.htm";

		// list("") lists only the top-level asset names, so the localized file must sit at the
		// asset root.
		AssetManager theAssetMgr = this.getAssets();
		try {
    	List<String> theFileList = Arrays.asList( theAssetMgr.list("") );
    	String localizedEulaFile = getString(R.string.eula_file);
    	if( theFileList.contains( localizedEulaFile ) )
    		theUrl = "file:///android_asset/" + localizedEulaFile;
		} catch( IOException anException ) {}   

  	// If listing the assets throws IOException, or the localized file is absent, the English
  	// default is returned.
  	return theUrl;
	}

	private WebViewClient createWebViewClient() {
	  
		// Each call builds a new client that holds a reference to this activity.
		return new EulaWebViewClient( this );
	}

	// **************************************************************************
	// EVENT HANDLERS
	// **************************************************************************

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// Populate the UI.
		this.setContentView( R.layout.eula );

		// Read the intent extras.
		this.readExtras( this.getIntent() );
		
		// Initialize PreferenceStore.
		PreferenceStore.init(this.getApplicationContext());
		
		// Populate the view panel.
		WebView theWebView = (WebView) this.findViewById( R.id.eula_web_view );

		TextView theTitleText = (TextView) this.findViewById( R.id.junos_global_title );
		theTitleText.setText( R.string.title_eula );
		
    // The client is set before loadUrl, so the first page load is handled by it.
    theWebView.setWebViewClient( createWebViewClient() );
    theWebView.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY );
    theWebView.loadUrl( this.getEulaUrl() );
    theWebView.setPictureListener( new EulaPictureListener( this ) );
		
    // The decline and accept buttons each get a listener bound to this activity, which carries out
    // the user's choice.
    Button theDeclineButton = (Button) this.findViewById( R.id.eula_decline_btn );
    theDeclineButton.setOnClickListener( new EulaDeclineListener( this ) );

    Button theAcceptButton = (Button) this.findViewById( R.id.eula_accept_btn );
    theAcceptButton.setOnClickListener( new EulaAcceptListener( this ) );
	}
}
