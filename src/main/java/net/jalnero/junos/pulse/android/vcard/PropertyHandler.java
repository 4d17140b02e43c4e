package net.jalnero.junos.pulse.android.vcard;

import java.util.Vector;

import net.jalnero.junos.pulse.android.br.model.VCard;

/**
 * Fills a VCard from one property line: its name, its parameters, its value, and whether the card
 * is a vCard 3.0.
 */
interface PropertyHandler {
	void handle(VCard vcard, String line, Vector lineGroups, String firstLine, boolean isV3);
}
