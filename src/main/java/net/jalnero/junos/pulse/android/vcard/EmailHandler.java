/*
 * Turns one vCard EMAIL line into an email entry on the card. For version 3 input where the card
 * already has emails, it rewrites the last one in place; otherwise it adds a new entry. Type and
 * preference come from the line's parameter list.
 */
package net.jalnero.junos.pulse.android.vcard;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import net.jalnero.junos.pulse.android.br.model.Email;

final class EmailHandler implements PropertyHandler 
{
	private VCardAPISdk5 api;
	
	EmailHandler(VCardAPISdk5 api) {
		this.api = api;
	}
	
	@Override
	public final void handle(net.jalnero.junos.pulse.android.br.model.VCard vcard, String line, Vector lineGroups, String firstLine, boolean isV3) {
		List lst;
		Email email = null;
		if (isV3 && (lst = vcard.getEmails()) != null && lst.size() > 0)
			email = (Email) lst.get(lst.size() - 1);
		// Type 3 is the default when neither WORK (2) nor HOME (1) appears; the last of these
		// wins, e.g. WORK then HOME gives 1.
		int emailType = 3;
		boolean isPref = false;
		Enumeration e = lineGroups.elements();
		while (e.hasMoreElements()) {
			String param = (String) e.nextElement();
			if (param.equalsIgnoreCase("PREF"))
				isPref = true;
			else if (param.equalsIgnoreCase("WORK"))
				emailType = 2;
			else if (param.equalsIgnoreCase("HOME"))
				emailType = 1;
		}
		if (email == null)
			// create the email address
			vcard.addEmail(
					new Email(emailType, isPref, net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine), null)
			);
		else {
			email.setType(emailType);
			email.setPreferred(isPref);
			email.setAddress(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
		}
}
}
