package br.jus.stf.assinadorweb.client.negocio;

/**
 * Representa o status da assinatura.
 * 
 * 
 */
public enum StatusAssinatura {
	
	/**
	 * Assinatura efetuada com sucesso.
	 */
	OK("images/tick.png"),
	
	/**
	 * Assinando.
	 */
	PROCESSING("images/spinner.gif"),
	
	/**
	 * Erro na assinatura.
	 */
	ERROR("images/exclamation.png"),
	
	/**
	 * Alerta.
	 */
	ALERT("images/error.png");
	
	/* Imagem que representa o status */
	private String imagem;
	
	/**
	 * The path is stored exactly as given and resolved by whoever shows the image. PROCESSING is
	 * the state every AssinaturaObservable starts in.
	 */
	private StatusAssinatura(String imagePath) {
		this.imagem = imagePath;
	}
	
	/**
	 * Permite a recuperação da imagem aderida a este objeto.
	 * 
	 * @return O <code>image</code> desse <code>StatusAssinatura</code>. Não deve ser <code>null</code>.
	 */
	public String getImagem() {
		return imagem;
	}

}
