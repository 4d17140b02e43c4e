package net.jalnero.junos.pulse.android.urlfilter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.ArrayList;

import net.jalnero.junos.pulse.android.http.CategoryRequest;
import net.jalnero.junos.pulse.android.http.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * CategoryFilter
 * This class provides filtering support for URLs
 *
 */
final class CategoryFilter implements UrlFilter {
  // Uncategorized code
  private static int UNCAT_CODE = 153;
  // Filter action
  private static int ACTION_ALLOW;
  /**
   * ACTION_ALLOW has no initializer and is 0, so stored values 0, 1 and 2 mean allow, block and
   * log.
   */
  private static int ACTION_BLOCK = 1;
  private static int ACTION_LOG   = 2;
  // Default category
  private static int CODE_DEFAULT = 3;
  // Category Listener service
  private URLFilterService service;

  // Request Count
  private int requestCount;
  // Filter action for uncategorized category
  private int uncatAction;
  // Filter action for other categories
  private int catAction;
  // Default action to be taken if categorization is unsuccessful
  private int defaultAction;
  // List of categories
  private ArrayList categoryIds;

  /**
   * Constructor to assign service
   *
   * @param service URLFilterService Handle to URLService for
   *                further requests
   */
  public CategoryFilter(URLFilterService service) {
    this.service = service;
    requestCount = 0;
    // -1 matches no action until refresh runs. check() treats any value other than allow or block
    // like log.
    uncatAction  = -1;
    catAction    = -1;
    defaultAction = -1;
    categoryIds  = null;
  }

  /**
   * Method to obtain return code for handler actions
   *
   * @param   catCode   RPC category Code
   * @param   action    Filter Action
   * @param   refresh   Whether the URL is blocked or logged rather than allowed
   *
   * @return  int       Code to show filter Action
   */
  private static int actionCode(int catCode, int action, boolean refresh) {
    // The refresh parameter is true when the URL was blocked or logged. For example, (UNCAT_CODE,
    // ACTION_BLOCK, true) gives 8, and any category with false gives 1, 6 or 9.
    int retCode = 0;
    // If refresh is true but the action is neither block nor log (for example -1), the result
    // stays 0.
    if (refresh) {
      if (action == ACTION_BLOCK) {
        if (catCode == UNCAT_CODE) {
          retCode = 8;
        } else if ( catCode == CODE_DEFAULT ) {
          retCode = 11;
        } else {
          retCode = 3;
        }
      } else if (action == ACTION_LOG) {
        if (catCode == UNCAT_CODE) {
          retCode = 7;
        } else if (catCode == CODE_DEFAULT) {
          retCode = 10;
        } else {
          retCode = 2;
        }
      }
    } else {
      if (catCode == UNCAT_CODE) {
        retCode = 6;
      } else if (catCode == CODE_DEFAULT) {
        retCode = 9;
      } else {
        retCode = 1;
      }
    }
    return retCode;
  }

  /**
   * Method to parse category
   *
   * @param   stringCat string to be parsed
   *
   * @return  int       int category
  */
  private static int parseCategory(String stringCat) {
    int intCat = -1;
    {
      try {
        // Strips a JSON-array wrapper, so ["27"] becomes 27. A non-numeric value throws
        // NumberFormatException, which reaches the outer catch in check().
        stringCat = stringCat.replace("[\"", "");
        stringCat = stringCat.replace("\"]", "");
        Log.d("SecurityShield", "CAT : " + stringCat);
        intCat = Integer.valueOf(stringCat);
      } catch (ClassCastException e) {
        intCat = -1;
      }
    }
    return intCat;
  }

