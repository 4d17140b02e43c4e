/*
 * Adds a new telephone entry for each vCard TEL line, deriving a numeric type from the line's
 * parameters and normalizing the number. Unlike the other handlers, it never reuses an existing
 * entry, even for version 3 input.
 */
package net.jalnero.junos.pulse.android.vcard;

import java.util.Enumeration;
import java.util.Vector;

import net.jalnero.junos.pulse.android.br.model.Telephone;

final class TelephoneHandler implements PropertyHandler 
{
	private VCardAPISdk5 api;
	
	TelephoneHandler(VCardAPISdk5 api) {
		this.api = api;
	}
	
	@Override
	public final void handle(net.jalnero.junos.pulse.android.br.model.VCard vcard, String line, Vector lineGroups, String firstLine, boolean isV3) {
		// Default 7 is kept when no type parameter appears. WORK and FAX combine into 4 in either
		// order, and HOME does not replace FAX. Otherwise the last recognized type wins, e.g.
		// FAX,HOME stays 5 and HOME,CELL gives 2.
		int telType = 7;
		boolean isPref = false;
		Enumeration e = lineGroups.elements();
		while (e.hasMoreElements()) {
			String param = (String) e.nextElement();
			if (param.equalsIgnoreCase("HOME")) {
				if (telType != 5)
				telType = 1;
			} else if (param.equalsIgnoreCase("WORK")) {
				// combine with FAX
				if (telType == 5)
					telType = 4;
				else
				telType = 3;
			} else if (param.equalsIgnoreCase("CELL")) {
				telType = 2;
			} else if (param.equalsIgnoreCase("FAX")) {
				// combine with WORK
				if (telType == 3)
					telType = 4;
				else
					telType = 5;
			} else if (param.equalsIgnoreCase("PAGER")) {
				telType = 6;
			}
			else if (param.equalsIgnoreCase("CAR"))
				telType = 9;
			else if (param.equalsIgnoreCase("ISDN"))
				telType = 11;
			else if (param.equalsIgnoreCase("PREF"))
				isPref = true;
		}

		// create the telephone!
		vcard.addTelephone(
			    new Telephone(telType, VCardAPISdk5.normalizePhoneNumber(firstLine),
			    null, isPref)
		);
	}
}
