/*
 * Ties one application menu entry to its SWT widget and, for URLs not prefixed "plugin:" or
 * "stfoffice:", to an office UNO dispatch whose status events enable, disable and relabel that
 * widget. Every widget change is queued with Display.asyncExec so it runs on the UI thread.
 * Because of that queueing, the swtMenuItem field doubles as a "still alive" flag: remove nulls
 * it, and each queued task checks it again before touching the widget. The expected order is
 * construction, then setupUno (which may be repeated), setAccelerator or setLabel as needed, and
 * finally remove.
 */
package br.jus.stf.stfoffice.client.ui.menu;

import br.jus.stf.stfoffice.client.ui.DocumentTabController;
import br.jus.stf.stfoffice.client.ui.PluginDispatchSelectionListener;
import br.jus.stf.stfoffice.client.uno.UnoException;
import br.jus.stf.stfoffice.client.uno.UnoHelpers;

import com.sun.star.awt.KeyEvent;
import com.sun.star.awt.KeyModifier;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XStatusListener;
import com.sun.star.lang.EventObject;
import com.sun.star.uno.Any;
import com.sun.star.util.URL;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.events.SelectionListener;

/**
 * DTO to associate MenuItems and listeners
 */
public class SWTMenuItemData {
	/**
	 * Serves as the dispatch command, the selection target for the plugin listener and the suffix
	 * of the logger name.
	 */
	private final String url;
	private final MenuItem stfMenuItem;
	/**
	 * Not final because remove sets it to null to mark the item as gone.
	 */
	private org.eclipse.swt.widgets.MenuItem swtMenuItem;
	private final SelectionListener pluginDispatchSelectionListener;
	/**
	 * Parsed once, on the first setupUno call. The same instance must be passed to both
	 * addStatusListener and removeStatusListener.
	 */
	private URL ooURL;
	private XDispatch dispatch;
	/**
	 * Set only while it is registered on dispatch. Both fields are cleared together by
	 * removeUnoResources.
	 */
	private XStatusListener xStatusListener;
	/**
	 * Null means the label carries no shortcut suffix.
	 */
	private KeyEvent accelerator;
	/**
	 * Raw office text, in which '~' marks the mnemonic character. refreshLabel converts it for
	 * SWT.
	 */
	private String label;
	/**
	 * The logger name is the class name plus "." plus the URL, so logging can be tuned for each
	 * item.
	 */
	private final Log log;

