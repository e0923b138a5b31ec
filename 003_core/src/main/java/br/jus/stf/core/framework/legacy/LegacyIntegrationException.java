/*
 * Unchecked exception for failed legacy-system calls; each constructor puts the same fixed prefix
 * before the message, and the cause-only constructor uses that prefix alone.
 */
package br.jus.stf.core.framework.legacy;

public class LegacyIntegrationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LegacyIntegrationException(String msg, Throwable t) {
		super("Erro ao invocar sistema legado: " + msg, t);
	}
	
	public LegacyIntegrationException(Throwable t) {
		super("Erro ao invocar sistema legado!", t);
	}
	
	public LegacyIntegrationException(String msg) {
		super("Erro ao invocar sistema legado: " + msg);
	}
	
}
