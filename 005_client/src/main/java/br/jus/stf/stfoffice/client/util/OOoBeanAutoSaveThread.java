package br.jus.stf.stfoffice.client.util;

import br.jus.stf.stfoffice.bootstrap.exception.STFOfficePropertiesFileException;
import br.jus.stf.stfoffice.support.STFOfficeFileManager;
import br.jus.stf.stfoffice.support.STFOfficePropertiesFileManager;

import com.sun.star.beans.PropertyVetoException;
import com.sun.star.comp.beans.NoConnectionException;
import com.sun.star.comp.beans.OOoBean;
import com.sun.star.io.IOException;
import com.sun.star.lang.DisposedException;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jopendocument.dom.ODPackage;

/**
 * Classe responsável pelo autosalvamento periódico de documentos.
 */
public class OOoBeanAutoSaveThread extends Thread {

	/**
	 * Shared by all instances; each instance holds its own bean and naming state.
	 */
	private final static Log log = LogFactory.getLog(OOoBeanAutoSaveThread.class);

	/**
	 * SimpleDateFormat is not thread-safe; this instance is used only by this thread's run loop.
	 */
	private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	private final OOoBean bean;

	/**
	 * Armazena a referência do último arquivo autosalvo.
	 */
	private File nomeUltimoArquivo = null;

	/**
	 * Se esta thread está ativa
	 */
	private volatile boolean ativo = true;

	/**
	 * Identificador do autosalvamento
	 */
	private byte identificador = 0;
	
	/**
	 * Consulta no arquivo de propriedades do STFOffice o número de minutos para autosalvamento. 
	 * Retorna a quantidade de milisegundos equivalentes a esse tempo.
	 * Se houver erro ao recuperar a quantidade de minutos salvos
	 * no arquivo, será retornado o valor padrão do STFOffice.
	 * @return intervalo de autosalvamento em milisegundos
	 */
	private long getIntervaloAutoSalvamento() {
		int quantidadeDeMinutos;
		try {
			quantidadeDeMinutos = STFOfficePropertiesFileManager.getInstancia().getIntervaloMinutosAutoSalvamento();
		} catch (STFOfficePropertiesFileException e) {
			log.warn("Ocorreu um erro ao recuperar a quantidade de minutos do arquivo de propriedades do STFOffice. Retornando valor default...");
			quantidadeDeMinutos = STFOfficePropertiesFileManager.MINUTOS_PADRAO_AUTO_SALVAMENTO;
		}

		// Converts minutes to milliseconds, e.g. 5 minutes gives 5 * 60000 = 300000 ms.
		return quantidadeDeMinutos * 60000;
	}

