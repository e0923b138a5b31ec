package br.jus.stf.assinadorweb.client.negocio;

import br.jus.stf.assinadorweb.api.exception.AssinadorException;
import br.jus.stf.assinadorweb.api.exception.AssinadorValidadorException;
import br.jus.stf.assinadorweb.api.exception.CarimbadorException;
import br.jus.stf.assinadorweb.api.negocio.ResultadoAssinatura;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpRecuperaPdf;
import br.jus.stf.assinadorweb.api.requisicao.RequisicaoHttpSalvarPdf;
import br.jus.stf.assinadorweb.api.resposta.RespostaHttpRecuperaPdf;
import br.jus.stf.assinadorweb.client.util.ClientRequestSender;

import java.text.MessageFormat;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Atua como uma tarefa de assinatura assíncrona a ser executada por uma fila de tarefas. 
 * Os observadores registrados são notificados a cada atualização do status da assinatura.
 * 
 */
public class AssinaturaObservable extends Observable implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(AssinaturaObservable.class);
	
	/**
	 * On success, progress goes through 0, 5, 20, 20, 50, 60, 70, 90 and 100. An error or a
	 * cancellation sets it back to 0.
	 */
	private int progresso;

	private String mensagem;

	private Exception erroAssinatura;
	
	/**
	 * Every task starts as PROCESSING and ends as OK, ERROR or ALERT.
	 */
	private StatusAssinatura statusAssinatura = StatusAssinatura.PROCESSING;

	private ItemAssinatura itemAssinatura;

	// Objetos utilizados para o processo de assinatura
	private final AssinadorObjects assinadorObjects;
	
	//Flag de cancelamento
	private boolean cancelar;

	/**
	 * Construtor padrão.
	 * 
	 * @param itemAssinatura Item a ser assinado. Não deve ser <code>null</code>.
	 * @param assinadorObjects Parâmetros de assinatura. Não deve ser <code>null</code>.
	 * @param cancelar Indica se assinatura deve ser cancelada.
	 */
	public AssinaturaObservable(ItemAssinatura itemAssinatura,
			AssinadorObjects assinadorObjects, boolean cancelar) {
		this.itemAssinatura = itemAssinatura;
		this.assinadorObjects = assinadorObjects;
		this.cancelar = cancelar;
	}

	/**
	 * Inicia o processo de assinatura ou, caso o parâmetro de cancelamento tenha sido marcado como <code>true</code>, cancela a assinatura do item.
	 * 
	 */
	@Override
	public void run() {
		// The flag is read only here, once, before any work. Calling setCancelar after run has
		// started does not stop a signing already in progress.
		if (cancelar) {
			reportarCancelamento();
		} else {
			iniciaProcessoDeAssinatura();
		}
	}

	/**
	 * Recupera PDF para assinatura, assina o PDF, salva o documento assinado e retorna resultado da assinatura para notificação do observador através da fila de tarefas.
	 * 
	 */
	private void iniciaProcessoDeAssinatura() {
		// Any exception from the three steps, runtime ones included, ends in reportarErro. So run
		// never throws, and observers always get a final notification.
		try {
			atualizaStatus("Iniciando assinatura...", 0);

			// etapas da assinatura: recupera, assina e salva
			RespostaHttpRecuperaPdf respostaRecuperaPdf = recuperaPdfParaAssinatura();

			ResultadoAssinatura resultadoAssinatura = assinaPdf(respostaRecuperaPdf);

			salvarDocumento(resultadoAssinatura);

			// notifica tarefa registrada como observadora de sucesso da assinatura
			reportarSucesso();

		} catch (Exception e) {
			// notifica tarefa registrada como observadora de erro da assinatura
			reportarErro(e);
		}
	}

	/**
	 * Registra assinatura do documento.
	 * 
	 * @param resultadoAssinatura Resultado da assinatura a ser salvo. Não deve ser <code>null</code>.
	 * @throws Exception Em caso de falha ao registrar assinatura
	 */
	private void salvarDocumento(ResultadoAssinatura resultadoAssinatura) throws Exception {

		atualizaStatus(MessageFormat.format("Criando requisição para salvar o documento [{0}]...",
				getDescricao()), 60);
		RequisicaoHttpSalvarPdf salvarPdf = montaRequisicaoSalvarPdf(resultadoAssinatura);

		atualizaStatus(MessageFormat.format("Enviando requisição para salvar o documento [{0}]...",
				getDescricao()), 70);
		ClientRequestSender sender = new ClientRequestSender(salvarPdf,
				assinadorObjects.getUrlServlet(), assinadorObjects.getCookie());
		// The response is not inspected; only an exception from sendRequest marks the save as
		// failed.
		sender.sendRequest();

		atualizaStatus("Analisando resposta da requisição...", 90);
	}

	/**
	 * Monta instância da requisição HTTP para registro assinatura do documento.
	 * 
	 * @param resAss Resultado da assinatura. Não deve ser <code>null</code>.
	 * @return Requisição HTTP de registro de assinatura. Não deve ser <code>null</code>. 
	 */
	private RequisicaoHttpSalvarPdf montaRequisicaoSalvarPdf(ResultadoAssinatura resAss) {
		RequisicaoHttpSalvarPdf salvarPdf = new RequisicaoHttpSalvarPdf();
		salvarPdf.setResultadoAssinatura(resAss);
		salvarPdf.setDocumento(itemAssinatura.getId());
		return salvarPdf;
	}

	/**
	 * Assina o documento.
	 * 
	 * @param respostaRecuperaPdf Resposta HTTP contendo PDF para assinatura. Não deve ser <code>null</code>.
	 * @return Resultado da assinatura do PDF. Não deve ser <code>null</code>.
	 * @throws Exception Em caso de não ser possível assinar o documento.
	 * @throws AssinadorException Em caso de não ser possível assinar o documento.
	 * @throws AssinadorValidadorException Em caso de não ser possível assinar o documento.
	 * @throws CarimbadorException Em caso de não ser possível carimbar o documento.
	 */
	private ResultadoAssinatura assinaPdf(RespostaHttpRecuperaPdf respostaRecuperaPdf)
			throws Exception, AssinadorException, AssinadorValidadorException, CarimbadorException {

		atualizaStatus("Assinando o documento...", 20);
		byte[] bytesPDF = respostaRecuperaPdf.getBytesPDF();
		String rodape = respostaRecuperaPdf.getRodape();

		// If the signer could not be created, getAssinador() returns null and this call throws,
		// which ends the item as ERROR.
		ResultadoAssinatura resAss = assinadorObjects.getAssinador().assinarPDF(bytesPDF, rodape);

		atualizaStatus("Documento assinado!", 50);

		// The three arrays are dereferenced for logging. If any of them is null, the item ends as
		// ERROR even though assinarPDF returned.
		log.info("Resultado da assinatura: pdfAssinado=" + resAss.getPdfAssinado().length + " bytes, " +
				"assinatura=" + resAss.getAssinatura().length + " bytes, " +
				"pdfCarimbado=" + resAss.getPdfCarimbado().length + " bytes");

		return resAss;
	}

	/**
	 * Recupera PDF para assinatura.
	 * 
	 * @return Resposta HTTP encapsulando PDF para assinatura. Não deve ser <code>null</code>.
	 * @throws Exception Em caso de não ser possível recuperar PDF.
	 */
	private RespostaHttpRecuperaPdf recuperaPdfParaAssinatura() throws Exception {

		RequisicaoHttpRecuperaPdf recuperaPdf = new RequisicaoHttpRecuperaPdf();
		recuperaPdf.setDocumento(itemAssinatura.getId());

		atualizaStatus(MessageFormat.format("Solicitando documento [{0}] para assinatura...",
				getDescricao()), 5);
		ClientRequestSender sender = new ClientRequestSender(recuperaPdf,
				assinadorObjects.getUrlServlet(), assinadorObjects.getCookie());
		// The cast assumes the servlet answers this request with RespostaHttpRecuperaPdf. Any
		// other type throws ClassCastException, which is reported as an error.
		RespostaHttpRecuperaPdf resposta = (RespostaHttpRecuperaPdf) sender.sendRequest();

		// confirma se o documento não veio nulo
		if (resposta.getBytesPDF() == null) {
			throw new Exception(MessageFormat.format("Não foi possível recuperar o documento [{0}].",
					getDescricao()));
		}

		atualizaStatus(MessageFormat.format("Documento [{0}] recuperado com sucesso!",
				getDescricao()), 20);

		return resposta;
	}

	/**
	 * Atualiza status do processo de assinatura.
	 * 
	 * @param status Mensagem a ser apresentada para acompanhamento do usuário. Não deve ser <code>null</code>.
	 * @param progresso Porcentagem de progresso da tarefa correspondente a mensagem. Deve ser inteiro não negativo e não maior que 100.
	 */
	private void atualizaStatus(String status, int progresso) {
		log.info(status);
		this.mensagem = status;
		this.progresso = progresso;
		
		// Observable ignores notifyObservers unless setChanged was called first. Observers run
		// synchronously on the calling thread, which is the pool thread executing run.
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Notifica erro ao assinar documento.
	 * 
	 * @param e Exceção levantada. Não deve ser <code>null</code>.
	 */
	private void reportarErro(Exception e) {
		log.error("Erro ao assinar o documento ["+ getDescricao() +"]!" ,e);
		// The error and the final status are set before the notification, so observers read them
		// in the same update.
		this.erroAssinatura = e;
		this.statusAssinatura = StatusAssinatura.ERROR;
		
		atualizaStatus("Ocorreu um erro durante o processo de assinatura! O documento ["
				+ getDescricao() + "] não foi assinado.", 0);
	}
	
	/**
	 * Reporta o cancelamento da tarefa e seta o status como <code>ALERT</code>.
	 * 
	 */
	public void reportarCancelamento() {
		// Public, so a task can be marked cancelled without being executed.
		this.statusAssinatura = StatusAssinatura.ALERT;
		
		atualizaStatus(MessageFormat
				.format("Assinatura do documento [{0}] não realizada devido a cancelamento pelo usuário!",
						getDescricao()), 0);
	}
	
	/**
	 * Notifica assinatura realizada com sucesso.
	 * 
	 */
	private void reportarSucesso() {
		this.statusAssinatura = StatusAssinatura.OK;
		
		atualizaStatus(MessageFormat.format(
				"Documento [{0}] assinado com sucesso!", getDescricao()), 100);

	}

	/**
	 * Permite a recuperação da <code>descrição</code> do documento considerado.
	 * 
	 * @return Descrição do documento considerado. Pode ser <code>null</code>.
	 */
	public String getDescricao() {
		// A null item yields null, and MessageFormat then writes the text "null" into status
		// messages.
		if (itemAssinatura != null) {
			return itemAssinatura.getDescricao();
		}
		return null;
	}

	/**
	 * Permite a recuperação do progresso que se propõe obtido na tarefa relacionada com este observável.
	 * 
	 * @return Progresso que se propõe obtido na tarefa relacionada com este observável. Deve ser não negativo.
	 */
	public int getProgresso() {
		return progresso;
	}

	/**
	 * Permite a recuperação da representação textual (mensagem escrita) da tarefa a qual esse observável está relacionado.
	 * 
	 * @return Representação textual (mensagem escrita) da tarefa a qual esse observável está relacionado. Pode ser <code>null</code> antes da primeira atualização.
	 */
	public String getMensagem() {
		return mensagem;
	}

	/**
	 * Permite a recuperação do <code>statusAssinatura</code> do objeto <code>ItemAssinatura</code> considerado.
	 * 
	 * @return <code>statusAssinatura</code> do objeto <code>ItemAssinatura</code> considerado. Não deve ser <code>null</code>.
	 */
	public StatusAssinatura getStatusAssinatura() {
		return statusAssinatura;
	}

	/**
	 * Permite a recuperação da exceção que informa algo de errôneo sobre o <code>ItemAssinatura</code> considerado. 
	 * 
	 * @return Exceção que informa algo de errôneo sobre o <code>ItemAssinatura</code> considerado. Pode retornar <code>null</code>.
	 */
	public Exception getErroAssinatura() {
		return erroAssinatura;
	}

	/**
	 * Permite a recuperação do identificador do documento considerado.
	 * 
	 * @return Identificador do documento considerado. Pode ser <code>null</code>.
	 */
	public String getId() {
		if (itemAssinatura != null) {
			return itemAssinatura.getId();
		}
		return null;
	}

	/**
	 * Método necessário para se fazer pedidos de cancelamento da assinatura atrelada a este observável.
	 * 
	 * @param cancelar O <code>setter</code> para o atributo <code>cancelar</code>.
	 * 
	 */
	public void setCancelar(boolean cancelar) {
		// Only takes effect if set before run starts.
		this.cancelar = cancelar;
	}

}
