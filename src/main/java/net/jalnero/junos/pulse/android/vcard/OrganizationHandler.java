/*
 * Applies TITLE and ORG vCard lines to the card's organizations, so that a title and a company
 * arriving on separate lines can end up on the same entry. Each line first fills the earliest
 * organization that lacks that field. For version 3 input the card's last organization is also
 * set. A new type 1 organization is created only when neither of these happened.
 */
package net.jalnero.junos.pulse.android.vcard;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.jalnero.junos.pulse.android.br.model.Organization;

final class OrganizationHandler implements PropertyHandler 
{
	private VCardAPISdk5 api;
	
	OrganizationHandler(VCardAPISdk5 api) {
		this.api = api;
	}
	
	@Override
	public final void handle(net.jalnero.junos.pulse.android.br.model.VCard vcard, String line, Vector lineGroups, String firstLine, boolean isV3) {
		List lst;
		Organization org = null;
		if (isV3 && (lst = vcard.getOrganizations()) != null && lst.size() > 0)
			org = (Organization) lst.get(lst.size() - 1);
		if (line.equals("TITLE")) {
	   		// Set when an existing organization took the title; it suppresses creating another
	   		// organization below.
	   		boolean incomplete = false;
	   		for (Iterator j = vcard.getOrganizations().iterator(); j.hasNext();){
	   			Organization organ = (Organization) j.next();
	   			if (organ.getTitle() == null) {
	   				organ.setTitle(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
	   				incomplete = true;
	   				break;
	   			}
	   		}
	   		if (org != null)
	   		{
	   			// go ahead and fill!
	   			org.setTitle(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
	   		}
	   		else if (!incomplete)
	   			vcard.addOrganization(
					    new Organization(1, null,
					    net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine), null)
	   			);
		} else if (line.equals("ORG")) {
	   		// Only the new-organization path uses this split. The fill paths store the whole
	   		// decoded value, so "Acme;Sales" gives company Acme for a new entry but "Acme;Sales"
	   		// when filling an existing one.
	   		String[] oParts = net.jalnero.junos.pulse.android.core.QuotedPrintable.unescapeXml(firstLine).split(";");
	   		boolean incomplete = false;
	   		for (Iterator j = vcard.getOrganizations().iterator(); j.hasNext();){
	   			Organization organ = (Organization) j.next();
	   			if (organ.getCompany() == null) {
	   				organ.setCompany(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
	   				incomplete = true;
	   				break;
	   			}
	   		}
	   		// the first part is the organization name
	   		if (org != null)
	   		{
	   			// go ahead and fill!
	   			org.setCompany(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
	   		}
	   		else if (!incomplete)
	   			vcard.addOrganization(
				    new Organization(
				    		1, null, null, net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(oParts[0]))			
						);
		}
}
}
