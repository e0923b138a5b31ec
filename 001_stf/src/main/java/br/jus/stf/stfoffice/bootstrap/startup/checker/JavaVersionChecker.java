package br.jus.stf.stfoffice.bootstrap.startup.checker;

/**
 * Checa se uma versão homologada do Java está instalada.
 */
public class JavaVersionChecker extends AbstractChecker implements IChecker {
	
	/** Chave do property onde encontra-se a versão do Java. */
	private static final String CHAVE_VERSAO_JAVA = "java.version";
	
	/** Versões homologadas do Java. */
	private static final String VERSAO_HOMOLOGADA = "^(1.6.0_18|1.6.0_2[1-9]).*$";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRequisito() {
		return "Versão do Java";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void check() {
		String versaoDoJava = getValorDaVersaoDoJava();

		// For example, "1.6.0_24-b07" matches because of the trailing ".*". "1.6.0_20" and
		// "1.6.0_30" do not.
		if (! versaoDoJava.matches(VERSAO_HOMOLOGADA)) {
			// A version that does not match only changes the text. Severity stays SUCESSO, so this
			// check never blocks.
			setResultado(String.format("A versão instalada do Java [%s] difere da versão homologada.", versaoDoJava));
		} else {
			setResultado(String.format("Versão do Java correta [%s].", getValorDaVersaoDoJava()));
		}
	}

	/*
	 * Retorna a versão do Java através de um property da JVM. 
	 */
	private String getValorDaVersaoDoJava() {
		return System.getProperty(CHAVE_VERSAO_JAVA);
	}
}
