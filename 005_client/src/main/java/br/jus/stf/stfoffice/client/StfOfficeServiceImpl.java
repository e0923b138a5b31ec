/*
 * Bridges service requests to the SWT user interface and to office beans. Dialog requests turn
 * service enums into SWT style bits through static maps, run a MessageBox on the display thread
 * and map the pressed button back to an option. Document requests put a DocumentInfo into the
 * caller's container and pass it to the UI controller, unless a tab already serves that container.
 * RTF/ODT conversions load the input into a bean from the shared provider, store it with an export
 * filter, then always release the bean and window; the single-argument variants write to a new
 * temp file through the two-file methods.
 */
package br.jus.stf.stfoffice.client;

import br.jus.stf.stfoffice.DocumentService.StfOfficeDialogOption;
import br.jus.stf.stfoffice.DocumentService.StfOfficeDialogType;
import br.jus.stf.stfoffice.RtfOdfConverterException;
import br.jus.stf.stfoffice.StfOfficeService;
import br.jus.stf.stfoffice.StfOfficeServiceException;
import br.jus.stf.stfoffice.client.ui.StfOfficeUIController;
import br.jus.stf.stfoffice.client.util.OOoBeanProvider;

import com.sun.star.beans.PropertyValue;
import com.sun.star.comp.beans.OOoBean;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import javax.swing.JWindow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.picocontainer.MutablePicoContainer;

/**
 * Implementação dos serviços StfOffice que atua como um controlador das
 * funções do aplicativo a partir da interface com o usuário e as requisições
 * de outros sistemas.
 */
public class StfOfficeServiceImpl implements StfOfficeService {

	private static final Log log = LogFactory.getLog(StfOfficeServiceImpl.class);

	/**
	 * Componente de interface com o usuário.
	 */
	private final StfOfficeUIController uiController;

	private final OOoBeanProvider beanProvider;

	/**
	 * Filled in the static block, then inverted into the reverse map below, so both directions
	 * always hold the same four pairs; the inversion is one-to-one only because the four SWT
	 * button flags differ.
	 */
	private static final Map<StfOfficeDialogOption, Integer> dialogOpFlagMap = new HashMap<StfOfficeDialogOption, Integer>();
	private static final Map<Integer, StfOfficeDialogOption> dialogFlagOpMap;
	/**
	 * The icon flag chosen here is ORed into the MessageBox style together with the button flags.
	 */
	private static final Map<StfOfficeDialogType, Integer> dialogTypeFlagMap;
	
