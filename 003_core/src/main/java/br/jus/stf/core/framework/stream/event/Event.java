package br.jus.stf.core.framework.stream.event;

/**
 * Um evento trafegado entre os serviços, que informa quem o criou.
 */
public interface Event {

	/**
	 * @return o login de quem criou o evento ou {@code null} se o evento não o informa
	 */
	default String getCreatedBy() {
		return null;
	}

	/**
	 * Informa quem criou o evento; ignorado pelos eventos que não o guardam.
	 * 
	 * @param user o login de quem criou o evento
	 */
	default void setCreatedBy(String user) {
	}

}
