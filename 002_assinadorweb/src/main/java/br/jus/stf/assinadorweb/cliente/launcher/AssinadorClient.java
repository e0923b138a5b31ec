/*
 * Starts the desktop signer from the command line. main sets up logging before anything else, so
 * argument parsing is already logged. It then turns the arguments into ParametrosAssinador and
 * hands them to a new AssinadorGUI. Any failure while parsing or while building the window is
 * logged and shown to the user in a generic error dialog.
 */
package br.jus.stf.assinadorweb.cliente.launcher;

import br.jus.stf.assinadorweb.client.ui.AssinadorGUI;
import br.jus.stf.assinadorweb.client.util.AssinadorFileManager;
import br.jus.stf.assinadorweb.client.util.AssinadorUIUtils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssinadorClient {

	private static final Logger logger = LoggerFactory
			.getLogger(AssinadorClient.class);

	private static final String MENSAGEM_ERRO_INICIO = "Ocorreu um erro ao iniciar o Assinador Digital. Contate a informática.";

	public static void main(String[] args) {
		initLog();
		ParametrosAssinador parametros;
		try {
			// Malformed or missing arguments surface here as runtime exceptions, such as an index
			// error or a NumberFormatException, and stop the launch.
			parametros = ParametrosAssinador.criaInstanciaComArgumentos(args);
		} catch (RuntimeException e) {
			logger.error("Parâmetros inválidos para o Assinador Digital", e);
			AssinadorUIUtils.mostraErro(null, MENSAGEM_ERRO_INICIO);
			return;
		}
		AssinadorClient client = new AssinadorClient();
		client.start(parametros);
	}
	
	public void start(ParametrosAssinador parametros){
		logger.info("Iniciando Assinador Digital...");
		try {
			// Errors thrown while the window is being built are caught below and shown in the same
			// generic dialog.
			new AssinadorGUI(parametros);

		} catch (Exception e) {
			logger.error("Ocorreu um erro ao executar o Assinador Digital", e);
			AssinadorUIUtils.mostraErro(null, MENSAGEM_ERRO_INICIO);
		}
		
	}

	private static void initLog() {
		PatternLayout pattern = new PatternLayout(
				"%d{dd/MMM/yyyy HH:mm:ss,SSS} %5p %c{1}:%L - %m%n");
		// BasicConfigurator adds its own console appender, which removeAllAppenders then drops so
		// the patterned console and file appenders replace it.
		BasicConfigurator.configure();
		org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
		rootLogger.removeAllAppenders();
		rootLogger.addAppender(new ConsoleAppender(pattern));
		// Log entries are written both to the console and to the per-run file from
		// AssinadorFileManager.
		adicionaAppenderParaArquivoDeLog(pattern, rootLogger);
		rootLogger.setLevel(Level.ALL);
	}
	
	private static void adicionaAppenderParaArquivoDeLog(PatternLayout pattern, org.apache.log4j.Logger rootLogger){
		try {
			File arquivoDeLog = AssinadorFileManager.getInstancia().getArquivoDeLog();
			// The appender is in append mode, so a run that reuses an existing file name adds to
			// it.
			rootLogger.addAppender(new FileAppender(pattern, arquivoDeLog.getAbsolutePath(), true));
			logger.info("Logger configurado com sucesso, logando em :"+arquivoDeLog.getAbsolutePath());
		} catch (IOException e) {
			logger.error("Não foi possível configurar o arquivo de log!",e);
		}
		
	}

}
