package br.jus.stf.estf.decisao.inter;

import br.jus.stf.estf.decisao.DocDecisaoId;

import java.io.IOException;

/**
 * Serviço remoto (Hessian) do servidor de decisões, chamado pelo plugin através do
 * {@link br.jus.stf.estf.decisao.IServerProvider}.
 */
public interface IServer {

	/**
	 * Recupera o conteúdo (ODT) do documento da decisão.
	 * 
	 * @param id O identificador do documento.
	 * @return O conteúdo do documento.
	 * @throws IOException Caso o documento não exista ou não possa ser lido.
	 */
	byte[] recuperarDocumento(DocDecisaoId id) throws IOException;

	/**
	 * Grava o novo conteúdo (ODT) do documento da decisão.
	 * 
	 * @param id O identificador do documento.
	 * @param conteudo O conteúdo do documento.
	 * @return A data e hora da alteração, formatada para exibição.
	 * @throws IOException Caso o documento não possa ser gravado.
	 */
	String salvarDocumento(DocDecisaoId id, byte[] conteudo) throws IOException;

}
