/*
 * Answers TRUE for URLs in its include set and FALSE for URLs in its exclude set, and abstains for
 * every other URL.
 */
package br.jus.stf.stfoffice.client.uno.urlfilter;

import java.util.HashSet;
import java.util.Set;

public class SetOpenOfficeCommandURLFilter implements OpenOfficeCommandURLFilter {

  private final Set<String> includes = new HashSet<String>();
  private final Set<String> excludes = new HashSet<String>();

  @Override
  public Boolean include(String url) {
    if (includes.contains(url)) {
      return Boolean.TRUE;
    } else if (excludes.contains(url)) {
      return Boolean.FALSE;
    } else {
      return null;
    }
  }

  /**
   * Adding to one set removes the URL from the other, so the sets never overlap and the latest
   * call wins. After addExclude of a URL followed by addInclude of the same URL, that URL gives
   * TRUE.
   */
  public SetOpenOfficeCommandURLFilter addInclude(String url) {
    includes.add(url);
    excludes.remove(url);
    return this;
  }

  public SetOpenOfficeCommandURLFilter addExclude(String url) {
    excludes.add(url);
    includes.remove(url);
    return this;
  }

}
