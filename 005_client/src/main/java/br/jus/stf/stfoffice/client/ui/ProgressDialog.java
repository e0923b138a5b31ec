/*
 * Shows a borderless, always-on-top, partly transparent progress window driven through the
 * ActivityListener callbacks. The first callback builds the window lazily: init creates it on the
 * display's thread with syncExec. Each callback then posts its change with asyncExec, so calls may
 * come from any thread and are applied in the order posted. activityStarted sets the title and
 * opens the window, the activityIsHappening overloads update the detail line (and the bar) and
 * show it, and activityEnded or activityException hide it.
 */
package br.jus.stf.stfoffice.client.ui;

import br.jus.stf.stfoffice.ActivityListener;
import br.jus.stf.stfoffice.client.util.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Representa um dialog de progresso do Client SWT.
 *
 */
public class ProgressDialog implements ActivityListener {
	
	public Shell shell;
	private Label labelDescricaoOperacao;
	private Label labelDetalheOperacao;
	private ProgressBar bar;

	private final Display display;

	private boolean initialized;

	/**
	 * Inicia um dialog de progresso.
	 * @param display         DSO SWT.
	 */
	public ProgressDialog(Display display) {
		this.display = display;
	}
	
	/**
	 * The method is synchronized and the flag is set before building, so concurrent first callers
	 * wait until the first has built the shell, and later calls return at once. Because syncExec
	 * blocks until the build ends, shell is set when init returns.
	 */
	private synchronized void init() {
		if (initialized){
			return;
		} else {
			initialized = true;
		}
		display.syncExec(new Runnable() {
			public void run() {
				shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
				shell.setSize(280, 100);
				// The background image comes from the classpath resource ProgressDialog.png; alpha
				// 230 of 255 leaves the window slightly see-through.
				final Image backImg = new Image(display, ProgressDialog.class.getClassLoader().getResourceAsStream("ProgressDialog.png"));
				shell.setAlpha(230);
				shell.setBackgroundImage(backImg);
				shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
				final GridLayout grid = new GridLayout(1, true);
				// Every row is laid out alike, each with its own GridData (it caches the sizes of
				// its control).
				shell.setLayout(grid);
				shell.setLayoutData(novoGridData());
				final Label topSpace = new Label(shell, SWT.CENTER);
				topSpace.setLayoutData(novoGridData());
				labelDescricaoOperacao = new Label(shell, SWT.CENTER);
				labelDescricaoOperacao.setLayoutData(novoGridData());
				labelDescricaoOperacao.setText("");
				final FontData fontData = new FontData();
				fontData.setHeight(10);
				fontData.setStyle(SWT.BOLD);
				final Font font = new Font(display, fontData);
				labelDescricaoOperacao.setFont(font);
				bar = new ProgressBar(shell, SWT.NONE);
				bar.setMinimum(0);
				bar.setMaximum(100);
				bar.setSelection(0);
				bar.setLayoutData(novoGridData());
				labelDetalheOperacao = new Label(shell, SWT.CENTER);
				labelDetalheOperacao.setLayoutData(novoGridData());
				labelDetalheOperacao.setText("");
				shell.layout();
				SWTUtils.centerShell(shell);
			}
		});
	}

	/**
	 * Returns a new instance for each control, centered in its cell, taking extra horizontal
	 * space, with a minimum of 250 by 80 pixels.
	 */
	private static GridData novoGridData() {
		final GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		gridData.minimumWidth = 250;
		gridData.minimumHeight = 80;
		return gridData;
	}

	@Override
	public void activityEnded() {
		init();
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				shell.setVisible(false);
			}
		});
	}

	@Override
	public void activityIsHappening(final String detail) {
		init();
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				labelDetalheOperacao.setText(detail);
				shell.setVisible(true);
			}
		});
	}

	public void activityIsHappening(final String detail, final double ratioComplete) {
		init();
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				labelDetalheOperacao.setText(detail);
				// A percentage, as ActivityListener names it, on the bar's 0..100 range; for
				// example 45.6 gives 46.
				bar.setSelection((int) Math.round(ratioComplete));
				shell.setVisible(true);
			}
		});
	}

	@Override
	public void activityStarted(final String description) {
		init();
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				labelDescricaoOperacao.setText(description);
				// open makes the shell visible and gives it focus; the other callbacks only toggle
				// its visibility.
				shell.open();
				shell.setVisible(true);
			}
		});
	}

	/**
	 * Faz um teste no dialog de progresso DSO SWT.
	 * @param args
	 * @throws Exception
	 */
	public static void main(final String[] args) throws Exception {
		new ProgressDialog(new Display());
	}
	
	public void activityException(final String reason, Exception e) {
		init();
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The box blocks this UI runnable until OK is pressed, and only then is the window
				// hidden; reason is set as the box's title.
				final MessageBox msg = new MessageBox(shell, SWT.OK);
				msg.setText(reason);
				msg.open();
				shell.setVisible(false);
			}
		});
	}
}