	public SWTMenuItemData(String url, MenuItem stfMenuItem,
			org.eclipse.swt.widgets.MenuItem swtMenuItem, DocumentTabController controller) {
		super();
		this.label = stfMenuItem.getLabel();
		this.url = url;
		this.log = LogFactory.getLog(SWTMenuItemData.class.getName() + "."
				+ url);

		this.stfMenuItem = stfMenuItem;
		this.swtMenuItem = swtMenuItem;

		// This single instance is both added and later removed, and removeSelectionListener only
		// works with the same object.
		this.pluginDispatchSelectionListener = new PluginDispatchSelectionListener(
				controller, url);

		// Attaching the listener is deferred to the UI thread, so remove may run before this task
		// does.
		swtMenuItem.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (SWTMenuItemData.this.swtMenuItem != null) { // while call was pending it could
											// have been removed
					SWTMenuItemData.this.swtMenuItem
							.addSelectionListener(pluginDispatchSelectionListener);
				}
			}
		});

	}

	/**
	 * @return the url
	 */
	public String getURL() {
		return url;
	}

	/**
	 * @return the menuItem
	 */
	public MenuItem getStfMenuItem() {
		return stfMenuItem;
	}

	/**
	 * @return the menuItem
	 */
	public org.eclipse.swt.widgets.MenuItem getSwtMenuItem() {
		return swtMenuItem;
	}

	/**
	 * Unregisters with the same ooURL used at registration and drops both references. A second
	 * call finds dispatch null and does nothing. It is reached from setupUno, from remove and from
	 * the listener's disposing callback.
	 */
	private void removeUnoResources(UnoHelpers helpers) throws UnoException {
		if (dispatch != null) {
			if (xStatusListener != null) {
				dispatch.removeStatusListener(xStatusListener, ooURL);
				xStatusListener = null;
			}
			dispatch = null;
		}
	}

	/**
	 * Called from the UNO status listener, which is why the widget is touched only inside
	 * asyncExec.
	 */
	public void setEnabled(final boolean enabled) {
		// Checked here and on the UI thread, as in refreshLabel: the office reports the state of
		// the items while a closing tab's menu is being removed.
		if (swtMenuItem == null) {
			return;
		}
		swtMenuItem.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (swtMenuItem != null) {
					swtMenuItem.setEnabled(enabled);
				}
			}
		});
	}

	/**
	 * Synchronized so that the stored label and the text computed from it stay paired when status
	 * events arrive concurrently.
	 */
	public synchronized void setLabel(String label) {
		this.label = label;
		refreshLabel();
	}

	/**
	 * Builds the widget text. Example: label "~Save" with Modifiers MOD1 and KeyCode 530 becomes
	 * "&Save\tctrl+S". The '~' turns into SWT's '&' mnemonic marker, and the tab separates the
	 * text from the shortcut. A null label gives an empty text part.
	 */
	private void refreshLabel() {
		if (swtMenuItem != null) {
			final String labelText = label == null ? "" : label.replace('~',
					'&');
			String acceleratorText = "";
			if (accelerator != null) {
				acceleratorText += '\t';
				// Modifier prefixes always come out in the order ctrl, alt, shift, whatever order
				// the bits were set in.
				if ((accelerator.Modifiers & KeyModifier.MOD1) != 0) {
					acceleratorText += "ctrl+";
				}
				if ((accelerator.Modifiers & KeyModifier.MOD2) != 0) {
					acceleratorText += "alt+";
				}
				if ((accelerator.Modifiers & KeyModifier.SHIFT) != 0) {
					acceleratorText += "shift+";
				}
				if (SWTMenuItemData.keyCodeStrings
						.containsKey(accelerator.KeyCode)) {
					acceleratorText += SWTMenuItemData.keyCodeStrings
							.get(accelerator.KeyCode);
				} else {
					// A key code missing from keyCodeStrings falls back to the event's KeyChar.
					acceleratorText += accelerator.KeyChar;
				}
			}
			// Computed on the calling thread and captured as a final value, so the UI task never
			// reads label or accelerator itself.
			final String resLabel = labelText + acceleratorText; 
			swtMenuItem.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (swtMenuItem != null) { 
						swtMenuItem.setText(resLabel);
					}
				}
			});
		}
	}

	/**
	 * The widget is copied to sitem and the field is nulled before anything is queued. Tasks
	 * queued earlier by setEnabled or refreshLabel then skip the widget, while the dispose task
	 * still holds its own reference. A second call only logs, because the UNO cleanup sits inside
	 * the null check as well.
	 */
	public void remove(final UnoHelpers helpers) {
		log.info("removing " + url);
		if (swtMenuItem != null) {
			final org.eclipse.swt.widgets.MenuItem sitem = swtMenuItem;
			this.swtMenuItem = null;
			sitem.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					sitem.removeSelectionListener(pluginDispatchSelectionListener);
					sitem.dispose();
				}
			});

			try {
				removeUnoResources(helpers);
			} catch (UnoException e) {
				// The failure is logged rather than thrown, so callers removing many items are not
				// interrupted by one of them.
				log.error(
						"Error while disposing uno resources related to a menu item, url = "
								+ url, e);
			}
		}
	}

	/**
	 * Renders a UNO value as text. A PropertyValue array is handed to propertiesToString, which
	 * calls back here for each value, so nested arrays are expanded recursively.
	 */
	private static String dumpUnoObject(Object obj) {
		if (obj == null) {
			return "(null)";
		} else if (obj instanceof PropertyValue[]) {
			return SWTMenuItemData
					.propertiesToString((PropertyValue[]) obj);
		} else if (obj instanceof Any) {
			Any v = (Any) obj;
			return v.getType().getTypeName() + ":"
					+ v.getType().getTypeClass() + ":"
					+ v.getType().getTypeDescription() + ":"
					+ v.getType().getZClass() + ":" + v;
		} else {
			return obj.getClass().getName() + ":" + obj.toString();
		}
	}

	/**
	 * Each entry is written as "Name = value" between one pair of braces.
	 */
	private static String propertiesToString(PropertyValue[] props) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		for (PropertyValue pv : props) {
			sb.append(pv.Name + " = " + SWTMenuItemData.dumpUnoObject(pv.Value));
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Returns true for internal URLs, which need no UNO work, and true once a UNO listener is
	 * registered. It returns false only when helpers.getDispatch yields null; in that case any
	 * earlier registration has already been removed.
	 */
	public boolean setupUno(final UnoHelpers helpers) throws UnoException {
		if (!(url.startsWith("plugin:") || url.startsWith("stfoffice:"))) {
			log.trace("uno url");
			// UNO
			if (ooURL == null) {
				ooURL = helpers.parseURL(url);
			}
			// Detaches the previous listener first so that a repeated call never leaves an old
			// dispatch still driving this item.
			if (dispatch != null) {
				this.removeUnoResources(helpers);
			}
			dispatch = helpers.getDispatch(ooURL);
			if (dispatch != null) {
				xStatusListener = new XStatusListener() {
					@Override
					public void statusChanged(FeatureStateEvent ev) {
						SWTMenuItemData.this.setEnabled(ev.IsEnabled);
						// Only String states change the label; any other state type updates the
						// enabled flag alone.
						if (ev.State instanceof String) {
							SWTMenuItemData.this.setLabel((String) ev.State);
						}
						log.trace("item status changed: " + "url = " + url
								+ ", Enabled = " + ev.IsEnabled
								+ ", FeatureDescriptor = "
								+ ev.FeatureDescriptor + ", FeatureURL = "
								+ ev.FeatureURL + ", Requery = " + ev.Requery
								+ ", State = " + ev.State);
					}

					// Fired when the dispatch is being torn down, so the references are dropped
					// here to keep remove from unregistering a second time.
					public void disposing(EventObject event) {
						try {
							SWTMenuItemData.this.removeUnoResources(helpers);
						} catch (UnoException e) {
							log.warn(
									"exception raise while responding to disposing event",
									e);
						}
					}
				};
				// Registered only after xStatusListener is assigned, so removeUnoResources can
				// always find it.
				dispatch.addStatusListener(xStatusListener, ooURL);
				return true;
			} else {
				return false;
			}
		} else {
			log.trace("internal url");
			return true;
		}
	}

	/**
	 * Passing null clears the shortcut suffix from the label.
	 */
	public void setAccelerator(KeyEvent kev) {
		accelerator = kev;
		refreshLabel();
	}

	// UNO awt key codes mapped to the text shown in the menu label
	final static private Map<Short, String> keyCodeStrings = new HashMap<Short, String>();

	static {
		// Codes inside each group run consecutively, so each group covers a contiguous block of
		// key codes.
		SWTMenuItemData.keyCodeStrings.put((short) 256, "0");
		SWTMenuItemData.keyCodeStrings.put((short) 257, "1");
		SWTMenuItemData.keyCodeStrings.put((short) 258, "2");
		SWTMenuItemData.keyCodeStrings.put((short) 259, "3");
		SWTMenuItemData.keyCodeStrings.put((short) 260, "4");
		SWTMenuItemData.keyCodeStrings.put((short) 261, "5");
		SWTMenuItemData.keyCodeStrings.put((short) 262, "6");
		SWTMenuItemData.keyCodeStrings.put((short) 263, "7");
		SWTMenuItemData.keyCodeStrings.put((short) 264, "8");
		SWTMenuItemData.keyCodeStrings.put((short) 265, "9");

		SWTMenuItemData.keyCodeStrings.put((short) 512, "A");
		SWTMenuItemData.keyCodeStrings.put((short) 513, "B");
		SWTMenuItemData.keyCodeStrings.put((short) 514, "C");
		SWTMenuItemData.keyCodeStrings.put((short) 515, "D");
		SWTMenuItemData.keyCodeStrings.put((short) 516, "E");
		SWTMenuItemData.keyCodeStrings.put((short) 517, "F");
		SWTMenuItemData.keyCodeStrings.put((short) 518, "G");
		SWTMenuItemData.keyCodeStrings.put((short) 519, "H");
		SWTMenuItemData.keyCodeStrings.put((short) 520, "I");
		SWTMenuItemData.keyCodeStrings.put((short) 521, "J");
		SWTMenuItemData.keyCodeStrings.put((short) 522, "K");
		SWTMenuItemData.keyCodeStrings.put((short) 523, "L");
		SWTMenuItemData.keyCodeStrings.put((short) 524, "M");
		SWTMenuItemData.keyCodeStrings.put((short) 525, "N");
		SWTMenuItemData.keyCodeStrings.put((short) 526, "O");
		SWTMenuItemData.keyCodeStrings.put((short) 527, "P");
		SWTMenuItemData.keyCodeStrings.put((short) 528, "Q");
		SWTMenuItemData.keyCodeStrings.put((short) 529, "R");
		SWTMenuItemData.keyCodeStrings.put((short) 530, "S");
		SWTMenuItemData.keyCodeStrings.put((short) 531, "T");
		SWTMenuItemData.keyCodeStrings.put((short) 532, "U");
		SWTMenuItemData.keyCodeStrings.put((short) 533, "V");
		SWTMenuItemData.keyCodeStrings.put((short) 534, "W");
		SWTMenuItemData.keyCodeStrings.put((short) 535, "X");
		SWTMenuItemData.keyCodeStrings.put((short) 536, "Y");
		SWTMenuItemData.keyCodeStrings.put((short) 537, "Z");

		SWTMenuItemData.keyCodeStrings.put((short) 768, "F1");
		SWTMenuItemData.keyCodeStrings.put((short) 769, "F2");
		SWTMenuItemData.keyCodeStrings.put((short) 770, "F3");
		SWTMenuItemData.keyCodeStrings.put((short) 771, "F4");
		SWTMenuItemData.keyCodeStrings.put((short) 772, "F5");
		SWTMenuItemData.keyCodeStrings.put((short) 773, "F6");
		SWTMenuItemData.keyCodeStrings.put((short) 774, "F7");
		SWTMenuItemData.keyCodeStrings.put((short) 775, "F8");
		SWTMenuItemData.keyCodeStrings.put((short) 776, "F9");
		SWTMenuItemData.keyCodeStrings.put((short) 777, "F10");
		SWTMenuItemData.keyCodeStrings.put((short) 778, "F11");
		SWTMenuItemData.keyCodeStrings.put((short) 779, "F12");
		SWTMenuItemData.keyCodeStrings.put((short) 780, "F13");
		SWTMenuItemData.keyCodeStrings.put((short) 781, "F14");
		SWTMenuItemData.keyCodeStrings.put((short) 782, "F15");
		SWTMenuItemData.keyCodeStrings.put((short) 783, "F16");
		SWTMenuItemData.keyCodeStrings.put((short) 784, "F17");
		SWTMenuItemData.keyCodeStrings.put((short) 785, "F18");
		SWTMenuItemData.keyCodeStrings.put((short) 786, "F19");
		SWTMenuItemData.keyCodeStrings.put((short) 787, "F20");
		SWTMenuItemData.keyCodeStrings.put((short) 788, "F21");
		SWTMenuItemData.keyCodeStrings.put((short) 789, "F22");
		SWTMenuItemData.keyCodeStrings.put((short) 790, "F23");
		SWTMenuItemData.keyCodeStrings.put((short) 791, "F24");
		SWTMenuItemData.keyCodeStrings.put((short) 792, "F25");
		SWTMenuItemData.keyCodeStrings.put((short) 793, "F26");

		SWTMenuItemData.keyCodeStrings.put((short) 1024, "DOWN");
		SWTMenuItemData.keyCodeStrings.put((short) 1025, "UP");
		SWTMenuItemData.keyCodeStrings.put((short) 1026, "LEFT");
		SWTMenuItemData.keyCodeStrings.put((short) 1027, "RIGHT");
		SWTMenuItemData.keyCodeStrings.put((short) 1028, "HOME");
		SWTMenuItemData.keyCodeStrings.put((short) 1029, "END");
		SWTMenuItemData.keyCodeStrings.put((short) 1030, "PAGEUP");
		SWTMenuItemData.keyCodeStrings.put((short) 1031, "PAGEDOWN");

		SWTMenuItemData.keyCodeStrings.put((short) 1280, "RETURN");
		SWTMenuItemData.keyCodeStrings.put((short) 1281, "ESCAPE");
		SWTMenuItemData.keyCodeStrings.put((short) 1282, "TAB");
		SWTMenuItemData.keyCodeStrings.put((short) 1283, "BACKSPACE");
		SWTMenuItemData.keyCodeStrings.put((short) 1284, "SPACE");
		SWTMenuItemData.keyCodeStrings.put((short) 1285, "INS");
		SWTMenuItemData.keyCodeStrings.put((short) 1286, "DEL");
		SWTMenuItemData.keyCodeStrings.put((short) 1287, "+");
		SWTMenuItemData.keyCodeStrings.put((short) 1288, "-");
		SWTMenuItemData.keyCodeStrings.put((short) 1289, "*");
		SWTMenuItemData.keyCodeStrings.put((short) 1290, "/");

		SWTMenuItemData.keyCodeStrings.put((short) 1291, ".");
		SWTMenuItemData.keyCodeStrings.put((short) 1292, ",");
		SWTMenuItemData.keyCodeStrings.put((short) 1293, "<");
		SWTMenuItemData.keyCodeStrings.put((short) 1294, ">");
		SWTMenuItemData.keyCodeStrings.put((short) 1295, "=");

		SWTMenuItemData.keyCodeStrings.put((short) 1296, "OPEN");
		SWTMenuItemData.keyCodeStrings.put((short) 1297, "CUT");
		SWTMenuItemData.keyCodeStrings.put((short) 1298, "COPY");
		SWTMenuItemData.keyCodeStrings.put((short) 1299, "PASTE");
		SWTMenuItemData.keyCodeStrings.put((short) 1300, "UNDO");
		SWTMenuItemData.keyCodeStrings.put((short) 1301, "REPEAT");
		SWTMenuItemData.keyCodeStrings.put((short) 1302, "FIND");
		SWTMenuItemData.keyCodeStrings.put((short) 1303, "PROPERTIES");
		SWTMenuItemData.keyCodeStrings.put((short) 1304, "FRONT");
		SWTMenuItemData.keyCodeStrings.put((short) 1305, "CONTEXTMENU");
		SWTMenuItemData.keyCodeStrings.put((short) 1306, "HELP");
		SWTMenuItemData.keyCodeStrings.put((short) 1307, "MENU");
		SWTMenuItemData.keyCodeStrings
				.put((short) 1308, "HANGUL_HANJA");
		SWTMenuItemData.keyCodeStrings.put((short) 1309, "DECIMAL");

		SWTMenuItemData.keyCodeStrings.put((short) 1310, "~");
		SWTMenuItemData.keyCodeStrings.put((short) 1311, "`");
	}

	/**
	 * Holds one line per public constructor or method: its name, then its parameter types
	 * separated by commas, then its parameter names, with lines separated by " \n".
	 */
	public final static String __PARANAMER_DATA = "<init> java.lang.String,br.jus.stf.stfoffice.client.ui.menu.MenuItem,org.eclipse.swt.widgets.MenuItem,br.jus.stf.stfoffice.client.ui.DocumentTabController url,stfMenuItem,swtMenuItem,controller \n"
			+ "remove br.jus.stf.stfoffice.client.uno.UnoHelpers helpers \n"
			+ "setAccelerator com.sun.star.awt.KeyEvent kev \n"
			+ "setEnabled boolean enabled \n"
			+ "setLabel java.lang.String label \n"
			+ "setupUno br.jus.stf.stfoffice.client.uno.UnoHelpers helpers \n";
}
