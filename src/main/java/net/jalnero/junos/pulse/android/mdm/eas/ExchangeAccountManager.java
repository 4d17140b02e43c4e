/*
 * Wraps the enterprise device manager's Exchange account policy to add, find and delete accounts
 * described by an EasProfile. The admin check runs once in the constructor and is cached, so an
 * instance built before activation keeps reporting false. Accounts are looked up by domain, host
 * and the email's local part as user name. This lets findAccountId and removeAccount locate the
 * account that addAccount made from the same profile.
 */
package net.jalnero.junos.pulse.android.mdm.eas;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.content.Context;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

public final class ExchangeAccountManager
{
	private EnterpriseDeviceManager deviceManager;
	private ExchangeAccountPolicy exchangePolicy;
	private boolean adminActive;
	
	public ExchangeAccountManager(Context context)
	{
		deviceManager = new EnterpriseDeviceManager(context);
		exchangePolicy = deviceManager.getExchangeAccountPolicy();
		
		boolean retVal = false;
		try
		{
			// Any exception from the check counts as inactive.
			retVal = deviceManager.isAdminActive(PreferenceStore.getAdminComponent());
		}
		catch(Exception ex)
		{
			retVal = false;
		}
		adminActive = retVal;
	}
	
	public final boolean isAdminActive()
	{
		return adminActive;
	}
	
	public final boolean addAccount(EasProfile profile)
	{
		
		String email = profile.getEmail();
		String userName = email.indexOf("@") < 0 ? email : email.substring(0, email.indexOf("@"));

		long id = 0;
		
		try {
			id = exchangePolicy.addNewAccount(
					userName,
					email,
					userName,
					profile.getDomain(),
					profile.getSyncPeriodLevel(),
					5,
					false,
					userName,
					"12.0",
					"",
					true,
					false,
					profile.getHost(),
					profile.isUseSsl(),
					profile.isUseSsl(),
					true,
					profile.getPassword(),
					null);
			// Sent only when addNewAccount returns without throwing.
			exchangePolicy.sendAccountsChangedBroadcast();
			FileLogger.infoLog("adding account result: " + id);
		} catch (Exception e) {
			FileLogger.errorLog(e.getMessage());
		}
				
		// A thrown exception leaves id at 0, so it also reports false.
		return (id>0) ? true: false;
	}
	
	public final boolean removeAccount(EasProfile profile)
	{
		boolean bSuccess = false;
		
		long accountId = findAccountId(profile);
		// Non-positive ids count as not found, so nothing is deleted or broadcast.
		if (accountId > 0) { 
			bSuccess = exchangePolicy.deleteAccount(accountId);
			exchangePolicy.sendAccountsChangedBroadcast();
		}
		
		return bSuccess;
	}
	
	public final long findAccountId(EasProfile profile)
	{
		long accountId = -1L;
		
		String email = profile.getEmail();
		String username = email.indexOf("@") < 0 ? email : email.substring(0, email.indexOf("@"));
		// EasManager reads a negative result as no account on the device.
		accountId = exchangePolicy.getAccountId(profile.getDomain(), username, profile.getHost());
		
		return accountId;
	}
}
