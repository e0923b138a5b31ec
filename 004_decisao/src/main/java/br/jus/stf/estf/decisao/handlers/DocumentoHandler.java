package br.jus.stf.estf.decisao.handlers;

import br.jus.stf.estf.decisao.DecisaoActions;
import br.jus.stf.estf.decisao.DocAbrirDecisaoId;
import br.jus.stf.estf.decisao.DocDecisaoId;
import br.jus.stf.estf.decisao.StfOfficeDecisaoURI;
import br.jus.stf.estf.decisao.inter.IServer;
import br.jus.stf.stfoffice.DocumentService;
import br.jus.stf.stfoffice.DocumentService.StfOfficeDialogOption;
import br.jus.stf.stfoffice.DocumentService.StfOfficeDialogType;
import br.jus.stf.stfoffice.DocumentServiceException;
import br.jus.stf.stfoffice.PluginActionHandler;
import br.jus.stf.stfoffice.StfOfficeService;
import br.jus.stf.stfoffice.StfOfficeServiceException;
import br.jus.stf.stfoffice.bootstrap.ArgumentosRequisicao;
import br.jus.stf.stfoffice.client.Handles;
import br.jus.stf.stfoffice.client.util.OpenOfficeUtil;
import br.jus.stf.stfoffice.support.STFOfficeFileManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.picocontainer.MutablePicoContainer;

/**
 * Tratador das ações do plugin de decisão sobre um documento: abrir (a partir do URI da
 * requisição), salvar e fechar. Os parâmetros dos métodos vêm do container da requisição.
 */
public class DocumentoHandler implements PluginActionHandler {

	private static final Logger logger = Logger.getLogger(DocumentoHandler.class);

	/**
	 * Busca o documento no servidor, grava-o num arquivo temporário e o abre numa aba.
	 */
	@Handles("/" + DecisaoActions.ACAO_ABRIR_DOCUMENTO)
	public void abrirDocumento(ArgumentosRequisicao argumentos, IServer server, StfOfficeService stfOfficeService,
			MutablePicoContainer container) throws URISyntaxException, IOException, StfOfficeServiceException {
		DocAbrirDecisaoId id = StfOfficeDecisaoURI.lerDocAbrirDecisaoId(argumentos.getUriRequisicao());
		logger.info("Abrindo o documento " + id);
		byte[] conteudo = server.recuperarDocumento(id);
		File arquivo = STFOfficeFileManager.getInstancia().criaArquivoTemporario(id, "odt");
		FileUtils.writeByteArrayToFile(arquivo, conteudo);
		// As teclas de atalho e as macros que a barra de ferramentas usa (versalete, zoom, contagem).
		OpenOfficeUtil.incluiArquivosDeAutomacao(arquivo, recurso("atalhos.xml"), recurso("macros.xml"));
		// O identificador serve ao salvar e ao fechar; o arquivo, à barra de ferramentas (estilos). O
		// despachante procura os parâmetros pela chave igual ao tipo declarado.
		container.addComponent(DocDecisaoId.class, id);
		container.addComponent(File.class, arquivo);
		stfOfficeService.abreDocumento(id.getNome(), arquivo, container, null, null, Boolean.FALSE, Boolean.FALSE,
				Boolean.TRUE, null);
	}

	/**
	 * Salva o documento da aba e envia o arquivo ao servidor.
	 */
	@Handles(DecisaoActions.ACAO_SALVAR_DOCUMENTO)
	public void salvarDocumento(DocumentService documentService, IServer server, DocDecisaoId id)
			throws DocumentServiceException, IOException {
		logger.info("Salvando o documento " + id);
		File arquivo = documentService.salvarDocumento();
		String dataAlteracao = server.salvarDocumento(id, FileUtils.readFileToByteArray(arquivo));
		documentService.atualizarDataAlteracao(dataAlteracao);
	}

	/**
	 * Fecha a aba do documento, perguntando antes se as alterações devem ser salvas.
	 */
	@Handles(DecisaoActions.ACAO_FECHAR_DOCUMENTO)
	public void fecharDocumento(DocumentService documentService, IServer server, DocDecisaoId id,
			ArgumentosRequisicao argumentos) throws DocumentServiceException, IOException, URISyntaxException {
		if (documentService.isModified()) {
			StfOfficeDialogOption opcao = documentService.enviarDialogo(
					"O documento \"" + id.getNome() + "\" foi alterado. Deseja salvar as alterações?", "Fechar documento",
					new StfOfficeDialogOption[] { StfOfficeDialogOption.YES, StfOfficeDialogOption.NO,
							StfOfficeDialogOption.CANCEL }, StfOfficeDialogType.QUESTION);
			if (opcao == null || opcao == StfOfficeDialogOption.CANCEL) {
				return;
			}
			if (opcao == StfOfficeDialogOption.YES) {
				salvarDocumento(documentService, server, id);
			}
		}
		documentService.fecharDocumento(new URI(argumentos.getUriRequisicao()));
	}

	/**
	 * Nomes dos parâmetros dos métodos públicos, um método por linha, para o despachante de ações.
	 * Manter em dia quando uma assinatura mudar.
	 */
	public final static String __PARANAMER_DATA = "abrirDocumento br.jus.stf.stfoffice.bootstrap.ArgumentosRequisicao,br.jus.stf.estf.decisao.inter.IServer,br.jus.stf.stfoffice.StfOfficeService,org.picocontainer.MutablePicoContainer argumentos,server,stfOfficeService,container \n"
			+ "salvarDocumento br.jus.stf.stfoffice.DocumentService,br.jus.stf.estf.decisao.inter.IServer,br.jus.stf.estf.decisao.DocDecisaoId documentService,server,id \n"
			+ "fecharDocumento br.jus.stf.stfoffice.DocumentService,br.jus.stf.estf.decisao.inter.IServer,br.jus.stf.estf.decisao.DocDecisaoId,br.jus.stf.stfoffice.bootstrap.ArgumentosRequisicao documentService,server,id,argumentos \n";

	private static byte[] recurso(String nome) throws IOException {
		return IOUtils.toByteArray(DocumentoHandler.class.getClassLoader().getResource(nome));
	}
}
