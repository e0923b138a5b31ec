/*
 * Creates and reuses a per-user working area: a ".assinadorDigital" folder under the user's home,
 * named subfolders inside it, and one log file per run. Callers get the single shared instance
 * through the synchronized getInstancia, whose constructor creates the base folder first.
 * getDiretorio depends on that folder as parent, and getDiretorioLog caches its "log" subfolder.
 * getArquivoDeLog names the file from the current date and minute on its first call and caches the
 * File, so later calls return the same path.
 */
package br.jus.stf.assinadorweb.client.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AssinadorFileManager {

	private File diretorioAssinador;
	private File diretorioLog;
	private File arquivoDeLog;
	private static final SimpleDateFormat FORMATADOR_DATA_HORA_INVERTIDA = new SimpleDateFormat("yyyyMMdd-HHmm");
	private static final String NOME_DIRETORIO_LOG = "log";
	private static AssinadorFileManager instancia;
	private static final String DIRETORIO_USER_HOME = System.getProperty("user.home");
	
	private AssinadorFileManager(){
		iniciaPastaAssinadorDigital();
	}
	
	public static synchronized AssinadorFileManager getInstancia(){
		if(instancia == null){
			instancia = new AssinadorFileManager();
		}
		return instancia;
	}
	
	private void iniciaPastaAssinadorDigital(){
		if(diretorioAssinador == null){
			diretorioAssinador = new File(DIRETORIO_USER_HOME + File.separator + ".assinadorDigital");
			if(!diretorioAssinador.exists()){
				// The result of mkdir is not checked, so the constructor still completes if the
				// folder cannot be created.
				diretorioAssinador.mkdir();
			}
		}
	}
	
	public synchronized File getArquivoDeLog() throws IOException{
		if(arquivoDeLog == null){
			// Only the first call fixes the name; the timestamp has minute resolution, so two runs
			// started in the same minute share one file name.
			String nomeDoArquivo = String.format("assinadorDigital-%s.log", FORMATADOR_DATA_HORA_INVERTIDA.format(new Date()));
			arquivoDeLog = criaArquivoNoDiretorio(nomeDoArquivo, getDiretorioLog());
		}
		return arquivoDeLog;
	}
	
	public File getDiretorioLog(){
		if(diretorioLog == null){
			diretorioLog = getDiretorio(NOME_DIRETORIO_LOG);
		}
		return diretorioLog;
	}
	
	private File criaArquivoNoDiretorio(String nomeDoArquivo, File diretorio) throws IOException{
		File arquivoLog = new File(diretorio, nomeDoArquivo);
		// createNewFile leaves an existing file untouched, so reusing a name keeps the earlier
		// contents.
		arquivoLog.createNewFile();
		return arquivoLog;
	}
	
	public File getDiretorio(String nomeDoDiretorio){
		// Relative to the base folder, so the constructor must have set diretorioAssinador before
		// this runs.
		File diretorio = new File(diretorioAssinador, nomeDoDiretorio);
		if(!diretorio.exists()){
			diretorio.mkdir();
		}
		return diretorio;
	}
}
