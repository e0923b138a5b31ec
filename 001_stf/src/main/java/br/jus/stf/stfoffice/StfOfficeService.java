package br.jus.stf.stfoffice;

import java.io.File;

import org.picocontainer.MutablePicoContainer;

/**
 * Opens documents in OpenOffice and converts between RTF and ODT. The flags of abreDocumento are
 * boxed Boolean, so a null can reach an implementation and has to be handled there. The varargs
 * parametros may be empty. Each conversion comes in two forms: one writes to the destination
 * given, and the other writes next to the source and returns the new file. enviarDialogo mirrors
 * DocumentService.enviarDialogo but declares no checked exception, so a failure can only surface
 * unchecked or through the option it returns.
 */
public interface StfOfficeService {
	
	/**
	 * Abre uma nova janela do OpenOffice e carrega nela o documento.
	 * 
	 * @param plugin O plugin que será utilizado durante o carregamento do documento.
	 * @param document O arquivo em formato RTF que será aberto.
	 * @param container O PicoContainer que será utilizado pelo servidor STFOffice.
	 * @param cookie O Cookie que será repassado para o servidor.
	 * @param userId O Identificador do usuário que requisitou a abertura do documento.
	 * @param somenteLeitura Indica se o documento será aberto somente para leitura.
	 * @param exibeDialogos Indica se diálogos serão exibidos.
	 * @param salvaAutomatico Indica se o documento será salvo automaticamente.
	 * @param uriRequisicao O URI da requisição.
	 * @param parametros Parâmetros adicionais.
	 * @throws StfOfficeServiceException Lançado caso ocorra um problema ao abrir o documento.
	 */
	void abreDocumento(String plugin, File document, MutablePicoContainer container, String cookie, String userId, Boolean somenteLeitura, Boolean exibeDialogos, Boolean salvaAutomatico, String uriRequisicao, String ... parametros) throws StfOfficeServiceException;
	
	/**
	 * Converte um arquivo do formato RTF para ODT e o persiste em disco no arquivo especificado.
	 * 
	 * @param rtfFile O arquivo .rtf que será convertido para .odt.
	 * @param destination O arquivo de destino.
	 * @throws RtfOdfConverterException Lançado caso ocorra um problema ao converter o documento.
	 */
	void rtfToOdt(File rtfFile, File destination) throws RtfOdfConverterException;
	
	/**
	 * Converte um arquivo do formato RTF para ODT e o persiste em disco no mesmo diretório do arquivo origem.
	 * 
	 * @param rtfFile O arquivo .rtf que será convertido para .odt.
	 * @return O arquivo com conteúdo modificado.
	 * @throws RtfOdfConverterException Lançado caso ocorra um problema ao converter o documento.
	 */
	File rtfToOdt(File rtfFile) throws RtfOdfConverterException;
	
	/**
	 * Converte um arquivo do formato ODT para RTF e o persiste em disco no arquivo especificado.
	 * 
	 * @param odtFile O arquivo .odt que será convertido para .rtf.
	 * @param destination O arquivo de destino.
	 * @throws RtfOdfConverterException Lançado caso ocorra um problema ao converter o documento.
	 */
	void odtToRtf(File odtFile, File destination) throws RtfOdfConverterException;
	
	/**
	 * Converte um arquivo do formato ODT para RTF e o persiste em disco no mesmo diretório do arquivo origem.
	 * 
	 * @param odtFile O arquivo .odt que será convertido para .rtf.
	 * @return O arquivo com conteúdo modificado.
	 * @throws RtfOdfConverterException Lançado caso ocorra um problema ao converter o documento.
	 */
	File odtToRtf(File odtFile) throws RtfOdfConverterException;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////// Callback Methods //////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
    
    /**
     * Exibe um diálogo no OpenOffice.
     * 
     * @param mensagem A mensagem do diálogo.
     * @param titulo O título do diálogo.
     * @param opcoes As opções do diálogo.
     * @param tipo O tipo do diálogo.
     * @return A opção clicada pelo usuário.
     */
    DocumentService.StfOfficeDialogOption enviarDialogo(String mensagem, String titulo, DocumentService.StfOfficeDialogOption[] opcoes, DocumentService.StfOfficeDialogType tipo);
	
	

}
