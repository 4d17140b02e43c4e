/*
 * Turns one instant-message vCard line into an entry on the card, reading PREF and the PROTO and
 * LABEL name=value parameters from the line's parameter list. For version 3 input where the card
 * already has messages, the last message is updated in place and marked changed; otherwise a new
 * type 1 message is added.
 */
package net.jalnero.junos.pulse.android.vcard;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import net.jalnero.junos.pulse.android.br.model.InstantMessage;

final class InstantMessageHandler implements PropertyHandler 
{
	private VCardAPISdk5 api;
	
	InstantMessageHandler(VCardAPISdk5 api) {
		this.api = api;
	}
	
	@Override
	public final void handle(net.jalnero.junos.pulse.android.br.model.VCard vcard, String line, Vector lineGroups, String firstLine, boolean isV3) {
		List lst;
		InstantMessage message = null;
		if (isV3 && (lst = vcard.getInstantMessages()) != null && lst.size() > 0)
			message = (InstantMessage) lst.get(lst.size() - 1);
		String proto = null;
		String label = null;
		// parse parameters
		boolean isPref = false;
		Enumeration e = lineGroups.elements();
		while (e.hasMoreElements()) {
			String param = (String) e.nextElement();

			// If we find PREF, capture it. Otherwise, ignore WORK!!!
			if (param.equalsIgnoreCase("PREF")) {
				isPref = true;
			} else if (param.equalsIgnoreCase("WORK")) {
	            // do nothing!!!
			} else {
				// otherwise, try a more thorough search
				String[] boundParamParts = param.split("=");
				// A parameter without '=' is skipped. With more than one '=', only the text
				// between the first and the second is kept, e.g. LABEL=a=b gives a.
				if (boundParamParts.length > 1) {
					if (boundParamParts[0].equalsIgnoreCase("PROTO")) {
						proto = boundParamParts[1];
					} else if (boundParamParts[0].equalsIgnoreCase("LABEL")) {
						label = boundParamParts[1];
					}
				}
			}
		}
		
		if (message == null)
			// create an Instant Message
			vcard.addInstantMessage(
				    new InstantMessage(1,
				    isPref, net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine), proto, label)
			);
		else {
			message.markChanged();
			message.setPreferred(isPref);
			// Label and protocol are overwritten even when this line lacks them, so earlier values
			// become null.
			message.setLabel(label);
			message.setProtocol(proto);
			message.setAddress(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(firstLine));
		}
}
}
