/*
 * Hooks the application into Java Web Start's single-instance service, so a later launch hands its
 * arguments to the running instance, which queues them through
 * STFOfficeContext.adicionarRequisicao. The service is looked up once, when the class loads.
 * loadInstance registers the listener that receives those arguments, and unloadInstance removes
 * it.
 */
package br.jus.stf.stfoffice.support;

import br.jus.stf.stfoffice.bootstrap.STFOfficeContext;
import br.jus.stf.stfoffice.bootstrap.exception.STFOfficeBootstrapException;

import java.util.Arrays;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;

import org.apache.log4j.Logger;

public class JavaWebStartInstanceManager {
	private static final Logger log = Logger.getLogger(JavaWebStartInstanceManager.class);
	private static SingleInstanceService sis; 
	private static InstanceManagerListener sisL;
	
    static {
        try {
        	// The lookup throws UnavailableServiceException when the application is not running
        	// under Web Start; sis then stays null, and loadInstance and unloadInstance do nothing
        	// beyond logging.
        	sis = (SingleInstanceService)ServiceManager.lookup("javax.jnlp.SingleInstanceService");
            log.info("Iniciado o SingleInstanceService para gerenciar a instância do STFOffice.");
        } catch (UnavailableServiceException e) {
        	sis = null;
        	log.error("Erro ao iniciar o SingleInstanceService para gerenciar a instância do STFOffice.", e);
        }
    }
	
	public static void loadInstance() {
		if (sis != null) {
			sisL = new InstanceManagerListener();
			sis.addSingleInstanceListener(sisL);
			log.info("Listener adicionado para o SingleInstanceService.");
		}
		else {
			log.error("Não foi possível adicionar o listener para o SingleInstanceService.");
		}
	}
	
	public static void unloadInstance() {
		if (sis != null) {
			log.info("Instancia do Java Web Start descarregada.");
			sis.removeSingleInstanceListener(sisL);
		}
	}

	public static class InstanceManagerListener implements SingleInstanceListener {
		public void newActivation(String[] args) {
			try {
				if (log.isDebugEnabled())
					log.debug("Requisição recebida via listener do SingleInstanceService [" + Arrays.toString(args) + "]");
				STFOfficeContext.adicionarRequisicao(args);
				
				if (log.isDebugEnabled())
					log.debug("Requisição adicionada à fila de processamento.");
			} catch (STFOfficeBootstrapException e) {
				// On a queuing failure the listener removes itself, so later launches are no
				// longer forwarded to this instance.
				log.error(e);
				unloadInstance();
			}
		}
	}
}