	/**
	 * Construtor. A thread é criada como daemon.
	 * 
	 * @param bean bean do OOo
	 */
	public OOoBeanAutoSaveThread(OOoBean bean) {
		try {
			log.info("Iniciando thread de autosalvamento...");
			this.bean = bean;
			// Must be set before start(); as a daemon this thread does not keep the JVM alive at
			// exit.
			setDaemon(true);
		} catch (Exception e) {
			throw new AutoSaveException("Erro ao iniciar a thread de autosalvamento!", e);
		}
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	/**
	 * {@inheritDoc} Verifica e faz o autosalvamento
	 */
	@Override
	public void run() {
		try {
			// The flag is checked only between cycles, so setAtivo(false) takes effect after the
			// current sleep and save finish.
			while (ativo) {
				// Sleeps before saving, so the first autosave happens one full interval after
				// start.
				Thread.sleep(getIntervaloAutoSalvamento());
				salvaDocumentoAutomaticamente();
			}
		} catch (DisposedException e) {
			// A disposed document ends the loop quietly. Any other error, including an interrupt
			// during sleep, is logged and rethrown, ending the thread.
			log.info(String.format("A aba do documento foi fechada."));
		} catch (Exception e) {
			log.error("Ocorreu um erro ao realizar o autosalvamento.", e);
			throw new AutoSaveException(e);
		}
		log.info(String.format("Finalizando thread de autosalvamento do documento."));
	}

	private String getCaminhoDoArquivoAutoSalvamento() {
		// Requires nomeUltimoArquivo to be set; it is only called after a first autosave.
		return nomeUltimoArquivo.getAbsolutePath();
	}

	private void salvaDocumentoAutomaticamente() throws IOException, NoConnectionException, NoSuchAlgorithmException,
			PropertyVetoException, java.io.IOException {
		// Salva o documento na pasta de origem para obter suas modificações mais recentes. store()
		// clears the modified flag, which still tells that the user's changes were not sent.
		boolean modificado = bean.getDocument().isModified();
		bean.getDocument().store();
		bean.getDocument().setModified(modificado);

		// The working copy is first copied as "<name>_temp.<ext>" and compared against the last
		// numbered copy.
		File arquivoSalvo = FileUtil.recuperaArquivoDoBean(bean);

		File arquivoPastaAutoSalvamento = copiaArquivoParaPastaDeAutoSalvamento(arquivoSalvo);

		if (nomeUltimoArquivo == null) {
			// The first cycle always produces a numbered copy, with nothing to compare.
			nomeUltimoArquivo = salvaArquivoAutoSalvamento(arquivoPastaAutoSalvamento, bean);
		} else {
			ODPackage arquivoTemporario = new ODPackage(arquivoPastaAutoSalvamento);
			ODPackage ultimoArquivoSalvo = new ODPackage(nomeUltimoArquivo);

			if (isConteudoDiferente(arquivoTemporario, ultimoArquivoSalvo)) {
				nomeUltimoArquivo = salvaArquivoAutoSalvamento(arquivoPastaAutoSalvamento, bean);
			} else {
				log.info(String.format("O conteúdo do arquivo não mudou desde a última verificação. Mantendo o arquivo [%s].", getCaminhoDoArquivoAutoSalvamento()));
			}
		}
	}

	private boolean isConteudoDiferente(ODPackage arquivoTemporario, ODPackage ultimoArquivoSalvo) {
		// Only the content parts are compared, so changes confined to other package entries do not
		// create a new copy.
		return !arquivoTemporario.getContent().asString().equals(ultimoArquivoSalvo.getContent().asString());
	}

	private File salvaArquivoAutoSalvamento(File arquivoOriginal, OOoBean bean) throws java.io.IOException,
			PropertyVetoException, NoConnectionException {
		log.info("O arquivo foi modificado desde a última verificação. Realizando autosalvamento...");
		// Marks the document modified again after the store() done by this cycle.
		bean.getDocument().setModified(true);

		// Inclui o identificador no nome do arquivo (o do documento, não o da cópia "_temp")
		incrementaIdentificador();
		File arquivoAutoSalvamento = new File(arquivoOriginal.getParentFile(),
				montaNomeDoArquivoDestino(FileUtil.recuperaArquivoDoBean(bean), String.valueOf(identificador)));
		FileUtils.copyFile(arquivoOriginal, arquivoAutoSalvamento);

		log.info(String.format("Arquivo salvo automaticamente no local [%s] em [%s].", arquivoAutoSalvamento.getAbsolutePath(),
				DATE_FORMAT.format(new Date())));

		// Removes the "_temp" copy once its numbered copy exists.
		arquivoOriginal.delete();

		return arquivoAutoSalvamento;
	}

	private File copiaArquivoParaPastaDeAutoSalvamento(File arquivoSalvo) throws java.io.IOException {
		return copiaArquivoParaPastaDeAutoSalvamento(arquivoSalvo, null);
	}

	private File copiaArquivoParaPastaDeAutoSalvamento(File arquivoSalvo, String identificador) throws java.io.IOException {
		String nomeDoArquivoDestino = montaNomeDoArquivoDestino(arquivoSalvo, identificador);

		File arquivoDestino = new File(STFOfficeFileManager.getInstancia().getDiretorioAutoSalvamento(), nomeDoArquivoDestino);
		FileUtils.copyFile(arquivoSalvo, arquivoDestino);

		return arquivoDestino;
	}

	private String montaNomeDoArquivoDestino(File arquivoSalvo, String identificador) {
		String nomeDoArquivo = arquivoSalvo.getName();

		// Recupera o nome do arquivo e monta o nome do destino
		if (identificador == null) {
			// A null identifier names the comparison copy, e.g. "parecer.odt" becomes
			// "parecer_temp.odt", and identifier 3 gives "parecer_3.odt".
			identificador = "temp";
		}

		StringBuilder baseName = new StringBuilder();
		baseName.append(FilenameUtils.getBaseName(nomeDoArquivo));
		baseName.append("_");
		baseName.append(identificador);
		baseName.append(".");
		baseName.append(FilenameUtils.getExtension(nomeDoArquivo));

		return baseName.toString();
	}

	private void incrementaIdentificador() {
		if (identificador < 9) {
			identificador += 1;
		} else {
			identificador = 1;
		}
	}

}
