/*
 * Builds the launch settings from command-line arguments, each written as a key and a value joined
 * by AssinadorJnlpConstants.SEPARADOR_ARGUMENTO. The arguments are first split into a map and
 * logged, with the cookie value masked. Single settings are then read from that map by key. Every
 * key starting with the DOCUMENTO prefix adds one document to sign. For that document, the key's
 * value is its id, and the value stored under that id is decoded to give its description.
 */
package br.jus.stf.assinadorweb.cliente.launcher;

import br.jus.stf.assinadorweb.api.util.AssinadorIOUtils;
import br.jus.stf.assinadorweb.api.util.AssinadorJnlpConstants;
import br.jus.stf.assinadorweb.client.negocio.ItemAssinatura;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParametrosAssinador {
	
	private static final Logger logger = LoggerFactory.getLogger(ParametrosAssinador.class);
	
	private String urlServlet;
	private String cookie;
	private String uriServidor;
	private String provider;
	private List<ItemAssinatura> documentos;
	private boolean execucaoDeTeste;
	private int numeroThreadsAssinatura;

	public boolean isExecucaoDeTeste() {
		return execucaoDeTeste;
	}

	public void setExecucaoDeTeste(boolean execucaoDeTeste) {
		this.execucaoDeTeste = execucaoDeTeste;
	}

	public String getUrlServlet() {
		return urlServlet;
	}

	public void setUrlServlet(String urlServlet) {
		this.urlServlet = urlServlet;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public List<ItemAssinatura> getDocumentos() {
		return documentos;
	}

	public void setDocumentos(List<ItemAssinatura> documentos) {
		this.documentos = documentos;
	}
	
	public int getNumeroThreadsAssinatura() {
		return numeroThreadsAssinatura;
	}

	public void setNumeroThreadsAssinatura(int numeroThreadsAssinatura) {
		this.numeroThreadsAssinatura = numeroThreadsAssinatura;
	}

	public static ParametrosAssinador criaInstanciaComArgumentos(String[] args) {
		ParametrosAssinador parametros = new ParametrosAssinador();
		Map<String, String> mapaParametros = recuperarMapaParametros(args);
		
		parametros.setCookie(mapaParametros.get(AssinadorJnlpConstants.COOKIE));
		parametros.setProvider(mapaParametros.get(AssinadorJnlpConstants.PROVIDER));
		parametros.setUrlServlet(mapaParametros.get(AssinadorJnlpConstants.URL_SERVLET));
		// Boolean.valueOf yields false for a missing value and for anything other than "true" in
		// any case.
		parametros.setExecucaoDeTeste(Boolean.valueOf(mapaParametros.get(AssinadorJnlpConstants.EXECUCAO_DE_TESTE)));
		// A missing or non-numeric thread count throws NumberFormatException, which aborts startup
		// in AssinadorClient.main.
		parametros.setNumeroThreadsAssinatura(Integer.parseInt(mapaParametros.get(AssinadorJnlpConstants.NUMERO_THREADS_ASSINATURA)));
		parametros.setDocumentos(recuperaParametroDosDocumentos(mapaParametros));
		
		return parametros;
	}

	private static Map<String, String> recuperarMapaParametros(String[] args) {
		Map<String, String> mapaArgumentos = new HashMap<String, String>();
		logger.info("Parâmetros:");
		StringBuilder parametros = new StringBuilder("-------------------------------------------------------\n");
		for (int i = 0; i < args.length; i++) {
			// o valor do cookie de sessão não é registrado no log
			parametros.append(MessageFormat.format("{0}", args[i].startsWith("cookie-::-") ? "cookie-::-***" : args[i]));
			parametros.append("\n");
			// The limit -1 keeps an empty value after the separator; an argument with no separator
			// has no param[1], so the next line throws.
			String[] param = args[i].split(AssinadorJnlpConstants.SEPARADOR_ARGUMENTO, -1);
			// With duplicate keys the later argument overwrites the earlier one.
			mapaArgumentos.put(param[0], param[1]);
		}
		logger.info(parametros.toString());
		logger.info("-------------------------------------------------------");
		logger.info("Fim dos parâmetros.");
		return mapaArgumentos;
	}

	private static List<ItemAssinatura> recuperaParametroDosDocumentos(Map<String, String> mapaParametros) {
		Set<String> keys = mapaParametros.keySet();
		List<ItemAssinatura> documentos = new ArrayList<ItemAssinatura>();
		// Documents come out in HashMap key order, not in the order the arguments were given.
		for (String key : keys) {
			if(key.startsWith(AssinadorJnlpConstants.DOCUMENTO)){
				ItemAssinatura itemAssinatura = new ItemAssinatura();
				String chaveDocumento = mapaParametros.get(key);
				itemAssinatura.setId(chaveDocumento);
				// The id is looked up again as a key, so each document also needs a separate
				// argument keyed by its id that holds the encoded description.
				itemAssinatura.setDescricao(AssinadorIOUtils.getDecodedString(mapaParametros.get(chaveDocumento)));
				documentos.add(itemAssinatura);
			}
		}
		return documentos;
	}

}
