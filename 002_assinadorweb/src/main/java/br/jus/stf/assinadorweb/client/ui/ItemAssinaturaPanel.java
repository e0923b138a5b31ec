/*
 * A panel for one document being signed, showing its description, a status icon, a progress bar
 * and a message. The constructor builds the widgets first, then creates an AssinaturaObservable
 * for the item, registers both this panel and the given GUI observer, and hands it to the shared
 * executor. If the executor is shut down, the task runs inline instead. Each notification queues a
 * refresh on the event thread, and that refresh reads the observable's current state.
 */
package br.jus.stf.assinadorweb.client.ui;

import br.jus.stf.assinadorweb.client.negocio.AssinadorObjects;
import br.jus.stf.assinadorweb.client.negocio.AssinaturaObservable;
import br.jus.stf.assinadorweb.client.negocio.ItemAssinatura;
import br.jus.stf.assinadorweb.client.util.AssinadorUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

/**
 * Painel que exibe graficamente as informações de cada documento em assinatura.
 *
 */
public class ItemAssinaturaPanel extends JPanel implements Observer {

	private static final long serialVersionUID = 2952692085326589611L;
	private JLabel lblDocumento;
	private JProgressBar prbAndamento;
	private JLabel lblIcone;
	private JLabel lblMensagem;
	
	/**
	 * @wbp.parser.constructor
	 */
	public ItemAssinaturaPanel(ItemAssinatura itemAssinatura, AssinadorObjects assinadorObjects, Observer guiObserver, boolean cancelar) {
		this.setBackground(Color.WHITE);
		this.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		Dimension dimension = new Dimension(AssinadorUIUtils.LARGURA_PANEL, AssinadorUIUtils.ALTURA_ASSINATURA_PANEL);
		this.setPreferredSize(dimension);
		this.setSize(dimension);
		// The panel stays hidden while it is being built; inicializaPanel makes it visible as its
		// last step.
		this.setVisible(false);
		inicializaPanel(itemAssinatura);
		// The task is created only after the widgets exist, so an early notification never finds
		// the labels null.
		AssinaturaObservable assinaturaObservable = montaAssinaturaObservable(itemAssinatura, assinadorObjects, guiObserver, cancelar);
		executaThread(assinadorObjects, assinaturaObservable);
			
	}

	private void executaThread(AssinadorObjects assinadorObjects, AssinaturaObservable assinaturaObservable) {
		ExecutorService executor = assinadorObjects.getExecutor();
		// Once the executor has been shut down (cancelled), the task runs in the calling thread,
		// and the constructor returns only after it finishes.
		if (executor.isShutdown()) {
			assinaturaObservable.run();
		} else {
			executor.execute(assinaturaObservable);
		}
	}
	
	private AssinaturaObservable montaAssinaturaObservable(ItemAssinatura itemAssinatura,
			AssinadorObjects assinadorObjects,
			Observer guiObserver, 
			boolean cancelar) {
		AssinaturaObservable threadAssinatura =  new AssinaturaObservable(itemAssinatura, 
				assinadorObjects, cancelar);
		threadAssinatura.addObserver(this);
		// Both observers receive every change; this panel only queues a repaint task, and
		// guiObserver handles the rest of the run.
		threadAssinatura.addObserver(guiObserver);
		return threadAssinatura;
	}

	private void inicializaPanel(ItemAssinatura itemAssinatura) {
		setLayout(new BorderLayout(0, 0));
		
		lblDocumento = new JLabel(itemAssinatura.getDescricao());
		lblDocumento.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblDocumento.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_COMPONENTE_PANEL, AssinadorUIUtils.ALTURA_LABEL));
		lblDocumento.setSize(new Dimension(AssinadorUIUtils.LARGURA_COMPONENTE_PANEL, AssinadorUIUtils.ALTURA_LABEL));
		add(lblDocumento, BorderLayout.NORTH);
		
		lblIcone = new JLabel();
		lblIcone.setIcon(AssinadorIconsFactory.getInstance().getIcon(AssinadorIconsFactory.SPINNER));
		add(lblIcone, BorderLayout.WEST);
		
		prbAndamento = new JProgressBar();
		prbAndamento.setMinimum(0);
		// Progress is in the range 0 to 100; the default model clamps any value outside it.
		prbAndamento.setMaximum(100);
		prbAndamento.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_COMPONENTE_PANEL, 20));
		prbAndamento.setSize(new Dimension(AssinadorUIUtils.LARGURA_COMPONENTE_PANEL, 20));
		add(prbAndamento, BorderLayout.CENTER);
		
		// This text stays until the first notification arrives.
		lblMensagem = new JLabel("Aguardando processamento...");
		lblMensagem.setPreferredSize(new Dimension(AssinadorUIUtils.LARGURA_COMPONENTE_PANEL, 40));
		lblMensagem.setSize(new Dimension(AssinadorUIUtils.LARGURA_COMPONENTE_PANEL, 40));
		add(lblMensagem, BorderLayout.SOUTH);
		
		this.setVisible(true);
	}
	
	/**
	 * Notifications from any other kind of Observable are ignored. The panel is updated on the
	 * event thread: a label builds its HTML view on the thread that sets its text, and Swing's
	 * HTML parser stops on an interrupted thread, as the pool's are after a cancel.
	 */
	@Override
	public void update(Observable observable, Object arg) {
		if (observable instanceof AssinaturaObservable) {
			final AssinaturaObservable assinaturaObservable = (AssinaturaObservable) observable;
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// Values are read when the task runs, not when it was notified, so several
					// quick notifications can each show the latest state.
					updatePanelData(assinaturaObservable);
				}
			});
		}
	}

	private void updatePanelData(AssinaturaObservable assinaturaObservable) {
		lblDocumento.setText(assinaturaObservable.getDescricao());
		// The status supplies the image path that is passed to AssinadorIconsFactory, and a new
		// icon is loaded on every update.
		lblIcone.setIcon(AssinadorIconsFactory.getInstance().getIcon(assinaturaObservable.getStatusAssinatura().getImagem()));
		prbAndamento.setValue(assinaturaObservable.getProgresso());
		lblMensagem.setText(AssinadorUIUtils.montaTextoParaLabel(assinaturaObservable.getMensagem()));
	}

	
}
