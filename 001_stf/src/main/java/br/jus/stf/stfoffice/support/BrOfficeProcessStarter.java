/*
 * Starts the office suite executable as a child process and keeps a static handle to it, so
 * finalizaProcessoBrOffice can destroy it later. The executable is the OS-specific file name
 * inside the directory reported by BrOfficeInstallationScanner. It is checked for read and execute
 * permission, then launched with no-window flags and an -accept argument. Two daemon threads copy
 * its stdout and stderr into the log. Start must come before finalize; otherwise finalize only
 * logs a warning.
 */
package br.jus.stf.stfoffice.support;

import br.jus.stf.stfoffice.bootstrap.exception.BrOfficeNaoInstaladoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class BrOfficeProcessStarter {
	/**
	 * Assigned on each start and never cleared, so a second start replaces the handle and only the
	 * latest process can be destroyed through this class.
	 */
	private static Process processoBrOffice;
	private static final String NOME_SOFFICE_LINUX = "soffice";
	private static final String NOME_SOFFICE_WINDOWS = "soffice.exe";
	private static final Logger logger = Logger.getLogger(BrOfficeProcessStarter.class);
	

	/**
	 * Locating and launching failures are wrapped in BrOfficeProcessStartupException, while the
	 * exception thrown by the permission check passes through as is.
	 */
	public static void iniciaProcessoBrOffice() throws BrOfficeProcessStartupException {
		try {
			iniciaProcessoDoBrOffice(getArquivoExecutavelBrOffice());
		} catch (BrOfficeNaoInstaladoException e) {
			throw new BrOfficeProcessStartupException(e);
		} catch (IOException e) {
			throw new BrOfficeProcessStartupException(e);
		} catch (InterruptedException e) {
			throw new BrOfficeProcessStartupException(e);
		}
	}
	
	public static void finalizaProcessoBrOffice() {
		if (processoBrOffice != null) {
			logger.info("Finalizando processo do BrOffice...");
			processoBrOffice.destroy();
			logger.info("Processo do BrOffice finalizado!");
		}
		else {
			logger.warn("Não foi encontrado um processo válido do BrOffice. Verifique se o processo foi iniciado anteriormente.");
		}
	}
	
	private static File getArquivoExecutavelBrOffice() throws BrOfficeNaoInstaladoException, BrOfficeProcessStartupException {
		File executavelBrOffice = new File(getDiretorioProgram(), getNomeDoExecutavel());

		// Logged before the check, so the log shows the path even when it is then rejected.
		logger.info(String.format("Executável do BrOffice localizado em [%s].", executavelBrOffice.getAbsolutePath()));
		
		if ( isArquivoNaoPodeSerExecutado(executavelBrOffice) )
			throw new BrOfficeProcessStartupException(String.format("Não foi possível localizar ou executar o arquivo localizado em [%s]! Verifique as permissões do usuário!", executavelBrOffice.getAbsolutePath()));

		return executavelBrOffice;
	}
	
	private static String getNomeDoExecutavel() {
		return BrOfficeInstallationScanner.isWindows() ? NOME_SOFFICE_WINDOWS : NOME_SOFFICE_LINUX;
	}
	
	private static File getDiretorioProgram() throws BrOfficeNaoInstaladoException {
		return BrOfficeInstallationScanner.getInstancia().getDiretorioProgram();
	}
	
	private static boolean isArquivoNaoPodeSerExecutado(File executavelBrOffice) {
		// True if either permission is missing: a readable file without execute permission is
		// rejected, and a missing file fails both checks.
		return !(executavelBrOffice.canRead() && executavelBrOffice.canExecute());
	}

	private static void iniciaProcessoDoBrOffice(File executavelBrOffice) throws IOException, InterruptedException {
		String[] cmdArray = criaArrayDeComandoDoOffice(executavelBrOffice);
		
		logger.info("Iniciando processo do BrOffice...");
		processoBrOffice = Runtime.getRuntime().exec(cmdArray);
		// Both streams are drained right after exec, since an unread pipe can fill up and block
		// the child.
		inicializaThreadDeLog(TipoLog.INFO, processoBrOffice.getInputStream());
		inicializaThreadDeLog(TipoLog.ERROR, processoBrOffice.getErrorStream());
		
		// Aguarda 500ms para dar tempo ao processo poder iniciar corretamente
		Thread.sleep(500);
		logger.info("BrOffice iniciado!");
	}

	private static String[] criaArrayDeComandoDoOffice(File executavelBrOffice) {
		String[] cmdArray = new String[9];
		cmdArray[0] = executavelBrOffice.getPath();
		cmdArray[1] = "-invisible";
		cmdArray[2] = "-nodefault";
		cmdArray[3] = "-norestore";
		cmdArray[4] = "-nocrashreport";
		cmdArray[5] = "-nolockcheck";
		cmdArray[6] = "-nofirststartwizard";
		cmdArray[7] = "-nologo";
		cmdArray[8] = "-accept=" + STFOfficeConstants.OOO_CONNECTION_STRING;
		
		return cmdArray;
	}
	
	private static void inicializaThreadDeLog(BrOfficeProcessStarter.TipoLog tipoLog, InputStream in) {
		new ProcessLoggerThread(tipoLog, in).start();
	}
	
	private enum TipoLog {
		INFO,
		ERROR;
	}
	
	private static class ProcessLoggerThread extends Thread {
		private InputStream in;
		private BrOfficeProcessStarter.TipoLog tipoLog;
		
		public ProcessLoggerThread(BrOfficeProcessStarter.TipoLog tipoLog, InputStream in) {
			
			this.tipoLog = tipoLog;
			this.in = in;
			
			// Indica que a thread deve ser executada em segundo plano.
            // Ou seja, ela não deve bloquear a JVM de fechar.
			setDaemon(true);
		}
		
		public void run() {
			BufferedReader leitor = new BufferedReader(new InputStreamReader(in));
			String linha;
			try {
				// readLine returns null only when the child closes the stream, so each thread runs
				// as long as that output stays open; bytes are decoded with the platform default
				// charset.
				while ((linha = leitor.readLine()) != null) {
					if (tipoLog.equals(BrOfficeProcessStarter.TipoLog.INFO))
						logger.info(linha);
					else if (tipoLog.equals(BrOfficeProcessStarter.TipoLog.ERROR))
						logger.error(linha);
				}
			} catch (IOException e) {
				// A read error ends the thread; the process keeps running, but its remaining
				// output on this stream is not logged.
				logger.error("Erro ao logar mensagens do processo do BrOffice!", e);
			}
		}
	}
}
