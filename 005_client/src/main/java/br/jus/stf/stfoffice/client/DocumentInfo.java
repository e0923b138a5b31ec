package br.jus.stf.stfoffice.client;

import java.io.File;
import java.io.IOException;

/**
 * Parâmetros para edição de um documento.
 * Está classe, se preenchida, é utilizada para a abertura do respectivo
 * documento na ferramenta de edição de textos.
 * Ela contém o arquivo, que deve conter o conteúdo do documento a ser aberto,
 * e o título do documento, que será usado como título da janela.
 * Opcionalmente, pode conter outras informações como se o conteúdo deve ser
 * somente salvo ou somente leitura.
 * 
 */
public class DocumentInfo {
    /**
     * Not final: starts true only through the single-argument constructor, and
     * setDocumentoPersistido() can only clear it.
     */
    private boolean novoDocumento;
    private final String title;
    private final File arqConteudo;
    /**
     * Holds the message text itself, despite the constructor parameter name. Null means no lock;
     * isBloqueado() tests only for null, so an empty string still counts as locked.
     */
    private final String mensagemBloqueio;
    /**
     * Null means editing is allowed. isPermissaoEditarTexto() returns the inverse of "message
     * present", so an empty string still blocks editing.
     */
    private final String mensagemPermissaoEditarTexto;
    
    /**
     * Define se o arquivo deve ou não habilitar opções de edição, contendo apenas
     * a opção de salvar.
     */
    private final boolean somenteLeitura;
    
    /**
     * Define se a ferramenta de edição deve abrir o arquivo em modo somente-salvar,
     * ou seja, com possibilidade apenas de salvar e não de editar o arquivo.
     */
    private final boolean somenteSalvar;
    
    private final boolean rodape;
    /**
     * The array is stored and returned without copying. With no varargs given it is an empty
     * array, not null.
     */
    private String[] mensagensDeAbertura;
    private final String dataAlteracao;
    
    /**
     * Cria um objeto para um novo documento, com o conteúdo em um arquivo
     * temporário.
     * 
     * @param title o título do documento
     * @throws IOException se houve erro de entrada/saída de arquivos 
     */
    public DocumentInfo(String title) throws IOException {
    	// Resolves to the private constructor: novoDocumento true, no lock or permission message,
    	// somenteLeitura, somenteSalvar and rodape true, no date and an empty message array.
    	// createTempFile creates the empty file on disk immediately, so this can throw
    	// IOException.
    	this(title, File.createTempFile("stfoffice-doc-", ".odt"), true, null,
    			null, true, true, true, null);
    }
    
	/**
     * Cria um objeto com parâmetros para edição de um documento
     * 
     * @param title o título do documento
     * @param conteudo Arquivo com o conteúdo do documento (ex.: formato
     * "odt").
     * @param usuarioBloqueio se devidamente preenchido, será exibida mensagem 
     * que o documento está bloqueado pelo usuário indicado, através de uma faixa no topo do documento.
     * @param usuarioPermissaoEditarTexto se devidamente preenchido, será exibida
     * mensagem que o documento não permite a edição, através de uma faixa no topo do documento.
     * @param somenteLeitura se preenchido como "true", somente a opção
     * de salvar o documento será fornecida pela aplicação de edição.
     * @param somenteSalvar se preenchido como "true", a ferramenta de edição
     * deve abrir o arquivo fornecido no parâmetro "conteudo" em modo somente
     * salvar, ou seja, com a possibilidade apenas de salvar e não de ser
     * editado.
     * @param rodape se preenchido como "true", adiciona um rodapé ao salvar o documento.
     * @param dataAlteracao data e hora referente informações das últimas modificações.
     * @param mensagensDeAbertura mensagens para serem exibidas ao abrir o documento
     * (uma mensagem por janela de alerta).
     */
    public DocumentInfo(String title, File conteudo, String usuarioBloqueio, String usuarioPermissaoEditarTexto, Boolean somenteLeitura, 
    		boolean somenteSalvar, boolean rodape, String dataAlteracao, 
    		String... mensagensDeAbertura) {
    	
    	// Documents built here are never marked new. somenteLeitura must not be null, because it
    	// is unboxed into the private constructor's boolean and null would throw
    	// NullPointerException.
    	this(title, conteudo, false, usuarioBloqueio, usuarioPermissaoEditarTexto, somenteLeitura, 
    			somenteSalvar, rodape, dataAlteracao, mensagensDeAbertura);
    }
    
    private DocumentInfo(String title, File conteudo, boolean novoDocumento, String usuarioBloqueio, 
    		String usuarioPermissaoEditarTexto, boolean somenteLeitura,
    		boolean somenteSalvar,  boolean rodape, String dataAlteracao, 
    		String... mensagensDeAbertura) {
    	this.title = title;
        this.arqConteudo = conteudo;
        this.novoDocumento = novoDocumento;
        this.mensagemBloqueio = usuarioBloqueio;
        this.mensagemPermissaoEditarTexto = usuarioPermissaoEditarTexto;
        this.somenteLeitura = somenteLeitura;
        this.somenteSalvar = somenteSalvar;
        this.rodape = rodape;
        this.mensagensDeAbertura = mensagensDeAbertura;
        this.dataAlteracao = dataAlteracao;
	}

	/**
     * @return true se o documento é um novo documento
     */
    public boolean isNovoDocumento() {
        return novoDocumento;
    }

    /**
     * @return o título do documento
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return o arquivo com o conteúdo do documento
     */
    public File getArqConteudo() {
        return arqConteudo;
    }
    
    /**
     * Define que o documento já foi persistido em algum lugar, deixando de ser
     * um novo documento.
     */
    public void setDocumentoPersistido() {
        // One-way change; nothing sets the flag back to true.
        this.novoDocumento = false;
    }

    /**
     * @return true se o documento é apenas para leitura
     */
    public boolean isSomenteLeitura() {
        return somenteLeitura;
    }
    
    /**
     * @return true se o documento está bloqueado por algum usuário
     */
    public boolean isBloqueado() {
        // True for any non-null message, including an empty one.
        return mensagemBloqueio != null;
    }
    
    /**
     * @return true se não há mensagem impedindo a edição do texto
     */
    public boolean isPermissaoEditarTexto() {
        // Inverse sense to isBloqueado(): true when no message is set.
        return mensagemPermissaoEditarTexto == null;
    }
    
    public String getMensagemBloqueio() {
        return mensagemBloqueio;
    }

    public String getMensagemPermissaoEditarTexto() {
        return mensagemPermissaoEditarTexto;
    }
    
    /**
     * @return true se o documento adicionará um rodapé
     */
    public boolean isRodape() {
        return rodape;
    }

    /**
     * @return as mensagens a serem exibidas ao abrir o documento
     */
    public String[] getMensagensDeAbertura() {
        return mensagensDeAbertura;
    }
    
    public void setMensagensDeAbertura(String[] mensagensDeAbertura) {
        this.mensagensDeAbertura = mensagensDeAbertura;
    }

    public boolean isSomenteSalvar() {
        return somenteSalvar;
    }
    
    /**
     * @return a data dos eventos de alterações do documento
     */
	public String getDataAlteracao() {
		return dataAlteracao;
	}
	
	@Override
	public String toString() {
	    // Lists only the title, file, new-document flag, footer flag and date. Messages and
	    // read-only or save-only flags are left out.
	    return String.format("[DocumentInfo title=%s, arqConteudo=%s, novoDocumento=%b, rodape=%b, dataAlteracao=%s]", 
	            title, arqConteudo, novoDocumento, rodape, dataAlteracao);
	}
}
