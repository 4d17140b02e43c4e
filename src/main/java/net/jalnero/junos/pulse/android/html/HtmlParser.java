/*
 * Parsing contract: clean raw HTML into a TagNode tree, run XPath on it, check for results and
 * read attributes from nodes or results.
 */
package net.jalnero.junos.pulse.android.html;

import java.io.IOException;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public interface HtmlParser {
    String getAttribute(Object[] nodes, String attribute);

    TagNode clean(String received) throws IOException;

    boolean hasResults(Object[] results);

    Object[] evaluateXPath(TagNode node, String xPathExp) throws XPatherException;

    String getNodeAttribute(TagNode node, String attribute);
}
