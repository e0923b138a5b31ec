package br.jus.stf.stfoffice.client.util;

import br.jus.stf.stfoffice.bootstrap.exception.BrOfficeNaoInstaladoException;
import br.jus.stf.stfoffice.support.BrOfficeProcessStartupException;
import br.jus.stf.stfoffice.support.STFOfficeConstants;

import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.comp.beans.HasConnectionException;
import com.sun.star.comp.beans.NoConnectionException;
import com.sun.star.comp.beans.OOoBean;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.WrappedTargetException;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.log4j.Logger;
import org.picocontainer.injectors.Provider;

/**
 * Classe para criar o OOoBean.
 */
public class OOoBeanProvider implements Provider {
	
	private static final Logger logger = Logger.getLogger(OOoBeanProvider.class);
	
	/**
	 * @return String de conexão do UNO.
	 */
	private String getOOoUnoUrlConnectionString() {
		// The socket soffice was started to accept (STFOfficeConstants). The bean connection and
		// the configurator both use this same URL.
		return "uno:" + STFOfficeConstants.OOO_CONNECTION_STRING;
	}
	
	/**
	 * Cria o bean do OOo, configura o BrOffice e registra o shutdown hook.
	 */
	public OOoBean provide() throws OOoBeanInitializationException {
		OOoBean bean = null;
		try {
			// The bean must be connected before configuraBrOffice runs against the same URL.
			bean = createOOoBean();
			BrOfficeConfigurator.configuraBrOffice(getOOoUnoUrlConnectionString());
			
			logger.info("OOoBean iniciado!");
			// The hook is registered only after connection and configuration succeed. Any earlier
			// failure stops a connected bean and is wrapped in OOoBeanInitializationException.
			Runtime.getRuntime().addShutdownHook(new OOoBeanKillerThread(bean));
						
			return bean;
		} catch (Exception e) {
			logger.error("Erro ao iniciar o bean do OpenOffice!", e);
			if (bean != null) {
				killOOoBean(bean);
			}
			throw new OOoBeanInitializationException("Erro ao iniciar o bean do OpenOffice!", e);
		}
	}

	/**
	 * Cria o bean do OOo.
	 * 
	 * @return bean do OOo
	 * @throws NoConnectionException caso não consiga estabelecer uma conexão com o processo do BrOffice
	 * @throws HasConnectionException caso já exista uma conexão ativa
	 * @throws BrOfficeNaoInstaladoException caso não consiga localizar o BrOffice
	 * @throws OOoBeanInitializationException caso a aplicação não consiga criar uma nova conexão
	 */
	private OOoBean createOOoBean() throws NoConnectionException, HasConnectionException, BrOfficeNaoInstaladoException, OOoBeanInitializationException, IOException, InterruptedException, UnknownPropertyException, WrappedTargetException, BrOfficeProcessStartupException, BrOfficeConfigurationException {
		return createOOBeanInternal();
	}
	
	/**
	 * Cria o bean do OOo.
	 * 
	 * @return bean do OOo
	 * @throws NoConnectionException caso não consiga estabelecer uma conexão com o processo do BrOffice
	 * @throws HasConnectionException caso já exista uma conexão ativa
	 * @throws BrOfficeNaoInstaladoException caso não consiga localizar o BrOffice
	 * @throws OOoBeanInitializationException caso a aplicação não consiga criar uma nova conexão
	 */
	private OOoBean createOOBeanInternal() throws NoConnectionException, HasConnectionException, BrOfficeNaoInstaladoException, OOoBeanInitializationException, IOException, InterruptedException, BrOfficeProcessStartupException, BrOfficeConfigurationException {
		logger.info("Instanciando OOoBean...");
		OOoBean oooBean = new OOoBean();
		iniciaConexaoBrOffice(oooBean);
		return oooBean;
	}

	/**
	 * Inicia a conexão com o BrOffice.
	 * 
	 * @param oooBean bean do OOo 
	 * @throws HasConnectionException caso já exista uma conexão ativa
	 * @throws OOoBeanInitializationException caso não consiga conectar após as tentativas
	 */
	private void iniciaConexaoBrOffice(OOoBean oooBean)
			throws MalformedURLException, HasConnectionException, BrOfficeProcessStartupException, OOoBeanInitializationException {
		boolean failed = false;
		int retry = 1;
		// retry starts at 1 and the throw happens only when retry > 3, so there are up to four
		// attempts with no delay between them. Warnings read "1 de 3" through "3 de 3".
		int limiteRetry = 3;
		do {
			try {
				oooBean.startOOoConnection(getOOoUnoUrlConnectionString());
				// Ends the loop on the first successful connection.
				failed = false;
				
				logger.info("OOoBean conectado ao BrOffice [" + getOOoUnoUrlConnectionString() + "]!");
			} catch(NoConnectionException e) {
				if (retry > limiteRetry) {
					throw new OOoBeanInitializationException("Não foi possível conectar a uma instância ativa do BrOffice. Entre em contato com o Heldesk.");
				}
				logger.warn(String.format("Erro ao conectar a um processo ativo do BrOffice! Reconectando (Tentativa %s de %s)...", retry, limiteRetry));
				retry++;
				failed = true;
			}
		} while (failed);
	}
	
	private void killOOoBean(OOoBean oOoBean) {
		try {
			logger.info("Tentando parar a instância do BrOffice...");
			// A connection that is already disposed is only logged. Other runtime errors escape
			// the shutdown hook.
			oOoBean.stopOOoConnection();
			logger.info("Processo do BrOffice terminado!");	
		} catch(DisposedException e) {
			logger.error("A conexão com o BrOffice já estava encerrada!", e);
		}
	}
	
	private class OOoBeanKillerThread extends Thread {
		
		private OOoBean beanToKill;

		public OOoBeanKillerThread(OOoBean beanToKill) {
			logger.info("Registrando o shutdown hook do BrOffice...");
			this.beanToKill = beanToKill;
			this.setDaemon(true);
		}
		
		@Override
		public void run() {
			killOOoBean(beanToKill);
		}
		
	}
}