	static {
		dialogOpFlagMap.put(StfOfficeDialogOption.YES, SWT.YES);
		dialogOpFlagMap.put(StfOfficeDialogOption.NO, SWT.NO);
		dialogOpFlagMap.put(StfOfficeDialogOption.OK, SWT.OK);
		dialogOpFlagMap.put(StfOfficeDialogOption.CANCEL, SWT.CANCEL);
		
		dialogFlagOpMap = new HashMap<Integer, StfOfficeDialogOption>();
		for (Map.Entry<StfOfficeDialogOption, Integer> e : dialogOpFlagMap.entrySet()) {
			dialogFlagOpMap.put(e.getValue(), e.getKey());
		}
		
		dialogTypeFlagMap = new HashMap<StfOfficeDialogType, Integer>();
		dialogTypeFlagMap.put(StfOfficeDialogType.ERROR, SWT.ICON_ERROR);
		dialogTypeFlagMap.put(StfOfficeDialogType.INFO, SWT.ICON_INFORMATION);
		dialogTypeFlagMap.put(StfOfficeDialogType.QUESTION, SWT.ICON_QUESTION);
		dialogTypeFlagMap.put(StfOfficeDialogType.WARNING, SWT.ICON_WARNING);
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public StfOfficeDialogOption enviarDialogo(String mensagem,
			String titulo, StfOfficeDialogOption[] operacoes,
			StfOfficeDialogType tipo) {
		StfOfficeDialogOption res = null;
		// A null message shows no dialog and returns null.
		if (mensagem != null) {
			// Button flags are ORed into one value, e.g. {YES, NO} gives SWT.YES | SWT.NO, so the
			// box shows both buttons; an empty array leaves 0, and only the modality and icon bits
			// are set.
			int swtOption = 0;
			for (int i = 0; i < operacoes.length; i++) {
				StfOfficeDialogOption op = operacoes[i];
				if (i == 0) {
					swtOption = dialogOpFlagMap.get(op);
				} else {
					swtOption |= dialogOpFlagMap.get(op);
				}
			}
			// APPLICATION_MODAL blocks input to the application's other windows until the user
			// answers.
			final int style = SWT.APPLICATION_MODAL | swtOption
					| dialogTypeFlagMap.get(tipo);
			// SWT widgets must be created on the display's thread, so the box is built inside a
			// task whose future carries the pressed flag back to the calling thread.
			RunnableFuture<Integer> result = new FutureTask<Integer>(
					new Callable<Integer>() {
						@Override
						public Integer call() throws Exception {
							MessageBox messageBox = new MessageBox(
									uiController.getShell(), style);
							messageBox.setText(titulo);
							messageBox.setMessage(mensagem);
							return messageBox.open();
						}
					});
			// asyncExec queues the task and returns at once; the get() below is what waits for the
			// answer.
			uiController.getDisplay().asyncExec(result);
			try {
				// open() returns the flag of the pressed button. A flag not in the reverse map or an
				// interruption (whose status is kept) leaves res null; a failed dialog is thrown.
				res = dialogFlagOpMap.get(result.get());
			} catch (InterruptedException e) {
				log.error("Interrompido aguardando a resposta do diálogo", e);
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				throw new IllegalStateException("Erro ao exibir o diálogo", e.getCause());
			}
		}
		return res;
	}

	/**
	 * Construtor.
	 */
	public StfOfficeServiceImpl(StfOfficeUIController uiController) {
		// Only checked when assertions are enabled.
		assert uiController != null;
		this.uiController = uiController;
		// One provider per service; each conversion takes a new bean from it and stops that bean's
		// connection when done.
		this.beanProvider = new OOoBeanProvider();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void abreDocumento(String title, File docFile,
			MutablePicoContainer docContainer, String usuarioBloqueio,
			String usuarioPermissaoEditarTexto, Boolean somenteLeitura,
			Boolean somenteSalvar, Boolean rodape, String dataAlteracao,
			String... mensagensDeAbertura) throws StfOfficeServiceException {
		// When a tab already handles this container, only focus is requested and the container is
		// left unchanged; otherwise the request data goes into the container first, so the
		// controller can read it when it opens the document.
		if (!uiController.existeTabTratandoRequisicao(docContainer)) {
			docContainer.addComponent(new DocumentInfo(title, docFile,
					usuarioBloqueio, usuarioPermissaoEditarTexto, somenteLeitura,
					somenteSalvar, rodape, dataAlteracao, mensagensDeAbertura));
			uiController.abrirDocumento(docContainer);
		} else {
			uiController.requestFocus();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void odtToRtf(File odtInput, File rtfOutput)
			throws RtfOdfConverterException {
		JWindow frame = null;
		OOoBean bean = null;
		try {
			// The bean is put into a shown window of zero size, so it has a host window while
			// nothing is visible.
			frame = new JWindow();
			frame.setLayout(new BorderLayout());
			frame.setSize(0, 0);
			bean = this.beanProvider.provide();
			frame.add(bean, BorderLayout.CENTER);
			frame.setVisible(true);
			bean.loadFromURL(odtInput.toURI().toString()
					.replaceFirst("file:", "file://"), null);
			bean.aquireSystemWindow();
			// Overwrite lets storeToURL replace an existing file, such as the empty temp file made
			// by odtToRtf(File); FilterName picks the export format.
			PropertyValue[] parametros = new PropertyValue[2];

			parametros[0] = new PropertyValue();
			parametros[0].Name = "Overwrite";
			parametros[0].Value = new Boolean(true);

			parametros[1] = new PropertyValue();
			parametros[1].Name = "FilterName";
			parametros[1].Value = "Rich Text Format";

			bean.storeToURL(rtfOutput.toURI().toString()
					.replaceFirst("file:", "file://"), parametros);
		} catch (Exception e) {
			throw new RtfOdfConverterException(e);
		} finally {
			// Runs on success and on failure.
			encerraConversao(bean, frame);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rtfToOdt(File rtfInput, File odtOutput)
			throws RtfOdfConverterException {
		JWindow frame = null;
		OOoBean bean = null;
		try {
			if (log.isInfoEnabled()) {
				log.info("rtfToOdt: rtfInput = " + rtfInput + ", odtOutput = " + odtOutput);
			}
			frame = new JWindow();
			frame.setLayout(new BorderLayout());
			frame.setSize(0, 0);
			bean = this.beanProvider.provide();
			frame.add(bean, BorderLayout.CENTER);
			frame.setVisible(true);
			
			String url = rtfInput.toURI().toString();
			url = url.replaceFirst("file:", "file://");
			log.info("rtfToOdt: url(1) = " + url);
			
			bean.loadFromURL(url, new PropertyValue[0]);
			
			bean.aquireSystemWindow();
			PropertyValue[] parametros = new PropertyValue[2];

			parametros[0] = new PropertyValue();
			parametros[0].Name = "Overwrite";
			parametros[0].Value = new Boolean(true);

			parametros[1] = new PropertyValue();
			parametros[1].Name = "FilterName";
			// "writer8" selects the ODF text export, matching the .odt output.
			parametros[1].Value = "writer8";
			
			url = odtOutput.toURI().toString();
			url = url.replaceFirst("file:", "file://");
			log.info("rtfToOdt: url(2) = " + url);
			
			bean.storeToURL(url, parametros);
		} catch (Exception e) {
			throw new RtfOdfConverterException(e);
		} finally {
			encerraConversao(bean, frame);
		}
	}

	/**
	 * Stops the conversion's office connection and hides and disposes its window, also when the
	 * conversion failed (either may still be null then).
	 */
	private void encerraConversao(OOoBean bean, JWindow frame) {
		if (bean != null) {
			bean.stopOOoConnection();
		}
		if (frame != null) {
			frame.setVisible(false);
			frame.dispose();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public File rtfToOdt(File rtfInput) throws RtfOdfConverterException {
		try {
			// createTempFile makes an empty file that the conversion overwrites; deleteOnExit
			// removes it when the JVM exits, so callers must copy it to keep it. Only the
			// temp-file IOException is wrapped here; conversion errors come through unchanged.
			File res = File.createTempFile("stfoffice-conv", ".odt");
			res.deleteOnExit();
			rtfToOdt(rtfInput, res);
			return res;
		} catch (IOException e) {
			throw new RtfOdfConverterException("Erro em rtfToOdt", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public File odtToRtf(File odtInput) throws RtfOdfConverterException {
		try {
			// Same steps as rtfToOdt(File), with a .rtf suffix.
			File res = File.createTempFile("stfoffice-conv", ".rtf");
			res.deleteOnExit();
			odtToRtf(odtInput, res);
			return res;
		} catch (IOException e) {
			throw new RtfOdfConverterException("Erro em odtToRtf", e);
		}
	}

}
