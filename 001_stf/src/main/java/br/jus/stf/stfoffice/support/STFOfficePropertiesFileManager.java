package br.jus.stf.stfoffice.support;

import br.jus.stf.stfoffice.bootstrap.exception.STFOfficePropertiesFileException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Classe utilizada para gerenciar o arquivo de propriedades do STFOffice. Atualmente, o STFOffice
 * conta com um arquivo de propriedades que contém algumas propriedades "fixas", como por exemplo,
 * se devemos conferir os pre requisitos ou não.
 */
public class STFOfficePropertiesFileManager {
	
	/**
	 * Used both when writing a new file and whenever the stored interval is missing or is not a
	 * number.
	 */
	public static final Integer MINUTOS_PADRAO_AUTO_SALVAMENTO = 5;
	private static final String ERRO_AO_ENCONTRAR_O_ARQUIVO_DE_PROPRIEDADES = "Erro ao encontrar o arquivo de propriedades!";
	private static final String FALHA_AO_ACESSAR_O_ARQUIVO_DE_PROPRIEDADES = "Falha ao acessar o arquivo de propriedades! Verifique se ele já está aberto fora da aplicação!";

	public static final String NAO_MOSTRAR_TELA_QUANDO_OK = "naoMostrarTelaQuandoOk";
	public static final String CONFERIR_PRE_REQUISITOS = "conferirPreRequisitos";
	public static final String INTERVALO_AUTO_SALVAMENTO = "intervaloAutoSalvamento";
	public static final String SOBRESCREVER_CONFIG_BROFFICE = "sobrescreverConfigBrOffice";
	/**
	 * Checks compare against this exact, case-sensitive text, so "TRUE" or "yes" count as
	 * disabled.
	 */
	public static final String VALOR_TRUE = "true";
	public static final String VALOR_FALSE = "false";
	
	private static final String NOME_ARQUIVO_PROPRIEDADES = "stfoffice-local.properties";
	private File arquivoDePropriedades;
	private static STFOfficePropertiesFileManager instancia;
	private static final Logger logger = Logger.getLogger(STFOfficePropertiesFileManager.class);
	
	/**
	 * Construtor padrão.
	 * 
	 * @throws STFOfficePropertiesFileException Caso ocorra algum problema na tratativa interna 
	 * de acesso ao arquivo.
	 */
	private STFOfficePropertiesFileManager() throws STFOfficePropertiesFileException {
		// STFOfficeFileManager must create the .stfoffice folder first. Defaults are written only
		// when the file is missing. An existing file is never merged with newer defaults, which is
		// why reads accept a default value.
		arquivoDePropriedades = new File(STFOfficeFileManager.getInstancia().getDiretorioSTFOffice(), NOME_ARQUIVO_PROPRIEDADES);
		if (!arquivoDePropriedades.exists()) {
			criaArquivoDePropriedades();
		}
	}

	public File getArquivoDePropriedades() {
		return arquivoDePropriedades;
	}

	/**
	 * Devolve uma instância desse gerenciador do sistema de arquivo.
	 * 
	 * @return Uma instância de {@code STFOfficePropertiesFileManager}
	 * @throws STFOfficePropertiesFileException Caso ocorra algum problema na tratativa interna 
	 * de acesso ao arquivo.
	 */
	public static synchronized STFOfficePropertiesFileManager getInstancia()
			throws STFOfficePropertiesFileException {
		if (instancia == null) {
			// Synchronized so that concurrent first calls create the default file only once.
			instancia = new STFOfficePropertiesFileManager();
		}
		return instancia;
	}

	/**
	 * Cria o arquivo de propriedade, com as configurações padrão.
	 * 
	 * @throws STFOfficePropertiesFileException Caso ocorra algum problema na tratativa interna de acesso ao arquivo.
	 */
	private void criaArquivoDePropriedades() throws STFOfficePropertiesFileException {
		Properties propriedades = inicializaMapaDePropriedadesPadrao();
		salvaPropriedadesNoArquivo(propriedades);
	}

	private void salvaPropriedadesNoArquivo(Properties propriedades) throws STFOfficePropertiesFileException {
		try (FileOutputStream saida = new FileOutputStream(arquivoDePropriedades)) {
			// store rewrites the whole file. Hand-written comments are lost, and the header from
			// getComentario is written again with a timestamp line. Each header line gets a '#'
			// prefix.
			propriedades.store(saida, getComentario());
		} catch (FileNotFoundException fnfe) {
			throw new STFOfficePropertiesFileException(ERRO_AO_ENCONTRAR_O_ARQUIVO_DE_PROPRIEDADES, fnfe);
		} catch (IOException ioe) {
			throw new STFOfficePropertiesFileException(FALHA_AO_ACESSAR_O_ARQUIVO_DE_PROPRIEDADES, ioe);
		}
	}

	private String getComentario() {
		StringBuilder mensagem = new StringBuilder();
		mensagem.append("Arquivo que contem as configuracoes da instalacao local do STFOffice.");
		mensagem.append("\n");
		mensagem.append("Caso a propriedade seja pra ativar ou desativar alguma funcionalidade, os seguintes valores devem ser usados:");
		mensagem.append("\n");
		mensagem.append("\n");
		mensagem.append("\tFuncionalidade ativada: ");
		mensagem.append(VALOR_TRUE);
		mensagem.append("\n");
		mensagem.append("\tFuncionalidade desativada: ");
		mensagem.append(VALOR_FALSE);
		mensagem.append("\n");
		mensagem.append("\n");
		mensagem.append("A propriedade ");
		mensagem.append(INTERVALO_AUTO_SALVAMENTO);
		mensagem.append(" expressa a quantidade de minutos que a rotina de autosalvamento irá esperar até fazer um novo salvamento automático.");
		mensagem.append("\n");
		return mensagem.toString();
	}

