package br.jus.stf.stfoffice.client.remoting;

/**
 * Exceção lançada quando um serviço remoto não pode ser alcançado.
 */
public class RemotingException extends Exception {

	private static final long serialVersionUID = -4658739671753608402L;

	public RemotingException() {
		super();
	}

	public RemotingException(String message, Throwable cause) {
		super(message, cause);
	}

	public RemotingException(String message) {
		super(message);
	}

	public RemotingException(Throwable cause) {
		super(cause);
	}

}
