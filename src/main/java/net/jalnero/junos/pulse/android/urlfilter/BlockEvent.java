package net.jalnero.junos.pulse.android.urlfilter;

import net.jalnero.junos.pulse.android.core.FileLogger;

/*
 * BlockEvent
 * Records one decision of a URL filter in the application log
 *
 */
final class BlockEvent {

  /**
   * Records the event
   *
   * @param url      URL that was checked
   * @param code     filter action code (12 admin blacklist; 1/2/3 category allow/log/block,
   *                 6/7/8 uncategorized, 9/10/11 default action)
   * @param blocked  whether the URL was blocked or logged
   * @param category category id, null when no category is known
   * @param service  URL filter service that checked the URL
   */
  BlockEvent(String url, String code, boolean blocked, String category,
      URLFilterService service) {
    String message = "URL filter event: url=" + url + " code=" + code
        + " blocked=" + blocked + (category != null ? " category=" + category : "");
    FileLogger.info(message);
  }
}
