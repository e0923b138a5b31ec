/*
 * Starts the SWT user interface on a dedicated daemon thread whose components come from a
 * PicoContainer. initContainer blocks its caller until that thread has registered Display, SWTLoop
 * and StfOfficeUIController as cached components and created the controller, so the Display
 * belongs to the new thread. The thread then runs the event loop until the display is disposed.
 */
package br.jus.stf.stfoffice.client.ui;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Display;
import org.picocontainer.Characteristics;
import org.picocontainer.MutablePicoContainer;

public class SWTLoop {
	
	private static final Log log = LogFactory.getLog(SWTLoop.class);

	/**
	 * Static flag that is TRUE while the caller waits and is never set back, so only the first
	 * call to initContainer waits.
	 */
	private static final Boolean[] lock = {Boolean.TRUE};
	
	private final Display display;
	
	public static void initContainer(final MutablePicoContainer container) {
		if (log.isInfoEnabled()) {
			log.info("initContainer: starting");
		}
		synchronized (lock) {
			final Thread uiThread = new Thread(new Runnable() {
				public void run() {
					log.info("initContainer: starting ui thread");
					SWTLoop loop;
					synchronized (lock) {
						container.as(new Properties[]{Characteristics.CACHE}).addComponent(Display.class);
						container.as(new Properties[]{Characteristics.CACHE}).addComponent(SWTLoop.class);
	
						container.as(new Properties[]{Characteristics.CACHE}).addComponent(StfOfficeUIController.class);
						//Busca pra iniciar o controller SWT
						container.getComponent(StfOfficeUIController.class);
						lock[0] = Boolean.FALSE;
						lock.notifyAll();
						loop = container.getComponent(SWTLoop.class);
					}
					log.info("initContainer: lock released");
					loop.startLoop();
				}
			}, "swt-thread");
			// As a daemon, this thread does not keep the JVM alive by itself.
			uiThread.setDaemon(true);
			// The client's own loader, so that lookups through the context loader (JAXB for the
			// menus) find the client's libraries rather than only the bootstrap's.
			uiThread.setContextClassLoader(SWTLoop.class.getClassLoader());
			uiThread.start();
			synchronized (lock) {
				// The caller holds the lock from before starting the thread, so the UI thread can
				// enter its block only once wait releases the monitor. The loop outlasts spurious
				// wakeups and ignores interrupts.
				while (lock[0]) {
					try {
						if (log.isInfoEnabled()) {
							log.info("initContainer: waiting for lock");
						}
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			log.info("initContainer: leaving");
		}
	}
	
	public SWTLoop(Display display) {
		this.display = display;
	}
	
	private void startLoop() {
		log.info("startLoop: starting");
		try {
			while (!display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Throwable t) {
			log.error("Erro no LOOP", t);
		} finally {
			log.info("startLoop: ending");
		}
	}
}
