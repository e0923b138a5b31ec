/*
 * Manages a per-user ".stfoffice" folder under the home directory and the files kept in it, and
 * builds paths to the office suite's configuration files under APPDATA. One lazily created
 * instance makes the folder in its constructor, and the subfolder getters then create and cache
 * "lib", "log", "arquivosTemporarios" and "autoSalvamento" inside it on first use. Temporary file
 * names combine the cleaned document name, a timestamp and an optional complement, and are
 * numbered until unused. Cleanup deletes old files from three of the subfolders, and configuration
 * paths depend on whether the suite is LibreOffice and on its version.
 */
package br.jus.stf.stfoffice.support;

import br.jus.stf.stfoffice.STFOfficeDocumentId;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class STFOfficeFileManager {
	
	public static final String NOME_ARQUIVO_CONFIGURACAO_LIBREOFFICE = "registrymodifications.xcu";
	private static final Logger logger = Logger.getLogger(STFOfficeFileManager.class);
	private static final String DIRETORIO_USER_HOME = FilenameUtils.normalize(System.getProperty("user.home"));
	/**
	 * On systems without APPDATA this is null, and every configuration file getter then returns
	 * null.
	 */
	private static final String DIRETORIO_APP_DATA = System.getenv("APPDATA");
	/**
	 * Matches versions beginning "3.0", "3.1" or "3.2", such as "3.2.1"; "3.3" or a bare "3" does
	 * not match.
	 */
	private static final String VERSOES_BROFFICE_3 = "^(3\\.[0-2]).*$";
	/**
	 * canonizaNome deletes these from names. Because '.' is included, the only dot in a temporary
	 * file name comes from the extension.
	 */
	private static final char[] CARACTERES_INVALIDOS = new char[]{'/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':', '.'};
	private static STFOfficeFileManager instancia;
	private File diretorioSTFOffice;
	private File diretorioLog;
	private File diretorioArquivosTemporarios;
	private File diretorioLib;
	private File diretorioAutoSalvamento;
	private static final SimpleDateFormat FORMATADOR_DATA_INVERTIDA = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat FORMATADOR_DATA_HORA_INVERTIDA = new SimpleDateFormat("-yyyyMMdd-HHmmss");
	private static final String NOME_DIRETORIO_LOG = "log";
	private static final String NOME_DIRETORIO_ARQUIVO_TEMP = "arquivosTemporarios";
	private static final String NOME_DIRETORIO_LIB = "lib";
	/**
	 * Computed once, when the class is initialized, as seven days before that moment. A process
	 * that runs for days keeps the same cutoff instead of moving it forward.
	 */
	private static final long DATA_LIMITE_EXCLUSAO_ARQUIVOS = DateUtils.addDays(new Date(), -7).getTime();
	private static final String NOME_DIRETORIO_AUTOSALVAMENTO = "autoSalvamento";
	
	
	/**
	 * All four subfolder getters work the same way: the first call creates the folder through
	 * getDiretorio and caches the File, and later calls return the cached File without checking
	 * the disk again.
	 */
	public File getDiretorioLib() {
		if (diretorioLib == null) {
			this.diretorioLib = getDiretorio(NOME_DIRETORIO_LIB);
		}
		return diretorioLib;
	}
	
	public File getDiretorioArquivosTemporarios() {
		if (diretorioArquivosTemporarios == null) {
			this.diretorioArquivosTemporarios = getDiretorio(NOME_DIRETORIO_ARQUIVO_TEMP);
		}
		return diretorioArquivosTemporarios;
	}

	public File getDiretorioLog() {
		if (diretorioLog == null) {
			this.diretorioLog = getDiretorio(NOME_DIRETORIO_LOG);
		}
		return diretorioLog;
	}

	public File getDiretorioAutoSalvamento() {
		if (diretorioAutoSalvamento == null) {
			this.diretorioAutoSalvamento = getDiretorio(NOME_DIRETORIO_AUTOSALVAMENTO);
		}
		return diretorioAutoSalvamento;
	}
	
	/**
	 * Construtor privado.
	 */
	private STFOfficeFileManager() {
		iniciaPastaSTFOffice();
	}
	
	/**
	 * Limpa arquivos antigos.
	 */
	public void limpaArquivosAntigos() {
		// The log folder is not swept here, so daily log files are never removed by this method.
		logger.info("Verificando se existem jars antigos para exclusão...");
		varreArquivosParaRemocaoDeAntigos(getDiretorioLib());
		logger.info("Verificando se existem arquivos temporários antigos para exclusão...");
		varreArquivosParaRemocaoDeAntigos(getDiretorioArquivosTemporarios());
		logger.info("Verificando se existem arquivos de autosalvamento antigos para exclusão...");
		varreArquivosParaRemocaoDeAntigos(getDiretorioAutoSalvamento());
	}

	private void varreArquivosParaRemocaoDeAntigos(File diretorio) {
		for (File arquivo : diretorio.listFiles()) {
			// The comparison is strict, so a file modified exactly at the cutoff is kept.
			if (arquivo.lastModified() < DATA_LIMITE_EXCLUSAO_ARQUIVOS) {
				logger.info(montaMensagemDeExclusaoDeArquivo(arquivo));
				arquivo.delete();
			}
		}
	}

	private String montaMensagemDeExclusaoDeArquivo(File arquivo) {
		return String.format("Excluindo o arquivo [%s] do diretório. Última data de modificação: [%s].", arquivo.getAbsolutePath(), new Date(arquivo.lastModified()).toString());
	}

	/**
	 * Devolve uma instancia gerenciadora do sistema de arquivos.
	 * 
	 * @return Instancia de {@code STFOfficeFileManager}.
	 */
	public static synchronized STFOfficeFileManager getInstancia() {
		// The method is synchronized, so concurrent first calls still build a single instance and
		// create the folder only once.
		if (instancia == null) {
			instancia = new STFOfficeFileManager();
		}
		return instancia;
	}

	private void iniciaPastaSTFOffice() {
		if (diretorioSTFOffice == null) {
			// mkdir creates only the last level, so the home directory itself must already exist.
			diretorioSTFOffice = new File(DIRETORIO_USER_HOME + File.separator + ".stfoffice");
			if (!diretorioSTFOffice.exists()) {
				diretorioSTFOffice.mkdir();
			}
		}
	}

	/**
	 * Set by the constructor, so this is non-null for any instance obtained through getInstancia.
	 */
	public File getDiretorioSTFOffice() {
		return diretorioSTFOffice;
	}

	/**
	 * Devolve uma instancia de {@code File} descrevendo um diretorio dentro do diretorio do stfoffice.
	 * <br><br>
	 * <i><b>IMPORTANTE:</b> Esse metodo gera um diretorio, se ele nao houver.</i>
	 * 
	 * @param nomeDoDiretorio Nome do diretorio que deseja obter.
	 * @return Instancia de {@code File} que representa o diretorio.
	 */
	public File getDiretorio(String nomeDoDiretorio) {
		// Depends on diretorioSTFOffice having been set by the constructor. The subfolder is
		// created only if it is missing, and an existing one is reused.
		File diretorio = new File(diretorioSTFOffice, nomeDoDiretorio);
		if (!diretorio.exists()) {
			diretorio.mkdir();
		}
		return diretorio;
	}

	/**
	 * Devolve uma instancia {@code File} descrevendo seu arquivo de log.
	 * <br><br>
	 * <i><b>IMPORTANTE:</b> Esse metodo cria o arquivo de log, se ele nao houver.</i>
	 * 
	 * @return Instancia de {@code File} que representa o arquivo de log do dia em que o metodo
	 * foi chamado.
	 * 
	 * @throws IOException Caso ocorra um erro durante a criacao do arquivo de log.
	 */
	public synchronized File getArquivoDeLog() throws IOException {
		// One name per day, such as "stfoffice-yyyyMMdd.log". createNewFile leaves an existing
		// file untouched, so every call on the same day returns the same file.
		String nomeDoArquivo = String.format("stfoffice-%s.log", FORMATADOR_DATA_INVERTIDA.format(new Date()));
		return criaArquivoNoDiretorio(nomeDoArquivo, getDiretorioLog());
	}
	
	private File criaArquivoNoDiretorio(String nomeDoArquivo, File diretorio) throws IOException {
		File arquivoLog = new File(diretorio, nomeDoArquivo);
		arquivoLog.createNewFile();
		return arquivoLog;
	}

	public synchronized File criaArquivoTemporario(STFOfficeDocumentId documentId, String extensao) throws IOException {
		return criaArquivoTemporario(documentId, extensao, null);
	}

	public synchronized File criaArquivoTemporario(STFOfficeDocumentId documentId, String extensao, String complemento) throws IOException {
		// "Voto n. 12/2010" loses '.' and '/' to give "Voto n 122010", and its spaces then become
		// dashes, giving "Voto-n-122010".
		String nomeDoArquivo = padronizaNomeDoArquivo(documentId);
		StringBuilder nomeCompletoArquivo = montaNomeCompletoDoArquivo(nomeDoArquivo, extensao, complemento);
		File arquivo = new File(getDiretorioArquivosTemporarios(), nomeCompletoArquivo.toString());
		// Um arquivo que já existe é de outra requisição: o nome recebe um número até ser novo
		for (int numero = 2; !arquivo.createNewFile(); numero++) {
			arquivo = new File(getDiretorioArquivosTemporarios(), montaNomeCompletoDoArquivo(nomeDoArquivo + "-" + numero, extensao, complemento).toString());
		}
		return arquivo;
	}

	private String padronizaNomeDoArquivo(STFOfficeDocumentId documentId) {
		String nomeDoArquivoValido = canonizaNome(documentId.getNome());
		// Truncation happens after cleaning, so the limit of 30 counts only the characters that
		// are kept. The numbered retry suffix is added after truncation and can go past 30.
		if (nomeDoArquivoValido.length() > 30) {
			nomeDoArquivoValido = nomeDoArquivoValido.substring(0, 30);
		}
		return nomeDoArquivoValido;
	}

	private String canonizaNome(String nomeDoArquivo) {
		String nomeDoArquivoValido = StringUtils.replaceChars(nomeDoArquivo, new String(CARACTERES_INVALIDOS), null);
		nomeDoArquivoValido = nomeDoArquivoValido.replaceAll(" ", "-");
		return nomeDoArquivoValido;
	}

	/**
	 * Name "Voto-12", complement "final" and extension "odt" give
	 * "Voto-12-yyyyMMdd-HHmmss-final.odt". The timestamp has one-second resolution, so a later
	 * request in the same second with equal name and complement gets a numbered name, such as
	 * "Voto-12-2-yyyyMMdd-HHmmss-final.odt". The complement is canonized but not truncated.
	 */
	private StringBuilder montaNomeCompletoDoArquivo(String nomeDoArquivo, String extensao, String complemento) {
		StringBuilder nomeCompletoArquivo = new StringBuilder();
		nomeCompletoArquivo.append(nomeDoArquivo);
		nomeCompletoArquivo.append(FORMATADOR_DATA_HORA_INVERTIDA.format(new Date()));
		if (complemento != null) {
			nomeCompletoArquivo.append("-");
			nomeCompletoArquivo.append(canonizaNome(complemento));
		}
		// An extension that already contains a dot is appended as is: ".odt" and "odt" both end
		// the name in ".odt".
		if (!extensao.contains(".")) {
			nomeCompletoArquivo.append(".");
		}
		nomeCompletoArquivo.append(extensao);
		return nomeCompletoArquivo;
	}

	public File getCaminhoArquivoSegurancaMacro() {
		return getArquivoDeConfiguracao("Common.xcu");
	}

	public File getArquivoConfiguracaoLibreOffice() {
		return getArquivoDeConfiguracao(NOME_ARQUIVO_CONFIGURACAO_LIBREOFFICE);
	}
	
	public File getCaminhoArquivoConfiguracaoWriter() {
		return getArquivoDeConfiguracao("Writer.xcu");
	}
	
	private File getArquivoDeConfiguracao(String nomeDoArquivo) {
		// When APPDATA is unset, no path is built and null is returned, so callers must handle
		// null.
		if (DIRETORIO_APP_DATA != null) {
			StringBuilder caminho = getCaminhoDosArquivosDeConfiguracao();
			caminho.append(nomeDoArquivo);
			return new File(caminho.toString());
		}
		return null;
	}

	private StringBuilder getCaminhoDosArquivosDeConfiguracao() {
		StringBuilder caminho = new StringBuilder();
		caminho.append(DIRETORIO_APP_DATA);
		caminho.append(File.separator);
		caminho.append(getCaminhoPastaUser());
		if (!STFOfficeConstants.isLibreOffice()) {
			caminho.append(File.separator);
			caminho.append("registry");
			caminho.append(File.separator);
			caminho.append("data");
			caminho.append(File.separator);
			caminho.append("org");
			caminho.append(File.separator);
			caminho.append("openoffice");
			caminho.append(File.separator);
			caminho.append("Office");
		}
		caminho.append(File.separator);
		return caminho;
	}

	private String getCaminhoPastaUser() {
		if (STFOfficeConstants.isLibreOffice()) {
			return "LibreOffice" + File.separator + "3" + File.separator + "user";
		} else {
			// Version "2.4" must match exactly; "2.4.1" falls through to the 3.x test, fails it
			// and throws.
			if (STFOfficeConstants.VERSAO_BROFFICE.equals("2.4")) {
				return "BrOffice.org2" + File.separator + "user"; 
			} else if (STFOfficeConstants.VERSAO_BROFFICE.matches(VERSOES_BROFFICE_3)) {
				return "BrOffice.org" + File.separator + "3" + File.separator + "user";
			}
		}
		// Reached for any BrOffice version other than "2.4" and 3.0 through 3.2. Every
		// configuration file getter propagates this exception when APPDATA is set.
		throw new RuntimeException("Não foi possível definir a pasta [user] com base na versão!");
	}
}
