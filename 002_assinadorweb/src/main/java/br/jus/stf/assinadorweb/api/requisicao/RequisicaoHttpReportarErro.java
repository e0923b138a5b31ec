package br.jus.stf.assinadorweb.api.requisicao;

import br.jus.stf.assinadorweb.api.negocio.DadosDoErroAssinatura;

/**
 * Each getter replaces a null field with a fixed message and keeps it, so none of them returns
 * null.
 */
public class RequisicaoHttpReportarErro extends RequisicaoHttp implements DadosDoErroAssinatura {

	private static final long serialVersionUID = 4906602987404941889L;
	
	private String log;
	private String relatorio;
	private String alias;

	/**
	 * @return the log
	 */
	public String getLog() {
		
		// After setLog(null), the next call restores the default message.
		if(log == null) log = "Não foi possível recuperar o log da operação de assinatura.";
		
		return log;
	}

	/**
	 * @param log the log to set
	 */
	public void setLog(String log) {
		
		this.log = log;
	}

	/**
	 * @return the relatorio
	 */
	public String getRelatorio() {
		
		if(relatorio == null) relatorio = "Não foi gerado nenhum relatório para a operação de assinatura.";
		
		return relatorio;
	}

	/**
	 * @param relatorio the relatorio to set
	 */
	public void setRelatorio(String relatorio) {
		
		this.relatorio = relatorio;
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		
		if(alias == null) alias = "Não foi possível recuperar o alias do certificado do assinante.";
		
		return alias;
	}

	/**
	 * @param alias the alias of the certificate to set
	 */
	public void setAlias(String alias) {
		
		this.alias = alias;
	}	
}
