/*
 * Submit listener for the registration screen. It checks the form, fills in device-based
 * credentials when all three credential fields are blank, and checks the phone number. It then
 * stores the entered values on the remote service and starts either phone validation or auto
 * validation. The result comes back through a SecurityRegisterCallback built with this listener,
 * and the static registrationPending flag on the activity carries over between submits. A
 * RemoteException from any service call is saved as a registration failure status.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.regex.Pattern;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class SecurityRegisterSubmitListener implements View.OnClickListener {

	final SecurityRegisterActivity activity;

	SecurityRegisterSubmitListener(SecurityRegisterActivity activity) {
		this.activity = activity;
	}

	/**
	 * With featureFlagC off, the username, secret, email and confirm-email fields must all be
	 * non-empty, with username and secret trimmed first. With it on, only the trimmed username
	 * counts, so the other fields may be blank.
	 */
	private boolean hasMissingFields() {

		if (!JunosApplication.featureFlagC)
			return TextUtils.isEmpty(activity.usernameField.getText().toString().trim()) || TextUtils.isEmpty(activity.secretField.getText().toString().trim())
				|| TextUtils.isEmpty(activity.emailField.getText().toString()) || TextUtils.isEmpty(activity.confirmEmailField.getText().toString());
		else
			return TextUtils.isEmpty(activity.usernameField.getText().toString().trim());

	}

	private static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
	}

	public final void onClick(View v) {
		// Errors from the previous submit are cleared first, so only this attempt's problems show.
		activity.secretField.setError(null);
		activity.emailField.setError(null);
		activity.confirmEmailField.setError(null);

		boolean phoneNumberValidationActive = PreferenceStore.isPhoneNumberValidationActive();

		if (hasMissingFields()) {
			// With the flag on, only the username can be missing, so the error sits on that field
			// instead of appearing as a toast.
			if (!JunosApplication.featureFlagC)
				Toast.makeText(activity, activity.getString(R.string.error_mandatory_all), 1).show();
			else
				activity.usernameField.setError(activity.getString(R.string.error_pin_missing));
		} else {
			String password = activity.secretField.getText().toString().trim();
			String email = activity.emailField.getText().toString();
			String confirmEmail = activity.confirmEmailField.getText().toString();

			boolean formError = false;
			// The three credential fields fall into three cases: all filled, all empty, or a mix.
			if (password.length() > 0 && email.length() > 0 && confirmEmail.length() > 0) {
				// The secret field is checked against the email pattern. A bad value marks the
				// form but lets the remaining checks run.
				if (!isValidEmail(password)) {
					activity.secretField.setError(activity.getString(R.string.field_invalid_email));
					formError = true;
				} else {
					activity.secretField.setError(null);
				}

				// In the all-filled case a confirm mismatch returns at once, so nothing reaches
				// the service.
				if (confirmEmail.equals(email)) {
					activity.confirmEmailField.setError(null);
				} else {
					activity.confirmEmailField.setError(activity.getString(R.string.error_email_mismatch));
					return;
				}
			} else if (password.length() <= 0 && email.length() <= 0 && confirmEmail.length() <= 0) {
				String deviceId = DeviceReport.getImei(activity.getApplicationContext());
				if (deviceId == null)
					deviceId = DeviceReport.getDeviceId(activity.getApplicationContext());
				email = deviceId;

				// If no id can be obtained, the submit stops with a toast.
				if (deviceId != null)
					password = deviceId + "@a.a";
				else {
					Toast.makeText(activity, activity.getString(R.string.cannot_obtain_deviceid), Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				// With a mix of filled and empty fields, each field gets its own error and
				// formError collects them, so every problem shows at once. Unlike the all-filled
				// case, a mismatch here does not return.
				if (password.length() > 0) {
					if (!isValidEmail(password)) {
						activity.secretField.setError(activity.getString(R.string.field_invalid_email));
						formError = true;
					} else {
						activity.secretField.setError(null);
					}
				} else {
					activity.secretField.setError(activity.getString(R.string.error_secret_missing));
					formError = true;
				}

				if (email.length() <= 0) {
					activity.emailField.setError(activity.getString(R.string.error_secret_missing));
					formError = true;
				} else {
					activity.emailField.setError(null);
				}

				if (confirmEmail.length() <= 0) {
					activity.confirmEmailField.setError(activity.getString(R.string.error_secret_missing));
					formError = true;
				} else {
					if (confirmEmail.equals(email)) {
						activity.confirmEmailField.setError(null);
					} else {
						activity.confirmEmailField.setError(activity.getString(R.string.error_email_mismatch));
						formError = true;
					}
				}
			}

			String phoneNumber;
			int len;

			phoneNumber = activity.phoneField.getText().toString().trim();

			// A number starting with 0 is refused before any other phone check, even when the
			// field is hidden.
			if (phoneNumber.startsWith("0")) {
				Toast.makeText(activity, R.string.invalidCountryCode, 0).show();
				return;
			}

			if ((activity.phoneField.getVisibility() == View.VISIBLE) && (phoneNumber.length() > 0)) {
				// Only digits count, so "+1 (555) 123-4567" has 11 digits and passes, while
				// numbers with 8 or 16 digits fail.
				len = phoneNumber.replaceAll("\\D", "").length();
				if (!(len >= 9 && len <= 15)) {
					Toast.makeText(activity, R.string.invalidPhoneNumber, 0).show();
					return;
				}
			}

			// Without a bound service nothing can be stored, so the submit ends with a toast.
			if (activity.remoteService == null) {
				Toast.makeText(activity, "Null binding", 0).show();
				return;
			}

			try {
				phoneNumber = activity.phoneField.getText().toString().trim();
				// The stored number is read before setMsisdn runs. Reading it afterwards would
				// return the new number, and the comparison below would always match.
				String msisdn = PreferenceStore.getStoredMsisdn();
				if (!TextUtils.isEmpty(phoneNumber)) {
					// The service stores the number before the call returns.
					activity.remoteService.setMsisdn(phoneNumber);
				}

				activity.usernameField.setError(null);

				// A non-empty number that differs from the one the screen holds marks the
				// registration as pending.
				if (!phoneNumber.equals("") && !phoneNumber.equals(activity.phoneNumber)) {
					SecurityRegisterActivity.registrationPending = true;
				}

				// If the phone is already validated, a pending registration for the same stored
				// number is dropped. For a different number, the validated flag is cleared
				// instead.
				if (SecurityRegisterActivity.registrationPending && PreferenceStore.isPhoneValidated()) {
					if (phoneNumber.equals(msisdn))
						SecurityRegisterActivity.registrationPending = false;
					else
						PreferenceStore.setPhoneValidated(false);
				}

				// Only a pending registration sends the code, the secret as user and the email as
				// original password.
				if (SecurityRegisterActivity.registrationPending) {
					activity.remoteService.setCode(activity.usernameField.getText().toString().trim());
					activity.remoteService.setUser(password);
					activity.remoteService.setOrigPassword(email);
				}

				// The callback gets the validation flag read at the start of the click, before any
				// of the changes above.
				SecurityRegisterCallback callback = new SecurityRegisterCallback(this, phoneNumberValidationActive);
				// A form error still lets the service calls above run, but it skips starting
				// validation and showing the progress dialog.
				if (!formError) {
					// Validation starts only when it is active and a registration is pending.
					// Otherwise autoValidate receives the username, secret and email directly.
					if (phoneNumberValidationActive && SecurityRegisterActivity.registrationPending) {
						activity.remoteService.startValidation(callback);
					} else {
						activity.remoteService.autoValidate(callback, activity.usernameField.getText().toString().trim(), password, email);
					}
					activity.showDialog(0);
				}
			} catch (RemoteException e) {
				// The exception's message, with registration_failed as the resource passed in, is
				// saved as the application's status.
				ErrorUtils.saveStatus(ErrorUtils.getErrorMessage(e, R.string.registration_failed, activity), 1, activity, (JunosApplication) activity.getApplicationContext());
			}
		}
	}
}
