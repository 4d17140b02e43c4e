/*
 * Builds or extends a postal address from one vCard ADR line whose value is split on ';' into PO
 * box, extended part, street, city, region, postal code and country. For version 3 input, when the
 * card's last address already has a non-empty field, the parts continue from that field instead of
 * starting a new address. Otherwise a fresh address takes its type and preference from the line's
 * parameters and is added at the end.
 */
package net.jalnero.junos.pulse.android.vcard;

import android.text.TextUtils;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

final class PostalAddressHandler implements PropertyHandler 
{
	private VCardAPISdk5 api;
	
	PostalAddressHandler(VCardAPISdk5 api) {
		this.api = api;
	}
	
	@Override
	public final void handle(net.jalnero.junos.pulse.android.br.model.VCard vcard, String line, Vector lineGroups, String firstLine, boolean isV3) {
		// fill address pieces if a address already exists...
		List lst;
		// Index of the last non-empty field of the reused address, by part position (0 PO box, 2
		// street up to 6 country). It stays -1 when there is nothing to continue, including when
		// that address has every field empty.
		int lvl = -1;
		net.jalnero.junos.pulse.android.br.model.PostalAddress addr = null;
		if (isV3) {
			if ((lst = vcard.getPostalAddresses()) != null && lst.size() > 0) {
				addr = (net.jalnero.junos.pulse.android.br.model.PostalAddress) lst.get(lst.size() - 1);
	   			if (addr != null) {
	   				// search for non-empty field
	   				if (!TextUtils.isEmpty(addr.getCountry()))
	   					lvl = 6;
	   				else if (!TextUtils.isEmpty(addr.getPostalCode()))
	   					lvl = 5;
	   				else if (!TextUtils.isEmpty(addr.getRegion()))
	   					lvl = 4;
	   				else if (!TextUtils.isEmpty(addr.getCity()))
	   					lvl = 3;
	   				else if (!TextUtils.isEmpty(addr.getStreet()))
	   					lvl = 2;
	   				else if (!TextUtils.isEmpty(addr.getPoBox()))
	   					lvl = 0;
	   			}
			}
		}
		if (lvl == -1) {
			addr = new net.jalnero.junos.pulse.android.br.model.PostalAddress();
			// determine Address Type - could be multiple
			boolean isPref = false;
			// Type 3 is the default; the last WORK (2) or HOME (1) wins.
			int type = 3;
			Enumeration e = lineGroups.elements();
			while (e.hasMoreElements()) {
	   			String piece = (String) e.nextElement();
	   			if (piece.equalsIgnoreCase("WORK"))
	   				type = 2;
	   			else if (piece.equalsIgnoreCase("HOME"))
	   				type = 1;
	   			else if (piece.equalsIgnoreCase("PREF"))
	   				isPref = true;
	   		}
			addr.setPreferred(isPref);
			addr.setType(type);
		}
		// build address pieces!
		firstLine = net.jalnero.junos.pulse.android.core.QuotedPrintable.unescapeXml(firstLine);
   		String[] aParts = firstLine.split(";");
   		// with appropriate decoding!
   		if (aParts.length > 0) {
   			int end = Math.min(7, aParts.length);
   			int start = 0;
   			if (lvl != -1)
   				start = lvl;
   			// The window starts at lvl, so the first part rewrites that field. E.g. lvl 3 and
   			// value "X;IL;62701" gives i from 3 to 5: city X, region IL, postal code 62701.
   			end = end + start;
   			for (int i = start; i < end; i++) {
   				// find name piece
   				String piece = aParts[i - start];
   				// Empty parts leave a field unchanged, and position 1 has no case, so the
   				// extended-address part is never stored.
   				if (piece.length() > 0)
   				switch (i) {
   				case 0:
   					addr.setPoBox(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
   					break;
   				case 2:
   					addr.setStreet(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
   					break;
   				case 3:
   					addr.setCity(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
   					break;
   				case 4:
   					addr.setRegion(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
   					break;
   				case 5:
   					addr.setPostalCode(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
   					break;
   				case 6:
   					addr.setCountry(net.jalnero.junos.pulse.android.core.QuotedPrintable.decode(piece));
   					break;
   				}
   			}
   		}
		// create the postal address object
		if (lvl == -1)
			vcard.addPostalAddress(addr);
}
}
