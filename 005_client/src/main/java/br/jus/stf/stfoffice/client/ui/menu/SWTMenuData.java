/*
 * Keeps the SWT data of menu items grouped by command URL and ties it to the office's command and
 * shortcut settings through UnoHelpers. After items are added, setupUno asks each item to set
 * itself up and removes every item of a URL where any item declined or failed. setupAccelerators
 * syncs keyboard shortcuts with the URLs present. remove undoes all items and empties the map.
 */
package br.jus.stf.stfoffice.client.ui.menu;

import br.jus.stf.stfoffice.client.uno.UnoException;
import br.jus.stf.stfoffice.client.uno.UnoHelpers;

import com.sun.star.awt.KeyEvent;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.ui.XAcceleratorConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Menu;

public class SWTMenuData {
	
	private static final Log log = LogFactory.getLog(SWTMenuData.class);
	
	private Map<String, List<SWTMenuItemData>> itemMap = new HashMap<String, List<SWTMenuItemData>>();
	private final Menu menu;
	
	public Menu getMenu() {
		return menu;
	}
	
	public SWTMenuData(Menu menu) {
		this.menu = menu;
	}
	
	/**
	 * Several items may share one URL, for example two items with the same command URI, so each
	 * key holds a list in insertion order.
	 */
	public void add(SWTMenuItemData data) {
		if (itemMap.containsKey(data.getURL())) {		
			// inserção de item em lista já existente
			itemMap.get(data.getURL()).add(data);
		}
		else {
			// inserção de uma nova lista
			List<SWTMenuItemData> list = new LinkedList<SWTMenuItemData>();
			list.add(data);
			itemMap.put(data.getURL(), list);
		}
	}
	
	public synchronized void setupUno(UnoHelpers h) throws UnoException {
		if (log.isTraceEnabled()) {
			log.trace("setupUno starting");
		}
		
		// procedimento para evitar:
		// java.util.ConcurrentModificationException
		// uma vez que não se pode remover elementos enquanto
		// estiver iterando sobre itemMap.values() ou sobre
		// itemMap.keySet()
		
		Set<String> toBeRemoved = new HashSet<String>();
		
		for (List<SWTMenuItemData> itens : itemMap.values()) {		
			for (SWTMenuItemData item : itens) {
				boolean keep = false;
				
				try {
					keep = item.setupUno(h);
				}
				catch (UnoException e) {
					log.warn("Error in setupUno for url " + item.getURL(), e);
				}
				
				if (!keep) {
					if (log.isTraceEnabled()) {
						log.trace("Adding " + item.getURL() + " to remove list");
					}
					// The whole URL is marked, so if one of two items for a URL returns false or
					// throws, both are removed below, including the one that set up fine.
					toBeRemoved.add(item.getURL());
				}
			}
			if (log.isTraceEnabled()) {
				log.trace("setupUno finishing");
			}				
		}
		
		// remoção de todas as entradas em toBeRemoved
		for (String url : toBeRemoved) {
			for (SWTMenuItemData item : itemMap.get(url)) {
				if (log.isTraceEnabled()) {
					log.trace("calling remove for item (" + item.getURL() + ") related to url " + url);
				}
				item.remove(h);
			}
		}
	}
	
	public synchronized void remove(UnoHelpers h) {
		for (List<SWTMenuItemData> itens : itemMap.values()) {		
			for (SWTMenuItemData item : itens) {
				try {
					// Each failure is logged and skipped, so the other items are still removed
					// before the map is cleared.
					item.remove(h);
				}
				catch (Exception e) {
					log.warn("Error in remove for url " + item.getURL(), e);
				}
			}
		}
		
		itemMap.clear();
	}
	
	public void setupAccelerators(UnoHelpers h) throws UnoException {
		try {
			XAcceleratorConfiguration accelConfig =
					h.getAcceleratorConfiguration();
			
			KeyEvent[] kevs = accelConfig.getAllKeyEvents();
			
			Set<String> unavailableAccelCommands = new HashSet<String>();
			
			// For example, if keys are bound to commands A, B and X but only A and B are in
			// itemMap, X is collected and then unbound from all its keys.
			for (KeyEvent kev : kevs) {
				String cmd = accelConfig.getCommandByKeyEvent(kev);
				if (! itemMap.containsKey(cmd)) {
					unavailableAccelCommands.add(cmd);
				}
			}
			
			for (String url : unavailableAccelCommands) {
				accelConfig.removeCommandFromAllKeyEvents(url);
			}
			
			String[] cmds = itemMap.keySet().toArray(new String[0]);			
			// The returned array lines up with cmds by index, so cmds is built once and reused
			// below. An entry that is not a KeyEvent leaves those items without an accelerator.
			Object[] pobjs = accelConfig.getPreferredKeyEventsForCommandList(cmds);
			
			for (int i = 0; i < cmds.length; i++){
				Object o = pobjs[i];
				if (o instanceof KeyEvent) {
					KeyEvent kev = (KeyEvent) o;
					for (SWTMenuItemData item : itemMap.get(cmds[i])) {
						item.setAccelerator(kev);
					}
				}
			}
		}
		catch (NoSuchElementException e) {
			throw new UnoException("Erro em setupAccelerators", e);
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			throw new UnoException("Erro em setupAccelerators", e);
		}
	}

} // fim da classe SWTMenuData