  /**
   * This API sends the incoming URL to the categorization server and decides
   * from the returned category whether the URL is blocked, logged or allowed.
   * Returns true only if the URL is to be blocked.
   *
   * @param   urlString   Incoming URL
   */
  @Override
  public final Boolean check(String urlString) {
    boolean urlBlocked = false;
    Boolean result = false;
    String response;

    try {
      // Post-increment, so the first request uses id 0.
      int requestId = requestCount++;
      Context context = service.getApplicationContext();
      CategoryRequest request = new CategoryRequest(urlString, requestId, context);
      request.send(HttpMethod.GET);

      // Any status other than 200 applies the default action with CODE_DEFAULT. Block and log both
      // record the URL as blocked, but only block returns true.
      if(request.getStatusCode() != 200) {
        if (defaultAction == ACTION_ALLOW) {
          urlBlocked = false;
        } else if (defaultAction == ACTION_BLOCK) {
          urlBlocked = true;
          result = true;
        } else {  // ACTION_LOG
          urlBlocked = true;
        }
        Log.d("SecurityShield", "Category DefaultAction takes place");
        new BlockEvent(urlString,
            String.valueOf(actionCode(CODE_DEFAULT, defaultAction, urlBlocked)),
            urlBlocked, null, service);
        return result;
      } else {
        String responseBody = request.getResponseBody();
        // An empty body always records the event as blocked, even when the default action is
        // allow. Only ACTION_BLOCK returns true.
        if(TextUtils.isEmpty(responseBody)) {
          if (defaultAction == ACTION_BLOCK) {
            result = true;
          }
          new BlockEvent(urlString,
              String.valueOf(actionCode(CODE_DEFAULT, defaultAction, true)),
              true, null, service);
          return result;

        } else {
          try {
            JSONObject jsonObject = new JSONObject(responseBody);
            response = jsonObject.getString("cat");

            int currentCategory = parseCategory(response);

            // If no category list was ever loaded, categoryIds is null and no category is listed.
            // Listed ids are tested before UNCAT_CODE, so
            // listing UNCAT_CODE makes catAction apply to it.
            if (categoryIds != null && categoryIds.contains(currentCategory)) {
              if (catAction == ACTION_BLOCK) {
                urlBlocked = true;
                result = true;
              } else if (catAction == ACTION_ALLOW) {
                urlBlocked = false;
              } else {//ACTION_LOG
                urlBlocked = true;
              }

              new BlockEvent(urlString,
                  String.valueOf(actionCode(currentCategory, catAction, urlBlocked)),
                  urlBlocked, String.valueOf(currentCategory), service);
              return result;
            } else if (currentCategory == UNCAT_CODE) {
              if (uncatAction == ACTION_BLOCK) {
                urlBlocked = true;
                result = true;
              } else if (uncatAction == ACTION_ALLOW) {
                urlBlocked = false;
              } else {//ACTION_LOG
                urlBlocked = true;
              }

              new BlockEvent(urlString,
                  String.valueOf(actionCode(currentCategory, uncatAction, urlBlocked)),
                  urlBlocked, String.valueOf(currentCategory), service);
              return result;
            } else {
              // A category that is neither listed nor uncategorized is always allowed. actionCode
              // ignores catAction here because the third argument is false.
              urlBlocked = false;

              new BlockEvent(urlString,
                  String.valueOf(actionCode(currentCategory, catAction, urlBlocked)),
                  urlBlocked, String.valueOf(currentCategory), service);
              return result;
            }
          } catch (JSONException err) {
            Log.e("SecurityShield", "JSON Exception", err);
            if (defaultAction == ACTION_BLOCK) {
              result = true;
            }

            new BlockEvent(urlString,
                String.valueOf(actionCode(CODE_DEFAULT, defaultAction, true)),
                true, null, service);
            return result;
          }
        }
      }
    } catch (URISyntaxException e) {
      e.printStackTrace();
      result = applyDefaultAction(urlString, result);
    } catch (Exception e) {
      e.printStackTrace();
      result = applyDefaultAction(urlString, result);
    }

    return result;
  }

  /**
   * Applies the default action when the URL could not be categorized
   *
   * @param   urlString   Incoming URL
   * @param   result      Result determined so far
   *
   * @return  Boolean     true if the URL is to be blocked
   */
  private Boolean applyDefaultAction(String urlString, Boolean result) {
    // Any value except allow, including -1, records the URL as blocked. Only ACTION_BLOCK makes
    // the result true.
    boolean urlBlocked = defaultAction != ACTION_ALLOW;
    if (defaultAction == ACTION_BLOCK) {
      result = true;
    }
    Log.d("SecurityShield", "Category DefaultAction takes place");
    new BlockEvent(urlString,
        String.valueOf(actionCode(CODE_DEFAULT, defaultAction, urlBlocked)),
        urlBlocked, null, service);
    return result;
  }

  /**
   * Refresh category list
   */
  @Override
  public final void refresh() {
    // Get catAction
    catAction = service.preferences.getInt("catAction", -1);
    uncatAction = service.preferences.getInt("uncat", -1);
    // When unset, the default action is 1 (block), while catAction and uncat default to -1 and act
    // like log.
    defaultAction = service.preferences.getInt("defaultAction", 1);
    Log.d("SecurityShield", "catAction " + catAction);
    Log.d("SecurityShield", "defAction " + defaultAction);

    // Get category list
    int categoryListSize = service.preferences.getInt("catRules.size", 0);
    Log.d("SecurityShield", "CategoryList size " + categoryListSize);

    // Refresh category list
    if (categoryListSize > 0) {
      if(null == categoryIds)
        categoryIds = new ArrayList();
      else
        categoryIds.clear();

      Log.d("SecurityShield", "Refresh CategoryList");
      for (int i = 0; i < categoryListSize; i++) {
        // Ids come from keys "categoryId[0]" and so on. A missing key adds 0.
        categoryIds.add(service.preferences.getInt("categoryId[" + i + "]", 0));
      }
    } else {
      // A list that was never created stays null here.
      if (null != categoryIds)
        categoryIds.clear();
    }
  }
}
