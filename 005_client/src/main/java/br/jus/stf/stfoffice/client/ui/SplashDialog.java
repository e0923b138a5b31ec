package br.jus.stf.stfoffice.client.ui;

import br.jus.stf.stfoffice.ActivityListener;
import br.jus.stf.stfoffice.client.util.SWTUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Expressa graficamente o status em gerar da aplicacao por meio de uma tela de inicializacao do Client SWT.
 *
 */
public class SplashDialog implements ActivityListener {

	public Shell shell;
	private Label labelDescricaoOperacao;
	private Label labelDetalheOperacao;
	private ProgressBar bar;

	private Log log = LogFactory.getLog(SplashDialog.class);
	private Display display;
	
	/**
	 * Static, so every instance shares one lock and constructors run one at a time.
	 */
	private static final Object initLock = new Object();

	/**
	 * Guarded by initLock: set by the UI thread once init has ended, whether or not it succeeded.
	 */
	private boolean initTerminado = false;

	private void startUILoop() {
		if (log.isTraceEnabled()) {
			log.trace("Entrando LOOP UI");
		}
		try {
			while ( ! display.isDisposed() ) {
				if ( !display.readAndDispatch() )
					display.sleep();
			}
		} catch (Throwable t) {
			log.error("Erro no LOOP", t);
		}
		if (log.isTraceEnabled()) {
			log.trace("Saindo LOOP UI");
		}
	}

	/**
	 * Starts a non-daemon UI thread that creates the Display and shell, then blocks until init has
	 * finished. The thread then runs the event loop, which keeps the JVM alive until the display
	 * is disposed.
	 */
	public SplashDialog() {
		synchronized (initLock) {
			final Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (initLock) {
						try {
							init();
						} finally {
							initTerminado = true;
							initLock.notifyAll();
						}
					}
					startUILoop();
				}
			});
			t.setName("SWT-UI-Thread");
			t.setDaemon(false);
			t.start();
			try {
				// The caller holds initLock while starting the thread, so the thread's notifyAll
				// cannot fire before this wait; the loop outlasts spurious wakeups. A failed init
				// also ends the wait (its error ends the UI thread). If interrupted, the
				// constructor returns without waiting for init.
				while (!initTerminado) {
					initLock.wait();
				}
			} catch (InterruptedException e) {}
		}
	}

	private void init() {
		// The Display is created on this thread, so it owns every widget. Other threads must reach
		// the widgets through asyncExec.
		display = new Display();
		shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
		shell.setSize(349, 228);
		final Image backImg = new Image(display, ProgressDialog.class.getClassLoader().getResourceAsStream("stflogoSplash.png"));
		shell.setBackgroundImage(backImg);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		final Label topSpace = new Label(shell, SWT.CENTER);
		labelDescricaoOperacao = new Label(shell, SWT.CENTER);
		labelDescricaoOperacao.setText("");
		int margem = 17;
		// Width is the shell width minus both margins: 349 - 2*17 = 315. This matches the bar at x
		// 17, width 315.
		labelDescricaoOperacao.setBounds(margem, 165, shell.getSize().x-(margem*2), 21);
		final FontData fontData = new FontData();
		fontData.setHeight(10);
		fontData.setStyle(SWT.BOLD);
		final Font font = new Font(display, fontData);
		labelDescricaoOperacao.setFont(font);
		bar = new ProgressBar(shell, SWT.HORIZONTAL);
		bar.setBounds(17, 190, 315, 21);
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setSelection(0);
		labelDetalheOperacao = new Label(shell, SWT.CENTER);
		labelDetalheOperacao.setText("");
		shell.layout();
		SWTUtils.centerShell(shell);
		shell.open();
	}

	@Override
	public void activityEnded() {
		// Posted asynchronously. shell is set once the constructor has returned.
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				shell.setVisible(false);
			}
		});
	}

	@Override
	public void activityIsHappening(final String detail) {
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The detail text replaces the description in the same label.
				labelDescricaoOperacao.setText(detail);
			}
		});
	}

	public void activityIsHappening(final String detail, final double ratioComplete) {
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				labelDescricaoOperacao.setText(detail);
				// The ratio 0..1 is scaled to 0..100; main passes i/100.0, so 0.37 gives 37.
				bar.setSelection((int) Math.round(ratioComplete * 100));
			}
		});
	}

	@Override
	public void activityStarted(final String description) {
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				labelDescricaoOperacao.setText(description);
				shell.setVisible(true);
			}
		});
	}

	/**
	 * Unlike the other callbacks, this one touches widgets on the calling thread, so it must be
	 * called from the UI thread. It blocks until the box is dismissed, then closes the shell.
	 */
	public void activityException(final String reason, Exception e) {
		final MessageBox msg = new MessageBox(shell, SWT.OK);
		msg.setText(reason);
		msg.open();
		shell.close();
	}

	/**
	 * Faz um teste no dialogo de splash.
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Runs progress from 0 to 99 over about ten seconds, then hides the splash. The non-daemon
		// UI thread keeps the process alive.
		final SplashDialog sd = new SplashDialog();
		for ( int i=0; i<100; i++ ) {
			sd.activityIsHappening("Nice "+i,i/100.0);
			Thread.sleep(100);
		}
		sd.activityEnded();
	}
}