	private Properties inicializaMapaDePropriedadesPadrao() {
		Properties properties = new Properties();
		properties.setProperty(CONFERIR_PRE_REQUISITOS, VALOR_TRUE);
		properties.setProperty(NAO_MOSTRAR_TELA_QUANDO_OK, VALOR_FALSE);
		properties.setProperty(INTERVALO_AUTO_SALVAMENTO, MINUTOS_PADRAO_AUTO_SALVAMENTO.toString());
		properties.setProperty(SOBRESCREVER_CONFIG_BROFFICE, VALOR_TRUE);
		return properties;
	}
	
	/**
	 * Verifica se a propriedade passada como parâmetro é true. Se o valor for diferente de
	 * true, será assumido false.
	 * 
	 * @param propriedade Propriedade a ser verificada em relação ao seu valor no arquivo
	 * de propriedades
	 * @return <b>true</b> se o valor da propriedade for igual a "true".
	 * @throws STFOfficePropertiesFileException Caso ocorra algum erro ao ler o arquivo de propriedades.
	 */
	public boolean isPropriedadeAtivada(String propriedade) throws STFOfficePropertiesFileException {
		return isPropriedadeAtivada(propriedade, VALOR_FALSE);
	}
	
	/**
	 * Verifica se a propriedade passada como parâmetro é true. Se o valor for diferente de
	 * true, será assumido false.
	 * 
	 * @param propriedade Propriedade a ser verificada em relação ao seu valor no arquivo
	 * de propriedades.
	 * @param valorDefault Valor Default para a propriedade, para o caso dela não constar na lista de propriedades atual.
	 * @return <b>true</b> se o valor da propriedade for igual a "true".
	 * @throws STFOfficePropertiesFileException Caso ocorra algum erro ao ler o arquivo de propriedades.
	 */
	public boolean isPropriedadeAtivada(String propriedade, String valorDefault) throws STFOfficePropertiesFileException {
		// The file is read on every query, so manual edits take effect without a restart. A
		// missing key falls back to valorDefault. With the one-argument form, a missing key reads
		// as false.
		Properties propriedades = carregaPropriedadesDoArquivo();
		return propriedades.getProperty(propriedade, valorDefault).equals(VALOR_TRUE);
	}

	private Properties carregaPropriedadesDoArquivo() throws STFOfficePropertiesFileException {
		try (FileInputStream entrada = new FileInputStream(arquivoDePropriedades)) {
			Properties propriedades = new Properties();
			propriedades.load(entrada);
			return propriedades;
		} catch (FileNotFoundException fnfe) {
			throw new STFOfficePropertiesFileException(ERRO_AO_ENCONTRAR_O_ARQUIVO_DE_PROPRIEDADES, fnfe);
		} catch (IOException ioe) {
			throw new STFOfficePropertiesFileException(FALHA_AO_ACESSAR_O_ARQUIVO_DE_PROPRIEDADES, ioe);
		}
	}

	/**
	 * Ativa no arquivo a propriedade passada. Fazendo com que o seu valor fique como <b>true</b>.
	 * 
	 * @param propriedade Propriedade que terá o valor alterado no arquivo.
	 */
	public synchronized void ativaPropriedade(String propriedade) throws STFOfficePropertiesFileException {
		alteraValorDaPropriedade(propriedade, VALOR_TRUE);
	}

	/**
	 * Desativa a propriedade informada. O valor será colocado como <b>false</b>.
	 * 
	 * @param propriedade Propriedade que seu valor será alterado.
	 */
	public synchronized void desativaPropriedade(String propriedade) throws STFOfficePropertiesFileException {
		alteraValorDaPropriedade(propriedade, VALOR_FALSE);
	}

	/**
	 * This reads, modifies and writes back the whole file, and other keys keep their values.
	 * Because the public callers are synchronized, two changes made in this process cannot
	 * overwrite each other.
	 */
	private void alteraValorDaPropriedade(String propriedade, String valor) throws STFOfficePropertiesFileException {
		Properties propriedades = carregaPropriedadesDoArquivo();
		propriedades.setProperty(propriedade, valor);
		salvaPropriedadesNoArquivo(propriedades);
	}

	/**
	 * Devolve a quantidade de minutos que é esperada entre um auto salvamento e outro.
	 * O valor deve ser configurado no arquivo de propriedades locais e por padrão está
	 * definido para 5.
	 * 
	 * @return Intervalo em minutos para a execução do <i>auto salvamento</i>.
	 * 
	 * @throws STFOfficePropertiesFileException Caso ocorra algum erro ao ler o arquivo de 
	 * pripriedades.
	 */
	public synchronized int getIntervaloMinutosAutoSalvamento() throws STFOfficePropertiesFileException {
		// If the key is missing, 5 is written back and returned. A non-numeric value such as
		// "5min", or "5 " (Properties.load keeps trailing spaces), logs a warning and returns 5,
		// leaving the file as it is. Zero and negative values are returned unchanged.
		Properties propriedades = carregaPropriedadesDoArquivo();
		Object valor = propriedades.get(INTERVALO_AUTO_SALVAMENTO);
		if (valor == null) {
			alteraValorDaPropriedade(INTERVALO_AUTO_SALVAMENTO, MINUTOS_PADRAO_AUTO_SALVAMENTO.toString());
			valor = MINUTOS_PADRAO_AUTO_SALVAMENTO;
		}
		try {
			return new Integer(valor.toString()).intValue();
		} catch (NumberFormatException nfe) {
			logger.warn("Ocorreu um erro ao converter a quantidade de minutos de autosalvamento. Verifique o arquivo de propriedades!");
			return MINUTOS_PADRAO_AUTO_SALVAMENTO.intValue();
		}
	}
}
