package android.app.enterprise;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the vendor enterprise Exchange ActiveSync account policy (android.app.enterprise):
 * keeps the accounts it is given in memory for the process. An account is known by domain, user
 * and server; adding one that is already there updates it and keeps its id. Ids start at 1; -1
 * means failure or no such account.
 */
public class ExchangeAccountPolicy {

	private static final List<Account> accounts = new ArrayList<Account>();
	private static long nextId = 1;

	private static final class Account {
		long id;
		String displayName;
		String emailAddress;
		String easUser;
		String easDomain;
		int syncLookback;
		int syncInterval;
		boolean isDefault;
		String senderName;
		String protocolVersion;
		String signature;
		boolean vibrateAlways;
		boolean vibrateWhenSilent;
		String serverAddress;
		boolean useSSL;
		boolean useTLS;
		boolean acceptAllCertificates;
		String serverPassword;
		String serverPathPrefix;
	}

	ExchangeAccountPolicy() {
	}

	public long addNewAccount(String displayName, String emailAddress, String easUser, String easDomain,
			int syncLookback, int syncInterval, boolean isDefault, String senderName,
			String protocolVersion, String signature, boolean vibrateAlways, boolean vibrateWhenSilent,
			String serverAddress, boolean useSSL, boolean useTLS, boolean acceptAllCertificates,
			String serverPassword, String serverPathPrefix) {
		if (isEmpty(emailAddress) || isEmpty(easUser) || isEmpty(serverAddress)) {
			return -1;
		}
		synchronized (ExchangeAccountPolicy.class) {
			Account account = find(easDomain, easUser, serverAddress);
			if (account == null) {
				account = new Account();
				account.id = nextId++;
				accounts.add(account);
			}
			account.displayName = displayName;
			account.emailAddress = emailAddress;
			account.easUser = easUser;
			account.easDomain = easDomain;
			account.syncLookback = syncLookback;
			account.syncInterval = syncInterval;
			account.isDefault = isDefault;
			account.senderName = senderName;
			account.protocolVersion = protocolVersion;
			account.signature = signature;
			account.vibrateAlways = vibrateAlways;
			account.vibrateWhenSilent = vibrateWhenSilent;
			account.serverAddress = serverAddress;
			account.useSSL = useSSL;
			account.useTLS = useTLS;
			account.acceptAllCertificates = acceptAllCertificates;
			account.serverPassword = serverPassword;
			account.serverPathPrefix = serverPathPrefix;
			return account.id;
		}
	}

	public long getAccountId(String easDomain, String easUser, String serverAddress) {
		synchronized (ExchangeAccountPolicy.class) {
			Account account = find(easDomain, easUser, serverAddress);
			return (account == null) ? -1 : account.id;
		}
	}

	public boolean deleteAccount(long accountId) {
		synchronized (ExchangeAccountPolicy.class) {
			Iterator<Account> it = accounts.iterator();
			while (it.hasNext()) {
				if (it.next().id == accountId) {
					it.remove();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Tells the mail app that the accounts changed. The accounts live only in this record and no
	 * mail app reads them here, so there is nobody to tell.
	 */
	public void sendAccountsChangedBroadcast() {
	}

	private static Account find(String easDomain, String easUser, String serverAddress) {
		for (Account account : accounts) {
			if (same(account.easDomain, easDomain) && same(account.easUser, easUser)
					&& account.serverAddress.equalsIgnoreCase(serverAddress == null ? "" : serverAddress)) {
				return account;
			}
		}
		return null;
	}

	private static boolean same(String a, String b) {
		return (a == null || a.isEmpty()) ? (b == null || b.isEmpty()) : a.equals(b);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
