package br.jus.stf.estf.decisao;

import java.net.URISyntaxException;

/**
 * Identificador usado para requisição ao servidor o documento do Office associado a decisão que será aberto para edição
 * no StfOffice.
 * 
 */
public class DocAbrirDecisaoId extends DocDecisaoId {
			
	private static final long serialVersionUID = 1302852677941670896L;
	
	@Override
	public String toString() {
		 // Renders as class simple name, "@", nome, ",", seqTexto; a subclass prints its own name.
		 return new StringBuilder(this.getClass().getSimpleName())
         	.append("@")
         	.append(super.getNome())
         	.append(",")
			.append(super.getSeqTexto())
         	.toString();
	 }
	
	@Override
	public String toURI() throws URISyntaxException {
		// Builds a "decisao" URI with the open-document action; URISyntaxException reaches the
		// caller.
		return StfOfficeDecisaoURI.criarURI(DecisaoService.NOME_PLUGIN, DecisaoActions.ACAO_ABRIR_DOCUMENTO, this);	
	}

}
