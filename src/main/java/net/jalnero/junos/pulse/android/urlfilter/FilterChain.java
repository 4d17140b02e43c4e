package net.jalnero.junos.pulse.android.urlfilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * FilterChain
 * This class provides support to a chain of filters
 *
 */
final class FilterChain implements UrlFilter {
  // Reference to url service
  private URLFilterService service;
  // List of Filters for the chain
  private List filters;

  /**
   * Constructor for FilterChain
   * Assigns URL Service and initialize UrlFilter list
   *
   * @param service URLFilterService Handle to URLService for further requests
   */
  FilterChain(URLFilterService service) {
    this.service = service;
    this.filters = new ArrayList();
  }

  /**
   * This API checks if the incoming URL adheres to filters in the chain
   * It calls check API of the filters till one of the filter returns a non null value
   *
   * @param urlString Incoming URL
   */
  @Override
  public final Boolean check(String urlString) {
    Boolean result = null;

    // An empty chain returns null, which UrlCheckTask treats as no decision.
    if (filters == null || filters.size() <= 0) {
      return result;
    }

    Iterator iterator = filters.iterator();
    while (iterator.hasNext()) {
      UrlFilter filter = (UrlFilter) iterator.next();
      // The first non-null result wins, so addFilter order matters. false stops the chain just
      // like true, and CategoryFilter never returns null.
      if ((result = filter.check(urlString)) != null)
        return result;
    }

    return result;
  }

  /**
   * Refresh all the filters in the chain
   */
  @Override
  public final void refresh() {
    Iterator iterator = filters.iterator();
    while (iterator.hasNext()) {
      UrlFilter filter = (UrlFilter) iterator.next();
      // Filters are refreshed in the order they were added.
      filter.refresh();
    }
  }

  /**
   * Add filters to the chain
   *
   * @param urlFilter Filter to be added to the chain
   */
  public final void addFilter(UrlFilter urlFilter) {
    filters.add(urlFilter);
  }
}
