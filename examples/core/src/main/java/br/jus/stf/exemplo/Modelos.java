package br.jus.stf.exemplo;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.SubscribableChannel;

/**
 * Os canais dos eventos de modelos: a saída publica no destino {@code modelos}, a entrada o lê.
 */
public interface Modelos {

	String ENTRADA = "modelos";

	String SAIDA = "modelos-saida";

	@Input(ENTRADA)
	SubscribableChannel entrada();

	@Output(SAIDA)
	MessageChannel saida();

}
