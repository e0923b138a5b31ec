package br.jus.stf.stfoffice;

/**
 * Implemented by anything that reports a document identifier through getNome.
 */
public interface STFOfficeDocumentId {
    
    /**
     * Retorna o identificador de um documento.
     * 
     * @return O identificador do documento.
     */
    String getNome();
    
}
