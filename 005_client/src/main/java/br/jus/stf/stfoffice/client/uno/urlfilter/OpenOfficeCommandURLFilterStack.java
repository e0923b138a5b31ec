/*
 * Combines filters in the order they were added. Every filter is asked, with no early exit. For
 * answers TRUE, null and FALSE, in that order, the result is FALSE.
 */
package br.jus.stf.stfoffice.client.uno.urlfilter;

import java.util.LinkedList;
import java.util.List;

public class OpenOfficeCommandURLFilterStack implements OpenOfficeCommandURLFilter {

  private final List<OpenOfficeCommandURLFilter> filters = new LinkedList<OpenOfficeCommandURLFilter>();

  /**
   * Null filters are skipped and the stack itself is returned, so add calls can be chained.
   */
  public OpenOfficeCommandURLFilterStack add(OpenOfficeCommandURLFilter filter) {
    if (filter != null) {
      filters.add(filter);
    }
    return this;
  }

  // The last filter giving a non-null answer decides.
  @Override
  public Boolean include(String url) {
    // This stays null when the stack is empty or every filter abstains.
    Boolean accepted = null;
    for (OpenOfficeCommandURLFilter filter : filters) {
      Boolean v = filter.include(url);
      if (v != null) {
        accepted = v;
      }
    }
    return accepted;
  }

}
