package br.jus.stf.stfoffice.bootstrap;

import br.jus.stf.stfoffice.bootstrap.exception.STFOfficeBootstrapException;
import br.jus.stf.stfoffice.bootstrap.startup.STFOfficeStartupDialog;
import br.jus.stf.stfoffice.bootstrap.startup.util.SwingUtils;
import br.jus.stf.stfoffice.support.BrOfficeProcessStarter;
import br.jus.stf.stfoffice.support.JavaWebStartInstanceManager;
import br.jus.stf.stfoffice.support.STFOfficeFileManager;
import br.jus.stf.stfoffice.support.STFOfficePropertiesFileManager;

import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Classe principal do bootstrap do STFOffice, iniciada pelo Java Web Start com os argumentos do JNLP.
 * 
 * Confere os pré-requisitos, inicia o BrOffice e o bootstrap, e processa as requisições recebidas:
 * a da própria execução e as das execuções seguintes, que chegam pelo listener do
 * SingleInstanceService. O laço de processamento mantém a JVM ativa.
 */
public class STFOfficeContext {

	private static final Logger logger = Logger.getLogger(STFOfficeContext.class);

	private static final RequisicaoQueue requisicoes = new RequisicaoQueue();

	public static void main(String[] args) {
		configuraLog();
		try {
			if (!isInstalacaoOK()) {
				logger.error("Pré-requisitos do STFOffice não satisfeitos. Encerrando...");
				System.exit(1);
			}
			BrOfficeProcessStarter.iniciaProcessoBrOffice();
			Runtime.getRuntime().addShutdownHook(new Thread(STFOfficeContext::finaliza));
			STFOfficeBootstrap.start();
			JavaWebStartInstanceManager.loadInstance();
			adicionarRequisicao(args);
		} catch (Exception e) {
			logger.error("Erro ao iniciar o STFOffice!", e);
			System.exit(1);
		}
		processaRequisicoes();
	}

	/**
	 * Adiciona uma requisição (os argumentos de uma execução) à fila de processamento.
	 */
	public static void adicionarRequisicao(String[] args) throws STFOfficeBootstrapException {
		try {
			requisicoes.put(args);
		} catch (InterruptedException e) {
			throw new STFOfficeBootstrapException("Não foi possível adicionar a requisição à fila!", e);
		}
	}

	private static void processaRequisicoes() {
		while (true) {
			try {
				STFOfficeBootstrap.processaRequisicao(requisicoes.take());
			} catch (InterruptedException e) {
				logger.error("Processamento de requisições interrompido!", e);
				return;
			} catch (Exception e) {
				logger.error("Erro ao processar a requisição!", e);
				SwingUtils.reportarErro(e.getMessage(), "Erro no STFOffice.");
			}
		}
	}

	private static boolean isInstalacaoOK() throws Exception {
		if (!STFOfficePropertiesFileManager.getInstancia()
				.isPropriedadeAtivada(STFOfficePropertiesFileManager.CONFERIR_PRE_REQUISITOS)) {
			return true;
		}
		STFOfficeStartupDialog dialogo = new STFOfficeStartupDialog();
		dialogo.mostrar();
		// No EDT, pois o Fechar e o X também liberam o frame, e um dispose concorrente pode não retornar
		SwingUtilities.invokeAndWait(dialogo::dispose);
		return dialogo.isInstalacaoOK();
	}

	private static void finaliza() {
		BrOfficeProcessStarter.finalizaProcessoBrOffice();
		JavaWebStartInstanceManager.unloadInstance();
	}

	private static void configuraLog() {
		BasicConfigurator.configure();
		try {
			Logger.getRootLogger().addAppender(new FileAppender(new PatternLayout("%d %-5p [%t] %c - %m%n"),
					STFOfficeFileManager.getInstancia().getArquivoDeLog().getAbsolutePath()));
		} catch (IOException e) {
			logger.error("Não foi possível abrir o arquivo de log!", e);
		}
	}
}
