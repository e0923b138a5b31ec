package br.jus.stf.stfoffice.client.ui.menu;

/**
 * Exceção lançada quando o XML do menu não pode ser gravado em arquivo.
 */
public class XMLDumpException extends Exception {

	private static final long serialVersionUID = 2239697080788126828L;

	public XMLDumpException() {
		super();
	}

	public XMLDumpException(String message, Throwable cause) {
		super(message, cause);
	}

	public XMLDumpException(String message) {
		super(message);
	}

	public XMLDumpException(Throwable cause) {
		super(cause);
	}

}
