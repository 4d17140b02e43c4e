package net.jalnero.junos.pulse.android.urlfilter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.http.ConfigXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
 * UrlFilterManager
 * Reads the urlFiltering element of the device profile, stores the URL filter settings and
 * starts URLFilterService. The element names are those of the settings keys:
 * adminBlackListURL (one per blacklisted URL), categoryId (one per listed category),
 * catAction, uncat and defaultAction (0 allow, 1 block, 2 log).
 *
 */
public final class UrlFilterManager extends DefaultHandler {
  // Text of the element being read
  private StringBuilder text;
  // Settings read so far
  private List adminBlackList;
  private List categoryIds;
  private Integer catAction;
  private Integer uncatAction;
  private Integer defaultAction;

  /**
   * Parse the urlFiltering element, store its settings, turn URL filtering on and tell
   * URLFilterService
   *
   * @param context Application Context
   * @param reader  urlFiltering element
   */
  public void parse(Context context, Reader reader)
      throws ParserConfigurationException, SAXException, IOException {
    text = new StringBuilder();
    adminBlackList = new ArrayList();
    categoryIds = new ArrayList();
    catAction = null;
    uncatAction = null;
    defaultAction = null;

    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(false);
    spf.setValidating(false);
    XMLReader xmlReader = spf.newSAXParser().getXMLReader();
    xmlReader.setContentHandler(this);
    xmlReader.setEntityResolver(ConfigXmlHandler.NO_EXTERNAL_ENTITIES);
    xmlReader.parse(new InputSource(reader));

    SharedPreferences.Editor editor = context.getSharedPreferences(
        URLFilterService.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
    editor.clear();
    editor.putInt("adminBlackList.size", adminBlackList.size());
    for (int i = 0; i < adminBlackList.size(); i++)
      editor.putString("adminBlackListURL[" + i + "]", (String) adminBlackList.get(i));
    editor.putInt("catRules.size", categoryIds.size());
    for (int i = 0; i < categoryIds.size(); i++)
      editor.putInt("categoryId[" + i + "]", (Integer) categoryIds.get(i));
    if (catAction != null)
      editor.putInt("catAction", catAction);
    if (uncatAction != null)
      editor.putInt("uncat", uncatAction);
    if (defaultAction != null)
      editor.putInt("defaultAction", defaultAction);
    editor.commit();

    PreferenceStore.setUrlEnabled(true);
    Intent intent = new Intent(context, URLFilterService.class);
    intent.putExtra("urlEnabled", true);
    intent.setFlags(44);
    context.startService(intent);
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    text.setLength(0);
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    text.append(ch, start, length);
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    String value = text.toString().trim();
    text.setLength(0);
    if (qName.equals("adminBlackListURL")) {
      if (value.length() > 0)
        adminBlackList.add(value);
    } else if (qName.equals("categoryId")) {
      categoryIds.add(Integer.valueOf(value));
    } else if (qName.equals("catAction")) {
      catAction = Integer.valueOf(value);
    } else if (qName.equals("uncat")) {
      uncatAction = Integer.valueOf(value);
    } else if (qName.equals("defaultAction")) {
      defaultAction = Integer.valueOf(value);
    }
  }
}
