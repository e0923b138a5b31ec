/*
 * Turns a command string into a UNO URL, then into a dispatch, and gives access to the keyboard
 * shortcut configuration.
 */
package br.jus.stf.stfoffice.client.uno;

import com.sun.star.frame.XDispatch;
import com.sun.star.ui.XAcceleratorConfiguration;
import com.sun.star.util.URL;

public interface UnoHelpers {

	URL parseURL(String url) throws UnoException;

	XDispatch getDispatch(URL ooURL) throws UnoException;

	XAcceleratorConfiguration getAcceleratorConfiguration() throws UnoException;

}
