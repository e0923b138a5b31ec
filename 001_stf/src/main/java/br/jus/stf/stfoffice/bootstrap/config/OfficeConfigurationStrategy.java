package br.jus.stf.stfoffice.bootstrap.config;

/**
 * Representa uma estratégia de configuração para o OpenOffice
 */
public interface OfficeConfigurationStrategy {

	/**
	 * Nível de segurança de macro no OpenOffice
	 */
	final String CONFIG_NIVEL_SEGURANCA_MACRO_BAIXA = "0";
	
	/**
	 * Efetua a configuração necessária para o uso das macros
	 */
	void habilitarMacros();
	
	/**
	 * Efetua a configuração necessária para desabilitar os marcadores e numeração automática
	 */
	void desabilitarMarcadoresNumeracaoAutomatica();
	
}
