/*
 * Handles the vCard properties that have no dedicated handler: display name, note, birthday,
 * structured name, URL, and any property named in the supplied known list, which becomes an
 * instant-message entry. Values are quoted-printable decoded before storing, except the birthday,
 * which is kept raw. For version 3 input, URL and known-property lines update the card's last
 * website or instant message rather than adding one. The structured name continues from the last
 * name field already set on the card.
 */
package net.jalnero.junos.pulse.android.vcard;

import java.util.List;
import java.util.Vector;

import net.jalnero.junos.pulse.android.br.model.InstantMessage;
import net.jalnero.junos.pulse.android.br.model.Website;

final class GeneralPropertyHandler implements PropertyHandler 
{
	private VCardAPISdk5 api;
	private List knownProperties;
	
	GeneralPropertyHandler(VCardAPISdk5 api, List knownProperties) {
		this.api = api;
		this.knownProperties = knownProperties;
	}
	
	@Override
	public final void handle(net.jalnero.junos.pulse.android.br.model.VCard vcard, String line, Vector lineGroups, String firstLine, boolean isV3) {
		if (line.equals("FN")) {
			vcard.setDisplayName(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
		} else if (line.equals("NOTE")) {
	   		// Encoded CR LF pairs become newlines before decoding; the form with a trailing '=' is
	   		// replaced first so that its '=' is consumed too and not left for the decoder.
	   		firstLine = firstLine.replace("=0D=0A=", "\n").replace("=0D=0A", "\n");
	   		vcard.setNote(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
	   	} else if (line.equals("BDAY")) {
	   		vcard.setBirthday(firstLine);
	   	} else if (line.equals("N")) {
	   		firstLine = net.jalnero.junos.pulse.android.core.QuotedPrintable.unescapeXml(firstLine);
	   		String[] nParts = firstLine.split(";");
	   		// with appropriate decoding!
	   		int upperBounds = Math.min(7, nParts.length);
	   		// normK below is the index of the last name field already set (family 0 up to suffix
	   		// 4), or -1 when none is.
	   		int lowerBounds = 0;
	   		int normK = -1;
	   		// search for insertion point
	   		if (vcard.getSuffix() != null)
	   			normK = 4;
	   		else if (vcard.getPrefix() != null)
	   			normK = 3;
	   		else if (vcard.getMiddleName() != null)
	   			normK = 2;
	   		else if (vcard.getGivenName() != null)
	   			normK = 1;
	   		else if (vcard.getFamilyName() != null)
	   			normK = 0;	   		
	   		// this means that there is a real place to begin insertion
	   		if (normK != -1) {
	   			// Shifts the window so the incoming parts are written starting at that last set
	   			// field. E.g. given name set (normK 1) and value "Smith;Ann": the loop runs for i
	   			// 1 and 2, so given name becomes Smith and middle name becomes Ann.
	   			upperBounds = upperBounds + normK;
	   			lowerBounds = normK;
	   		} else {
	   			normK = 0;
	   		}
	   		for (int i = lowerBounds; i < upperBounds; i++) {
	   			// find name piece
	   			String piece = nParts[i - normK];
	   			switch (i) {
	   			case 0:
	   				vcard.setFamilyName(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
	   				break;
	   			case 1:
	   				vcard.setGivenName(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
	   				break;
	   			case 2:
	   				vcard.setMiddleName(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
	   				break;
	   			case 3:
	   				vcard.setPrefix(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
	   				break;
	   			case 4:
	   				vcard.setSuffix(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
	   				break;
	   			}
	   		}
	   		
	   	} else if (line.equals("URL")) {
	   		// get Website array
	   		List lst;
			Website site = null;
			if (isV3 && (lst = vcard.getWebsites()) != null && lst.size() > 0)
				site = (Website) lst.get(lst.size() - 1);
			// only create if necessary
			if (site == null)
				site = new Website();
			// fill in the gaps
			site.markChanged();
			// Every URL line, new or reused, gets this same fixed label and is marked changed.
			site.setLabel("Restored Website");
			site.setUrl(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
			// A reused site is already on the card; only a new one is added.
			if (!vcard.getWebsites().contains(site))
				vcard.addWebsite(site);	
	   	} else if (knownProperties.contains(line)) {
			// Known properties become instant messages of type 0, not preferred, with the property
			// name in the fourth argument, where InstantMessageHandler passes the PROTO value. A
			// reused version 3 message only has its address replaced.
			List lst;
			InstantMessage message = null;
			if (isV3 && (lst = vcard.getInstantMessages()) != null && lst.size() > 0)
				message = (InstantMessage) lst.get(lst.size() - 1);
			// create an Instant Message
			if (message == null)
				vcard.addInstantMessage(
						new InstantMessage(0,
						false, net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine), line, null)
				);
			else {
				message.setAddress(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
			}
	   	}
	}
}
