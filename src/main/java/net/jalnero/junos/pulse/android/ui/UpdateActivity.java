/*
 * Shows and drives two update sections: a profile update row and an in-app install row, each drawn
 * from PreferenceStore, DeviceReport, ScanStarter and AppUpdateManager state. Clicks are routed by
 * the Integer tag on each button to calls on remoteService. If the service is not bound yet, the
 * request is kept in a pending flag and replayed by onServiceConnected. updateAvailable, read
 * under stateLock, picks between the in-progress and idle views of the update row. onCreate
 * registers one receiver for two intent actions, onResume redraws everything, and onDestroy
 * unregisters the receiver and the service callback.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.download.AppUpdateManager;
import net.jalnero.junos.pulse.android.aidl.ValidationCallback;
import net.jalnero.junos.pulse.android.scan.ScanStarter;

public class UpdateActivity extends RemoteServiceActivity implements View.OnClickListener
{
    /**
     * Stored on the buttons with setTag and read back in onClick through an Integer cast, so each
     * value must stay distinct from TAG_INSTALL.
     */
    private static final int TAG_UPDATE = 1;
    private static final int TAG_INSTALL = 2;
    private static final String MIME_APK = "application/vnd.android.package-archive";  //$NON-NLS-1$

    /**
     * One instance is registered in onCreate for both the check and the install-get actions, so a
     * single unregisterReceiver in onDestroy removes both registrations.
     */
    private UpdateStatusReceiver updateReceiver = new UpdateStatusReceiver(this);
    /**
     * Set only by onServiceConnected; while false, onClick records the request in a pending flag
     * instead of calling remoteService.
     */
    private boolean serviceConnected = false;
    /**
     * Each pending flag is set by onClick while the service is unbound and cleared by
     * onServiceConnected after its request has been sent.
     */
    private boolean pendingUpdateCheck = false;
    private boolean pendingInstallCheck = false;
    private boolean pendingStartCheck = false;
    private boolean receiverRegistered = false;
    /**
     * Set by requestUpdateCheck once startUpdateCheck returns without a RemoteException.
     */
    boolean updateRequested = false;
    private boolean listenerRegistered = false;
    /**
     * Held while updateAvailable is read in refreshUi, refreshAppSection, refreshRemoteStatus and
     * the TAG_UPDATE branch of onClick.
     */
    Object stateLock = new Object();
    /**
     * Seeded in onCreate from ScanStarter.isRunning(); startCheck sets it to true, and
     * UpdateCheckCallback reads ScanStarter.isRunning() again when an update ends.
     */
    boolean updateAvailable = false;

    /**
     * Registered with the service at most once, guarded by listenerRegistered, and unregistered in
     * onDestroy only while the service is connected.
     */
    private ValidationCallback serviceCallback = new UpdateCheckCallback(this);

    // Refreshes the title bar, the update section and the install section.
    final void refreshUi( )
    {
        TextView text;
        ImageView image;
        Button button;
        ProgressBar progress;
        View row;

        text = (TextView)findViewById(R.id.title_name);
        text.setText(getString(R.string.update_title));
        text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_update, 0, 0, 0);

        row = findViewById(R.id.update_row);
        // When the application is disabled the activity finishes, but the install section below is
        // still drawn in this call.
        if (PreferenceStore.isApplicationEnabled()) {
            row.setVisibility(View.VISIBLE);

            button = (Button)findViewById(R.id.update_button);
            button.setTag(TAG_UPDATE);
            button.setClickable(true);
            button.setOnClickListener(this);

            synchronized (stateLock) {
                // Both a stopped scan and an update under way are needed to draw the checking
                // view; the updateAvailable branch below then runs as well and sets the same views
                // again, so its values are what remain shown.
                if (ScanStarter.isStopped() &&
                        updateAvailable) {
                    image = (ImageView)findViewById(R.id.update_status_image);
                    text = (TextView)findViewById(R.id.update_status);
                    TextView msg = (TextView)findViewById(R.id.update_message);
                    Button updButton = (Button)findViewById(R.id.update_button);

                    ProgressBar pBar = (ProgressBar)findViewById(R.id.update_progress);
                    // The status cascade is checked in order: not visible, then not enabled, then
                    // an auto-update period of 0, then a due sync, and only then the OK state; the
                    // first match wins.
                    if(!PreferenceStore.isVirusguardVisible()){
                        image.setImageResource(R.drawable.ic_menu_checkmark);
                        text.setText(getString(R.string.status_disabled));
                    }else if (!PreferenceStore.isVirusguardEnabled()) {
                        image.setImageResource(R.drawable.ic_menu_checkmark);
                        text.setText(getString(R.string.status_not_configured));
                    } else if (PreferenceStore.getAutoUpdatePeriod() == 0 ) {
                        image.setImageResource(R.drawable.ic_menu_warning);
                        text.setText(getString(R.string.status_manual));
                    } else if (DeviceReport.isSyncDue(this)) {
                        image.setImageResource(R.drawable.ic_menu_warning);
                        text.setText(getString(R.string.status_update_overdue));
                    } else {
                        image.setImageResource(R.drawable.ic_menu_checkmark);
                        text.setText(getString(R.string.status_update_ok));
                    }
                    msg.setText(getString(R.string.status_checking));
                    updButton.setText(getString(R.string.status_cancel));
                    pBar.setVisibility(View.VISIBLE);
                }
                if (updateAvailable) {
                    showConnectedState();
                } else {
                    showLastCheckState();
                }
            }
        } else {
            finish();
        }

        row = findViewById(R.id.install_row);
        // The install row is hidden entirely unless in-app updating is on.
        if (PreferenceStore.isInAppUpdating()) {
            row.setVisibility(View.VISIBLE);

            button = (Button)findViewById(R.id.install_button);
            button.setTag(TAG_INSTALL);
            button.setClickable(true);
            button.setOnClickListener(this);


            // While a check or download is running, the running view is shown instead of the
            // last-check summary.
            if (AppUpdateManager.isChecking() ||
                    AppUpdateManager.isDownloading()) {
                showInstallStatus();
            } else {

                image = (ImageView)findViewById(R.id.install_status_image);
                text = (TextView)findViewById(R.id.install_status);
                TextView msg = (TextView)findViewById(R.id.install_message);
                Button instButton = (Button)findViewById(R.id.install_button);
                progress = (ProgressBar)findViewById(R.id.install_progress);

                Calendar updateDate = PreferenceStore.getAppUpdateDate();
                String dateStr = new String();
                // A null date, or one for which millisSince is negative, falls back to the
                // never-checked text instead of an elapsed-time string.
                if (updateDate != null &&
                        DeviceReport.millisSince(updateDate) >= 0) {
                    dateStr = getString(R.string.status_last_check,
                                       DeviceReport.formatTimeAgo(updateDate, this));
                } else {
                    dateStr = getString(R.string.status_never);
                }

                // OVERDUE and any other status draw the same warning view; only OUT_OF_DATE
                // relabels the button with the update title, since onClick then starts a download
                // rather than a check.
                switch (DeviceReport.getUpdateStatus(this)) {
                case UP_TO_DATE:
                    image.setImageResource(R.drawable.ic_menu_checkmark);
                    text.setText(getString(R.string.app_status_up_to_date));
                    msg.setText(dateStr);
                    instButton.setText(R.string.status_check);
                    break;

                case OUT_OF_DATE:
                    image.setImageResource(R.drawable.ic_menu_warning);
                    text.setText(getString(R.string.app_status_out_of_date));
                    msg.setText(dateStr);
                    instButton.setText(R.string.update_title);
                    break;

                case OVERDUE:
                    image.setImageResource(R.drawable.ic_menu_warning);
                    text.setText(getString(R.string.app_status_overdue));
                    msg.setText(dateStr);
                    instButton.setText(R.string.status_check);
                    break;

                default:
                    image.setImageResource(R.drawable.ic_menu_warning);
                    text.setText(getString(R.string.app_status_overdue));
                    msg.setText(dateStr);
                    instButton.setText(R.string.status_check);
                }
                progress.setVisibility(View.GONE);
            }
        } else {
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the same title text and icon as the start of refreshUi.
     */
    private void showTitleBar() {
        TextView text;
        text = (TextView)findViewById(R.id.title_name);
        text.setText(getString(R.string.update_title));
        text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_update, 0, 0, 0);
    }

    /**
     * Redraws only the update row, in the same way as refreshUi, but draws the checking view
     * through showProgressState.
     */
    private void refreshAppSection( )
    {
        Button button;
        View row;
        row = findViewById(R.id.update_row);
        if (PreferenceStore.isApplicationEnabled()) {
            row.setVisibility(View.VISIBLE);

            button = (Button)findViewById(R.id.update_button);
            button.setTag(TAG_UPDATE);
            button.setClickable(true);
            button.setOnClickListener(this);

            synchronized (stateLock) {
                if (ScanStarter.isStopped() &&
                        updateAvailable) {
                    showProgressState();
                }
                if (updateAvailable) {
                    showConnectedState();
                } else {
                    showLastCheckState();
                }
            }
        } else {
            finish();
        }

    }

    /**
     * Draws the running update view: the status cascade, the checking message, the cancel label
     * and a visible progress bar.
     */
    private void showProgressState() {
        ImageView image  = (ImageView)findViewById(R.id.update_status_image);
        TextView text  = (TextView)findViewById(R.id.update_status);
        TextView msg = (TextView)findViewById(R.id.update_message);
        Button button = (Button)findViewById(R.id.update_button);
        ProgressBar progress = (ProgressBar)findViewById(R.id.update_progress);

        if(!PreferenceStore.isVirusguardVisible()){
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(getString(R.string.status_disabled));
        }else if (!PreferenceStore.isVirusguardEnabled()) {
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(getString(R.string.status_not_configured));
        } else if (PreferenceStore.getAutoUpdatePeriod() == 0) {
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(getString(R.string.status_manual));
        } else if (DeviceReport.isSyncDue(this)) {
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(
                getString(R.string.status_update_overdue));
        } else {
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(
                getString(R.string.status_update_ok));
        }
        msg.setText(getString(R.string.status_checking));
        button.setText(getString(R.string.status_cancel));
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the same status cascade as the other views, but the message shows
     * status_no_current_info while Virusguard is hidden or disabled and status_no_info otherwise;
     * the button offers cancel and the progress bar is shown.
     */
    private void showConnectedState() {
        ImageView image  = (ImageView)findViewById(R.id.update_status_image);
        TextView text  = (TextView)findViewById(R.id.update_status);
        TextView msg = (TextView)findViewById(R.id.update_message);
        Button button = (Button)findViewById(R.id.update_button);
        ProgressBar progress = (ProgressBar)findViewById(R.id.update_progress);

        if(!PreferenceStore.isVirusguardVisible()){
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(getString(R.string.status_disabled));
            msg.setText(getString(R.string.status_no_current_info));
        }else if (!PreferenceStore.isVirusguardEnabled()) {
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(getString(R.string.status_not_configured));
            msg.setText(getString(R.string.status_no_current_info));
        } else if (PreferenceStore.getAutoUpdatePeriod() == 0) {
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(getString(R.string.status_manual));
            msg.setText(getString(R.string.status_no_info));
        } else if (DeviceReport.isSyncDue(this)) {
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(
                    getString(R.string.status_update_overdue));
            msg.setText(getString(R.string.status_no_info));
        } else {
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(
                getString(R.string.status_update_ok));
            msg.setText(getString(R.string.status_no_info));
        }
        button.setText(getString(R.string.status_cancel));
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the idle update view, with the button labelled for starting an update and the progress
     * bar gone.
     */
    private void showLastCheckState() {
        ImageView image  = (ImageView)findViewById(R.id.update_status_image);
        TextView text  = (TextView)findViewById(R.id.update_status);
        TextView msg = (TextView)findViewById(R.id.update_message);
        Button button = (Button)findViewById(R.id.update_button);
        ProgressBar progress = (ProgressBar)findViewById(R.id.update_progress);

        if(!PreferenceStore.isVirusguardVisible()){
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(getString(R.string.status_disabled));
        }else if (!PreferenceStore.isVirusguardEnabled()) {
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(getString(R.string.status_not_configured));
        } else if (PreferenceStore.getAutoUpdatePeriod() == 0) {
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(getString(R.string.status_manual));
        } else if (DeviceReport.isSyncDue(this)) {
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(
                    getString(R.string.status_update_overdue));
        } else {
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(
                getString(R.string.status_update_ok));
        }

        Calendar updateDate = PreferenceStore.getLastUpdateDate();
        // The last-success time is shown only when Virusguard is both visible and enabled;
        // otherwise the message reads unavailable whatever the stored date is.
        if (PreferenceStore.isVirusguardVisible() && PreferenceStore.isVirusguardEnabled()) {
            if (updateDate != null &&
                    DeviceReport.millisSince(updateDate) >= 0) {
                msg.setText(getString(R.string.status_last_success,
                                      DeviceReport.formatTimeAgo(updateDate, this)));
            } else {
                msg.setText(getString(R.string.status_never_updated));
            }
        } else {
            msg.setText(getString(R.string.status_unavailable));
        }
        button.setText(getString(R.string.update_title));
        progress.setVisibility(View.GONE);
    }

    /**
     * Redraws only the install row, in the same way as the install half of refreshUi.
     */
    private void refreshInstallSection() {
        Button button;
        View row;
        row = findViewById(R.id.install_row);
        if (PreferenceStore.isInAppUpdating()) {
            row.setVisibility(View.VISIBLE);

            button = (Button)findViewById(R.id.install_button);
            button.setTag(TAG_INSTALL);
            button.setClickable(true);
            button.setOnClickListener(this);


            if (AppUpdateManager.isChecking() ||
                    AppUpdateManager.isDownloading()) {
                showInstallStatus();
            } else {

                ImageView image = (ImageView)findViewById(R.id.install_status_image);
                TextView text = (TextView)findViewById(R.id.install_status);
                TextView msg = (TextView)findViewById(R.id.install_message);
                Button instButton = (Button)findViewById(R.id.install_button);
                ProgressBar progress = (ProgressBar)findViewById(R.id.install_progress);

                Calendar updateDate = PreferenceStore.getAppUpdateDate();
                String dateStr = new String();
                if (updateDate != null &&
                        DeviceReport.millisSince(updateDate) >= 0) {
                    dateStr = getString(R.string.status_last_check,
                                       DeviceReport.formatTimeAgo(updateDate, this));
                } else {
                    dateStr = getString(R.string.status_never);
                }

                switch (DeviceReport.getUpdateStatus(this)) {
                case UP_TO_DATE:
                    image.setImageResource(R.drawable.ic_menu_checkmark);
                    text.setText(getString(R.string.app_status_up_to_date));
                    msg.setText(dateStr);
                    instButton.setText(R.string.status_check);
                    break;

                case OUT_OF_DATE:
                    image.setImageResource(R.drawable.ic_menu_warning);
                    text.setText(getString(R.string.app_status_out_of_date));
                    msg.setText(dateStr);
                    instButton.setText(R.string.update_title);
                    break;

                case OVERDUE:
                    image.setImageResource(R.drawable.ic_menu_warning);
                    text.setText(getString(R.string.app_status_overdue));
                    msg.setText(dateStr);
                    instButton.setText(R.string.status_check);
                    break;

                default:
                    image.setImageResource(R.drawable.ic_menu_warning);
                    text.setText(getString(R.string.app_status_overdue));
                    msg.setText(dateStr);
                    instButton.setText(R.string.status_check);
                }
                progress.setVisibility(View.GONE);
            }
        } else {
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the running install view; status images follow getUpdateStatus, and OVERDUE falls to
     * the default warning text.
     */
    private void showInstallStatus() {
        ImageView image = (ImageView)findViewById(R.id.install_status_image);
        TextView text = (TextView)findViewById(R.id.install_status);
        TextView msg = (TextView)findViewById(R.id.install_message);
        Button button = (Button)findViewById(R.id.install_button);
        ProgressBar progress = (ProgressBar)findViewById(R.id.install_progress);

        switch (DeviceReport.getUpdateStatus(this)) {
        case UP_TO_DATE:
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(getString(R.string.app_status_up_to_date));
            break;
        case OUT_OF_DATE:
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(getString(R.string.app_status_out_of_date));
            break;
        default:
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(getString(R.string.app_status_overdue));
        }
        // A running check takes precedence over a download when the message is chosen.
        if (AppUpdateManager.isChecking()) {
            msg.setText(R.string.app_status_checking);
        } else {
            msg.setText(R.string.status_downloading);
        }
        button.setText(R.string.status_cancel);
        progress.setVisibility(View.VISIBLE);
    }


    /**
     * Draws the idle install view with the last-check date, in the same way as the idle branch of
     * refreshInstallSection.
     */
    private void showFullUpdateStatus() {
        ImageView image = (ImageView)findViewById(R.id.install_status_image);
        TextView text = (TextView)findViewById(R.id.install_status);
        TextView msg = (TextView)findViewById(R.id.install_message);
        Button button = (Button)findViewById(R.id.install_button);
        ProgressBar progress = (ProgressBar)findViewById(R.id.install_progress);

        Calendar updateDate = PreferenceStore.getAppUpdateDate();
        String dateStr = new String();
        if (updateDate != null &&
                DeviceReport.millisSince(updateDate) >= 0) {
            dateStr = getString(R.string.status_last_check,
                               DeviceReport.formatTimeAgo(updateDate, this));
        } else {
            dateStr = getString(R.string.status_never);
        }

        switch (DeviceReport.getUpdateStatus(this)) {
        case UP_TO_DATE:
            image.setImageResource(R.drawable.ic_menu_checkmark);
            text.setText(getString(R.string.app_status_up_to_date));
            msg.setText(dateStr);
            button.setText(R.string.status_check);
            break;

        case OUT_OF_DATE:
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(getString(R.string.app_status_out_of_date));
            msg.setText(dateStr);
            button.setText(R.string.update_title);
            break;

        case OVERDUE:
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(getString(R.string.app_status_overdue));
            msg.setText(dateStr);
            button.setText(R.string.status_check);
            break;

        default:
            image.setImageResource(R.drawable.ic_menu_warning);
            text.setText(getString(R.string.app_status_overdue));
            msg.setText(dateStr);
            button.setText(R.string.status_check);
        }
        progress.setVisibility(View.GONE);
    }

    /**
     * updateAvailable is set and the running view drawn only after startProfileUpdate returns; on
     * a RemoteException both stay as they were and the error goes to handleRemoteException.
     */
    private void startCheck() {
        try {
                remoteService.startProfileUpdate(null);
            updateAvailable = true;
            showConnectedState();
        } catch (RemoteException e) {
            handleRemoteException(e,  this);
        }
    }

    /**
     * With an update under way, asks the service to stop it and shows progress; otherwise shows
     * the idle view.
     */
    private void refreshRemoteStatus() {
        try {
            // The lock is held across stopProfileUpdate, so other readers of updateAvailable wait
            // until the remote call returns.
            synchronized (stateLock) {
                if (updateAvailable) {
                    remoteService.stopProfileUpdate();
                    showProgressState();
                } else {
                    showLastCheckState();
                }
            }
        } catch (RemoteException e) {
            handleRemoteException(e,  this);
        }
    }


    /**
     * Starts the app download on the service, then draws the running install view; reached from
     * onClick when an app update URL is stored.
     */
    final void requestInstallStatus()
    {
        try {
            remoteService.startUpdateDownload();
            showInstallStatus();
        } catch (RemoteException e) {
            handleRemoteException(e,  this);
        }
    }

    /**
     * updateRequested is set only once startUpdateCheck returns without a RemoteException.
     */
    private void requestUpdateCheck() {
        try {
            remoteService.startUpdateCheck();
            updateRequested = true;
            showInstallStatus();
        } catch (RemoteException e) {
            handleRemoteException(e,  this);
        }
    }

    /**
     * Cancels whichever install operation is running, preferring the check; if neither is running,
     * nothing is sent.
     */
    private void requestInstall() {
        try {
            if (AppUpdateManager.isChecking()) {
                remoteService.cancelUpdateCheck();
            } else if (AppUpdateManager.isDownloading()) {
                remoteService.cancelUpdateDownload();
            }
        } catch (RemoteException e) {
            handleRemoteException(e,  this);
        }
    }

    @Override
    protected final void onServiceConnected()
    {
        // Registers the status callback before replaying pending work, so the results of replayed
        // requests can reach serviceCallback.
        super.onServiceConnected();
        serviceConnected = true;
        if (!listenerRegistered) {
            try {
                remoteService.registerStatusCallback(serviceCallback);
            } catch(RemoteException e) {
                handleRemoteException(e,  this);
            }
            // Set after the try block, so it is true even when registration raised and was
            // handled.
            listenerRegistered = true;
        }
        // Pending requests are replayed in a fixed order: update check, then install download,
        // then profile update start.
        if (pendingUpdateCheck) {
            requestUpdateCheck();
            pendingUpdateCheck = false;
        }
        if (pendingInstallCheck) {
            requestInstallStatus();
            pendingInstallCheck = false;
        }
        if (pendingStartCheck) {
            startCheck();
            pendingStartCheck = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons with tags set in the refresh methods use this listener; a view with
        // no Integer tag would fail at this cast.
        int tag = (Integer)v.getTag();

        switch (tag) {
        case TAG_UPDATE:
            synchronized (stateLock) {
                // With an update under way, a click goes to refreshRemoteStatus, which stops it;
                // otherwise a click starts one now or marks it pending until the service connects.
                if (updateAvailable) {
                    refreshRemoteStatus();
                } else {
                    if (serviceConnected) {
                        startCheck();
                    } else {
                        pendingStartCheck = true;
                    }
                }
            }
            break;

        case TAG_INSTALL:
            // While an install check or download runs, the install button acts as cancel.
            if (AppUpdateManager.isChecking() ||
                    AppUpdateManager.isDownloading()) {
                requestInstall();
            } else {
                // With a stored app update URL the click starts the download; without one it first
                // runs an update check.
                if (PreferenceStore.hasAppUpdateUrl()) {
                    if (serviceConnected) {
                        requestInstallStatus();
                    } else {
                        pendingInstallCheck = true;
                    }
                } else {
                    if (serviceConnected) {
                        requestUpdateCheck();
                    } else {
                        pendingUpdateCheck = true;
                    }
                }
            }
            break;
        default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update);

        // Both actions are delivered to the same updateReceiver.
        IntentFilter updateIntentFilter = new IntentFilter("net.jalnero.junos.pulse.android.ui.APP_UPDATE_CHECK");
        IntentFilter installIntentFilter = new IntentFilter("net.jalnero.junos.pulse.android.ui.APP_INSTALL_GET");

        registerReceiver(updateReceiver, updateIntentFilter);
        registerReceiver(updateReceiver, installIntentFilter);
        receiverRegistered = true;

        // Seeds the update state from ScanStarter so that an update already running shows as in
        // progress on first draw.
        updateAvailable = ScanStarter.isRunning();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(updateReceiver);
        }
        // The callback is unregistered only while the service is still connected.
        if (listenerRegistered) {
            if (serviceConnected) {
                try {
                    remoteService.unregisterStatusCallback(serviceCallback);
                } catch(RemoteException e) {
                    handleRemoteException(e,  this);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume so that changes made while the activity was paused are shown.
        refreshUi();
    }
}
