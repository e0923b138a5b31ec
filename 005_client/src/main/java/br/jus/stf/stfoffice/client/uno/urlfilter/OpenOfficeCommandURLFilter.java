/*
 * Three-way verdict on a command URL: TRUE, FALSE, or null to abstain.
 */
package br.jus.stf.stfoffice.client.uno.urlfilter;

public interface OpenOfficeCommandURLFilter {
  public Boolean include(String url);
}
