package br.jus.stf.stfoffice.bootstrap.startup.checker;

/**
 * Enum que mapeia a severidade de um requisito não conforme para a execução do
 * STFOffice.
 */
public enum Severidade {

	/**
	 * The icon paths are classpath resources loaded by TabelaRequisitoDataModel. Each description
	 * becomes the tooltip of the severity cell.
	 */
	SUCESSO("/images/accept.png", "Requisito OK!"),
	ALERTA("/images/error.png", "Requisito não conforme, mas não impede a utilização do STFOffice."),
	ERRO("/images/exclamation.png", "A falta desse requisito impede a utilização do STFOffice!");

	private String caminhoDoIcone;
	private String descricaoDoIcone;

	private Severidade(String caminhoDoIcone, String descricaoDoIcone) {
		this.caminhoDoIcone = caminhoDoIcone;
		this.descricaoDoIcone = descricaoDoIcone;
	}

	public String getCaminhoDoIcone() {
		return this.caminhoDoIcone;
	}

	public String getDescricaoDoIcone() {
		return this.descricaoDoIcone;
	}
}
