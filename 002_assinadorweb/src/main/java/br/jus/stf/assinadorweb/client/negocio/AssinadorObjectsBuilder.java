package br.jus.stf.assinadorweb.client.negocio;

import br.jus.stf.assinadorweb.api.carimbo.Carimbador;
import br.jus.stf.assinadorweb.api.crl.Revogador;
import br.jus.stf.assinadorweb.client.assinador.AbstractAssinador;
import br.jus.stf.assinadorweb.client.carimbo.CarimbadorSerproCliente;
import br.jus.stf.assinadorweb.client.crl.RevogadorCliente;
import br.jus.stf.assinadorweb.client.exception.FalhaAoCriarAssinadorException;
import br.jus.stf.assinadorweb.cliente.launcher.ParametrosAssinador;

import java.lang.reflect.Constructor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe utilizada para construção dos objetos necessários para assinar os documentos.
 * 
 */
public class AssinadorObjectsBuilder {

	private static final Logger logger = LoggerFactory
			.getLogger(AssinadorObjectsBuilder.class);

	/**
	 * Cria e configura os objetos necessários para o assinador e retorna estes
	 * objetos encapsulados.
	 *
	 * @param parametros Parâmetros de configuração do assinador. Não deve ser <code>null</code>.
	 * @param quantidadeDeDocumentos Quantidade de documentos a serem assinados.
	 * @return os objetos configurados <code>AssinadorObjects</code>. Não deve ser <code>null</code>.
	 */
	public static AssinadorObjects build(ParametrosAssinador parametros, 
			int quantidadeDeDocumentos) {
		
		String cookie = parametros.getCookie();
		String urlServlet = parametros.getUrlServlet();

		Carimbador carimbador = criaCarimbador(parametros);
		Revogador revogador = criaRevogador(parametros);

		logger.info("Criando assinador: " + "carimbador="+ carimbador + ", listaRevogacao="+ revogador);
		AbstractAssinador assinador = null;
		// A failed creation is not thrown from build. The exception is kept and handed to
		// AssinadorObjects with a null signer, so the pool and the other objects are still
		// returned.
		FalhaAoCriarAssinadorException exc = null;
		try {
			assinador = criaInstanciaDoAssinador(parametros, carimbador, revogador);
		} catch(FalhaAoCriarAssinadorException e) {
			exc = e;
		}
		logger.info("Assinador criado: " + assinador);

		// The pool size is the smaller of the document count and the configured thread count.
		ExecutorService executor = criaThreadPool(quantidadeDeDocumentos, parametros.getNumeroThreadsAssinatura());

		AssinadorObjects assinadorObjects = new AssinadorObjects(assinador, executor, urlServlet, cookie);
		assinadorObjects.setExcecaoAoCriar(exc);
		return assinadorObjects;
	}

	private static Revogador criaRevogador(ParametrosAssinador parametros) {
		// Cria a lista de revogação
		Revogador revogador = new RevogadorCliente(parametros.getCookie(),
				parametros.getUrlServlet());
		logger.info("Lista de revogação criada: " + revogador);
		return revogador;
	}

	private static Carimbador criaCarimbador(ParametrosAssinador parametros) {
		Carimbador carimbador = new CarimbadorSerproCliente(parametros.getCookie(), parametros.getUrlServlet());
		logger.info("Carimbador criado: " + carimbador);
		return carimbador;
	}

	/**
	 * Cria a fila de gerenciamento de threads a partir do total documentos a serem assinados e do número máximo de threads definido.
	 *
	 * @param quantidadeDeDocumentos Total de documentos a serem assinados.
	 * @param numeroMaximoDeThreads Número máximo de threads que devem ser geridas ao mesmo tempo. Deve ser um inteiro positivo.
	 * @return um pool de threads (<code>ExecutorService</code>) com o tamanho adequado. Não deve ser <code>null</code>.
	 */
	private static ExecutorService criaThreadPool(int quantidadeDeDocumentos, int numeroMaximoDeThreads) {
		// For example, 3 documents with a limit of 5 gives 3 threads, and 10 documents with a
		// limit of 4 gives 4. A count of zero or less reaches newFixedThreadPool, which then
		// throws IllegalArgumentException.
		int numeroDeThreadsDoPool = numeroMaximoDeThreads;
		if (quantidadeDeDocumentos < numeroMaximoDeThreads) {
			numeroDeThreadsDoPool = quantidadeDeDocumentos;
		}
		return Executors.newFixedThreadPool(numeroDeThreadsDoPool);
	}

	private static AbstractAssinador criaInstanciaDoAssinador(
			ParametrosAssinador parametros, Carimbador carimbador, Revogador revogador)
			throws FalhaAoCriarAssinadorException {
		
		try {
			// The provider name must be a class on the classpath that extends AbstractAssinador
			// and declares a (Carimbador, Revogador) constructor. Any failure, including a wrong
			// type at the cast, becomes FalhaAoCriarAssinadorException.
			Class<?> clazzAssinador = Class.forName(parametros.getProvider());
			Constructor<?> constructor = clazzAssinador.getDeclaredConstructor(Carimbador.class, Revogador.class);
			return (AbstractAssinador) constructor.newInstance(carimbador,
					revogador);
		} catch (Exception e) {
			throw new FalhaAoCriarAssinadorException(
					"Ocorreu um erro ao criar o Assinador Digital: "
							+ recuperaMensagemDaCausa(e), e);
		}
	}

	private static String recuperaMensagemDaCausa(Exception e) {
		// Reflection wraps exceptions thrown by the constructor, so the deepest cause usually
		// holds the useful message. With no cause, the exception's own message is used.
		Throwable rootCause = ExceptionUtils.getRootCause(e);
		if (rootCause != null) {
			return rootCause.getMessage();
		} else {
			return e.getMessage();
		}
	}
}
