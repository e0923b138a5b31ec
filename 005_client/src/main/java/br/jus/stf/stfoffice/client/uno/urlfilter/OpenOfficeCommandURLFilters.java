/*
 * Helpers that build and adapt URL filters. fromStream turns a text stream, one URL per line, into
 * a set filter. DefaultFilter changes the three-way answer into a plain boolean.
 */
package br.jus.stf.stfoffice.client.uno.urlfilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenOfficeCommandURLFilters {

  public static class DefaultFilter {

    private final boolean defaultResult;

    private final OpenOfficeCommandURLFilter filter;

    DefaultFilter(boolean defaultResult, OpenOfficeCommandURLFilter filter) {
      this.defaultResult = defaultResult;
      this.filter = filter;
    }

    /**
     * A null answer falls back to the default. With an empty set filter and a default of true,
     * every URL gives true.
     */
    public boolean filter(String url) {
      Boolean v = filter.include(url);
      if (v == null) {
        return defaultResult;
      } else {
        return v;
      }
    }
  }

  public static DefaultFilter asDefaultFilter(OpenOfficeCommandURLFilter filter, boolean defaultValue) {
    return new DefaultFilter(defaultValue, filter);
  }

  public static OpenOfficeCommandURLFilter fromStream(InputStream is, boolean value) throws IOException {
    // No charset is given, so lines are decoded with the platform default.
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    SetOpenOfficeCommandURLFilter filter = new SetOpenOfficeCommandURLFilter();
    String line;
    // Each line is stored exactly as read, so a blank line adds the empty string, and surrounding
    // spaces stay part of the URL.
    while ((line = reader.readLine()) != null) {
      if (value) {
        filter.addInclude(line);
      } else {
        filter.addExclude(line);
      }
    }
    return filter;
  }
}
