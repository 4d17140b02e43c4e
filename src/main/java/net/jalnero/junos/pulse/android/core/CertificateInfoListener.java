package net.jalnero.junos.pulse.android.core;

import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslCertificate;
import android.view.View;

import net.jalnero.junos.pulse.android.R;

/**
 * An on click listener to show certificate information from a dialog.
 * 
 */
final class CertificateInfoListener implements View.OnClickListener{

	/** The SslCertificate that will populate the dialog. */
	private SslCertificate cert;
		
	/** The activity that will display a dialog. */
	private Context context;
	
	/**
	 * @param cert
	 *            The SslCertificate that will populate the dialog.
	 * @param context
	 *            The activity that will display a dialog.
	 */
	CertificateInfoListener(final SslCertificate cert, final Context context) {
		this.cert = cert;
		this.context = context;
	}

	/**
	 * Creates and shows certificate information dialog box.
	 * 
	 * @param widgetView
	 *            The View for which an action should be performed.
	 */
	@Override
	public final void onClick(final View widgetView) {
		// The dialog is shown on this context, so it needs to be an Activity rather than an
		// application context.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.certificateName);		
		// Localized labels are interleaved with the subject and issuer name parts. The not-before
		// value is a Date printed with toString, while the not-after value uses the certificate's
		// own string form, so the two dates can be formatted differently.
		builder.setMessage(context.getString(R.string.certificateSubject)+"\n\n"+				
				context.getString(R.string.certificateToField)+"\n"
				+context.getString(R.string.certificateCName)+":\n"
				+ cert.getIssuedTo().getCName() + "\n"
				+ context.getString(R.string.certificateOName)+":\n"
				+ cert.getIssuedTo().getOName() + "\n"
				+ context.getString(R.string.certificateUName)+":\n"
				+ cert.getIssuedTo().getUName()+ "\n\n"
				+context.getString(R.string.certificateFromField)+"\n"
				+context.getString(R.string.certificateCName)+":\n"
				+cert.getIssuedBy().getCName()+"\n"
				+context.getString(R.string.certificateOName)+":\n"
				+cert.getIssuedBy().getOName()+"\n"
				+context.getString(R.string.certificateUName)+":\n"
				+cert.getIssuedBy().getUName()+"\n\n"
				+context.getString(R.string.certificateValidNotBeforeField)+"\n"				
				+cert.getValidNotBeforeDate()+"\n\n"
				+context.getString(R.string.certificateValidNotAfterField)+"\n"
				+cert.getValidNotAfter());
		
		// Set the post text.
		builder.setPositiveButton(R.string.okPostText, new NoOpClickListener());
		// OK uses the no-op listener because the button already closes the dialog.
		AlertDialog alertDialog = builder.create();
		alertDialog.show(); 
	}
}
