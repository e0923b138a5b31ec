package br.jus.stf.stfoffice;

import com.sun.star.comp.beans.OOoBean;

import java.io.File;
import java.net.URI;
import java.util.List;

/**
 * Controls one document opened in OpenOffice through an OOoBean. Every method except focaliza and
 * setRequests declares DocumentServiceException, so callers must handle it even for simple queries
 * such as isModified.
 */
public interface DocumentService {
    
    /**
     * @return O arquivo em questão, encapsulado em um {@link File}.
     * @throws DocumentServiceException Lançada quando uma exceção ocorre ao tentar efetuar uma operação.
     */
    File salvarDocumento() throws DocumentServiceException;
    
    /**
     * @deprecated
     * @throws DocumentServiceException Lançada quando uma exceção ocorre ao tentar efetuar uma operação.
     */
    @Deprecated
    void fecharDocumento() throws DocumentServiceException;
    
    /**
     * Fecha o documento atual e remove o listener do OpenOffice.
     * 
     * @throws DocumentServiceException Lançada quando uma exceção ocorre ao tentar efetuar uma operação.
     */
    void fecharDocumento(URI id) throws DocumentServiceException;
    
    /**
     * Gera PDF do documento atual.
     * 
     * @return O arquivo PDF encapsulado em um {@link File}.
     * @throws DocumentServiceException Lançada quando uma exceção ocorre ao tentar efetuar uma operação.
     */
    File gerarPDF() throws DocumentServiceException;
    
    /**
     * Exibe um diálogo no OpenOffice.
     * 
     * @param mensagem A mensagem do diálogo.
     * @param titulo O título do diálogo.
     * @param opcoes As opções do diálogo.
     * @param tipo O tipo do diálogo.
     * @return A opção clicada pelo usuário.
     * @throws DocumentServiceException Lançada quando uma exceção ocorre ao tentar efetuar uma operação.
     */
    StfOfficeDialogOption enviarDialogo(String mensagem, String titulo, StfOfficeDialogOption[] opcoes, StfOfficeDialogType tipo) throws DocumentServiceException;
    
    /**
     * Retorna <CODE>true</CODE> se o documento foi modificado ou <CODE>false</CODE> caso contrário.
     * 
     * @throws DocumentServiceException
     */
    boolean isModified() throws DocumentServiceException;
    
    /**
     * Coloca o foco na janela do OpenOffice para o usuário poder visualizar um documento.
     */
    void focaliza();
    
    /**
     * Associa uma lista de requisições a este serviço.
     * 
     * @param requests As requisições associadas.
     */
    void setRequests(List<String> requests);
    
    /**
     * Retorna o {@link OOoBean} utilizado por esta instância de DocumentService.
     * 
     * @return O OOoBean.
     * @throws DocumentServiceException Lançada quando uma exceção ocorre ao tentar efetuar uma operação.
     */
    OOoBean getBean() throws DocumentServiceException;
    
    /**
     * Atualiza a data de alteração.
     * 
     * @param id O identificador 
     * @throws DocumentServiceException
     */
    void atualizarDataAlteracao(String id) throws DocumentServiceException;
    
    /**
     * Buttons a dialog can offer. Callers pass a subset to enviarDialogo and get back the one the
     * user clicked.
     */
    enum StfOfficeDialogOption {
        YES,
        NO,
        OK,
        CANCEL;
    }
    
    /**
     * Severity passed as the tipo argument of enviarDialogo. StfOfficeService.enviarDialogo takes
     * the same enums.
     */
    enum StfOfficeDialogType {
        ERROR,
        INFO,
        WARNING,
        QUESTION;
    }
}
