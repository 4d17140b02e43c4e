/*
 * HtmlParser implemented on one shared HtmlCleaner that drops comments while cleaning. Callers
 * call clean to turn raw HTML into a TagNode tree, then evaluateXPath on it. They then check
 * hasResults before getAttribute, which reads the first result, or read a node directly with
 * getNodeAttribute. Every attribute value read is written to the info log.
 */
package net.jalnero.junos.pulse.android.html;

import java.io.IOException;

import net.jalnero.junos.pulse.android.core.FileLogger;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public final class HtmlCleanerParser implements HtmlParser {

    private HtmlCleaner cleaner = new HtmlCleaner();
    private CleanerProperties properties = cleaner.getProperties();

    public HtmlCleanerParser() {
        properties.setOmitComments(true);
    }

    private static boolean isPresent(TagNode node) { return node != null; }

    @Override
    public final String getAttribute(Object[] results, String id) {
      // Assumes at least one result. An empty array throws ArrayIndexOutOfBoundsException, which
      // is why hasResults is called first.
      final TagNode data = (TagNode) results[0];
      boolean b;
      String value = null;

      b = isPresent(data);

      if (b) {
          value = data.getAttributeByName(id);
          getClass().getName();
          FileLogger.infoLog(value);
      }

      return value;
    }

    @Override
    public final synchronized TagNode clean(String received) throws IOException {
      return cleaner.clean(received);
    }

    @Override
    public final boolean hasResults(Object[] results) { return results.length > 0; }

    @Override
    public final Object[] evaluateXPath(TagNode node, String xPathExp) throws XPatherException {
      Object[] results = new Object[0];

      // A null node or an empty expression gives an empty array rather than an exception, so
      // hasResults then reports false.
      if (node != null && xPathExp.length() > 0)
        results = node.evaluateXPath(xPathExp);

      return results;
    }

    @Override
    public final String getNodeAttribute(TagNode node, String attribute) {
      boolean b;
      String value = null;

      b = isPresent(node);

      if (b) {
        value = node.getAttributeByName(attribute);
        getClass().getName();
        FileLogger.infoLog(value);
      }

      return value;
    }
}
