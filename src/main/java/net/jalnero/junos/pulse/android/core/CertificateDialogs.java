package net.jalnero.junos.pulse.android.core;

import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslCertificate;
import android.webkit.SslErrorHandler;
import android.widget.Button;

import net.jalnero.junos.pulse.android.R;

/**
 * Builds dialogs that show SSL certificate fields and let the user proceed past or cancel an SSL
 * error.
 */
public final class CertificateDialogs
{
    /**
     * Shows issued-to, issued-by and validity fields, and Done goes to a FinishClickListener built
     * with the context. The issuer's common name reuses the issuedToText label. The start date
     * comes from getValidNotBeforeDate and the end from getValidNotAfter.
     */
    public static void showCertificateInfo(SslCertificate certificate, final Context context)
    {
        AlertDialog.Builder certificateDialogBuilder = new AlertDialog.Builder(context);

        certificateDialogBuilder.setTitle(R.string.cert_dialog_session_disconnect_title);

        String message = context.getString(R.string.dialogMessage);
        message += "\n" + "\n";

        message += context.getString(R.string.certificateInformationLine1) + "\n";

        // The certificate must be non-null, or the first field throws NullPointerException.
        message += context.getString(R.string.issuedToText) +  ":" + "\n"
            + certificate.getIssuedTo().getCName() + "\n";
        message += context.getString(R.string.organizationText) +  ":" + "\n"
            + certificate.getIssuedTo().getOName() + "\n";
        message += context.getString(R.string.organizationUnitText) +  ":" + "\n"
            + certificate.getIssuedTo().getUName() + "\n" + "\n";

        message += context.getString(R.string.issuedByText) + "\n";
        message += context.getString(R.string.issuedToText) +  ":" + "\n"
            + certificate.getIssuedBy().getCName() + "\n";
        message += context.getString(R.string.organizationText) +  ":" + "\n"
            + certificate.getIssuedBy().getOName() + "\n";
        message += context.getString(R.string.organizationUnitText) +  ":" + "\n"
            + certificate.getIssuedBy().getUName() + "\n" + "\n";

        message += context.getString(R.string.validFromText) + "\n"
            + certificate.getValidNotBeforeDate() + "\n" + "\n";
        message += context.getString(R.string.validUntilText) + "\n"
            + certificate.getValidNotAfter();

        certificateDialogBuilder.setMessage(message);

        certificateDialogBuilder.setPositiveButton(
            R.string.doneButton,
            new FinishClickListener(context));

        AlertDialog certificateDialog = certificateDialogBuilder.create();

        certificateDialog.show();
    }

    /**
     * The handler is passed to both the proceed and cancel listeners, so either button can act on
     * the pending error.
     */
    public static void showSslErrorDialog(final SslErrorHandler sslErrorhandler,
        SslCertificate certificate, final Context context)
    {
        SslErrorDialog d;

        d = new SslErrorDialog(context, sslErrorhandler, context);
        // Must come before findViewById, or the buttons are not found and the setOnClickListener
        // calls below throw.
        d.setContentView(R.layout.ssl_error_dialog);
        d.setCancelable(true);
        d.setTitle(context.getString(R.string.secureConnectionTitle));

        Button proceedButton = (Button)d.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(new ProceedClickListener(sslErrorhandler, d));

        Button certificateInfoButton = (Button)d.findViewById(R.id.certificateButton);
        certificateInfoButton.setOnClickListener(new CertificateInfoListener(certificate, context));

        Button cancelButton = (Button)d.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new CancelClickListener(sslErrorhandler, d, context));

        d.show();
    }

    /**
     * Same text as showCertificateInfo, but titled with certificateTitle, and Done only closes the
     * dialog through NoOpClickListener.
     */
    private static void showCertificateDetails(final SslCertificate certificate, final Context context)
    {
        AlertDialog.Builder certificateDialogBuilder = new AlertDialog.Builder(context);

        certificateDialogBuilder.setTitle(R.string.certificateTitle);

        String message = context.getString(R.string.dialogMessage);
        message += "\n" + "\n";

        message += context.getString(R.string.certificateInformationLine1) + "\n";

        message += context.getString(R.string.issuedToText) +  ":" + "\n"
            + certificate.getIssuedTo().getCName() + "\n";
        message += context.getString(R.string.organizationText) +  ":" + "\n"
            + certificate.getIssuedTo().getOName() + "\n";
        message += context.getString(R.string.organizationUnitText) +  ":" + "\n"
            + certificate.getIssuedTo().getUName() + "\n" + "\n";

        message += context.getString(R.string.issuedByText) + "\n";
        message += context.getString(R.string.issuedToText) +  ":" + "\n"
            + certificate.getIssuedBy().getCName() + "\n";
        message += context.getString(R.string.organizationText) +  ":" + "\n"
            + certificate.getIssuedBy().getOName() + "\n";
        message += context.getString(R.string.organizationUnitText) +  ":" + "\n"
            + certificate.getIssuedBy().getUName() + "\n" + "\n";

        message += context.getString(R.string.validFromText) + "\n"
            + certificate.getValidNotBeforeDate() + "\n" + "\n";
        message += context.getString(R.string.validUntilText) + "\n"
            + certificate.getValidNotAfter();

        certificateDialogBuilder.setMessage(message);

        certificateDialogBuilder.setPositiveButton(
            R.string.doneButton,
            new NoOpClickListener());

        AlertDialog certificateDialog = certificateDialogBuilder.create();

        certificateDialog.show();
    }
}
