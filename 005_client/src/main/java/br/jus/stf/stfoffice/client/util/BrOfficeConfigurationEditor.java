/*
 * Connects to an office that is already running, through a UNO URL, and writes single
 * configuration values into its registry. The constructor bootstraps a local UNO context, resolves
 * the remote object named by the URL, and keeps that office's component context and service
 * manager in two fields. Each call to alteraValorDaConfiguracao then builds a fresh configuration
 * provider from those fields, opens an updatable view rooted at the given node path, sets one
 * property relative to that root and commits it. Two calls therefore make two separate commits.
 */
package br.jus.stf.stfoffice.client.util;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XHierarchicalPropertySet;
import com.sun.star.beans.XMultiHierarchicalPropertySet;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.ConnectionSetupException;
import com.sun.star.connection.NoConnectException;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XChangesBatch;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Realiza a alteração das configurações do BrOffice.
 */
public class BrOfficeConfigurationEditor {
    
    private static final Logger logger = Logger.getLogger(BrOfficeConfigurationEditor.class);
    
    /**
     * Component context of the remote office, read from the resolved object's DefaultContext
     * property. createProvider passes it when it creates the provider, so the provider is built by
     * the remote service manager in that context rather than in the local bootstrap context.
     */
    private XComponentContext mxContext = null;
    /**
     * Service manager taken from mxContext. Both fields are set only by the constructor and are
     * read by createProvider.
     */
    private XMultiComponentFactory mxServiceManager = null;
    
    /**
     * Realiza a conexão com o BrOffice.
     * @param conexaoBrOffice
     * @throws BrOfficeConfigurationException
     */
    public BrOfficeConfigurationEditor(String conexaoBrOffice) throws BrOfficeConfigurationException{
	// The order is fixed: resolve the remote object, read its DefaultContext, then take the
	// service manager from that context.
	try {
	    Object instanciaEmUso = recuperaInstanciaEmUso(conexaoBrOffice);
	    this.mxContext = getContextoDaInstanciaEmUso(instanciaEmUso);
	    this.mxServiceManager = mxContext.getServiceManager();
	} 
	catch (Exception e) {
	    // Any exception, checked or unchecked, ends construction here wrapped with the original
	    // cause, so no editor exists whose connection failed to resolve.
	    throw new BrOfficeConfigurationException("Ocorreu um erro ao iniciar a configuração do BrOffice!", e);
	}
    }

    private XComponentContext getContextoDaInstanciaEmUso(Object instanciaEmUso) throws UnknownPropertyException, WrappedTargetException {
	XPropertySet xPropertySet = (XPropertySet) UnoRuntime.queryInterface( XPropertySet.class, instanciaEmUso);
	Object context =  xPropertySet.getPropertyValue("DefaultContext");
	return (XComponentContext) UnoRuntime.queryInterface( 
		    XComponentContext.class, context);
    }
    
    /**
     * The URL must name an office that already accepts connections; when nothing answers at the
     * URL, resolve raises one of the declared connection exceptions.
     */
    private Object recuperaInstanciaEmUso(String unoUrl) throws Exception, com.sun.star.uno.Exception, NoConnectException, ConnectionSetupException, com.sun.star.lang.IllegalArgumentException {
	XUnoUrlResolver xUnoUrlResolver = recuperaUnoUrlResolver();
	return xUnoUrlResolver.resolve(unoUrl);	
    }
    
    private XUnoUrlResolver recuperaUnoUrlResolver() throws Exception, com.sun.star.uno.Exception {
	// A new local context is bootstrapped on each call; it serves only to create the
	// UnoUrlResolver that bridges to the remote office.
	XComponentContext xLocalContext = Bootstrap.createInitialComponentContext(null);
	XMultiComponentFactory xLocalServiceManager = xLocalContext.getServiceManager();
	Object urlResolver = xLocalServiceManager.createInstanceWithContext(
			"com.sun.star.bridge.UnoUrlResolver", xLocalContext);
	return (XUnoUrlResolver) UnoRuntime.queryInterface( 
			XUnoUrlResolver.class, urlResolver);
    }
    
    /**
     * Altera o valor da configuração.
     * @param path
     * @param prop
     * @param valor
     * @throws BrOfficeConfigurationException
     */
    public void alteraValorDaConfiguracao(String path, String prop, Object valor) throws BrOfficeConfigurationException {
	try {
	    XMultiServiceFactory mxProvider = createProvider();
	    // queryInterface yields null when the created object does not offer XMultiServiceFactory;
	    // that case is reported here, with the path, property and value in the message, before
	    // anything is written.
	    if (mxProvider == null) {
		throw new BrOfficeConfigurationException(MessageFormat.format(
			"Ocorreu um erro ao recuperar o provider do BrOffice. " +
			"A configuração: path = {0}; prop = {1}; valor = {2} não será realizada!", path, prop, valor));
	    }
	    
	    // The view is rooted at path, so prop is resolved relative to it: path
	    // "/org.openoffice.Office.Common/Security/Scripting" with prop "SecureURL" targets the
	    // SecureURL entry of that node.
	    Object xViewRoot = createUpdatableView(path, mxProvider);
	    alteraPropriedade(prop, valor, xViewRoot);
	    finalizaProvider(mxProvider);
	}	
	catch (com.sun.star.uno.Exception e) {
	    // Only UNO exceptions are wrapped here with the path, property and value; other runtime
	    // exceptions propagate unchanged.
	    throw new BrOfficeConfigurationException(MessageFormat.format(
			"Erro ao alterar o valor da configuração da seguinte configuração: " +
			"path = {0}; prop = {1}; valor = {2}", path, prop, valor), e);
	}	    	
    }

    private void alteraPropriedade(String prop, Object valor, Object xViewRoot) throws UnknownPropertyException,
	    PropertyVetoException, com.sun.star.lang.IllegalArgumentException, WrappedTargetException {
	    XHierarchicalPropertySet xHPS = recuperaPropriedades(xViewRoot);
	    xHPS.setHierarchicalPropertyValue(prop, valor);        
	    // commitChanges writes the pending change back to the office configuration; without it the
	    // new value would stay only in this view.
	    XChangesBatch xUpdateControl = (XChangesBatch) UnoRuntime.queryInterface(XChangesBatch.class, xViewRoot);
	    xUpdateControl.commitChanges();	
    }

    private XHierarchicalPropertySet recuperaPropriedades(Object xViewRoot) {
	    XMultiHierarchicalPropertySet mxModel = (XMultiHierarchicalPropertySet) UnoRuntime.queryInterface(
	                    XMultiHierarchicalPropertySet.class, xViewRoot);
	    return (XHierarchicalPropertySet) UnoRuntime.queryInterface(
	                    XHierarchicalPropertySet.class, mxModel);
    }

    private void finalizaProvider(XMultiServiceFactory mxProvider) {
	    mxProvider = null;	    
    }
      
    /**
     * The "nodepath" argument is what roots the ConfigurationUpdateAccess at sPath. An update
     * access, not a read-only one, is needed so that the view offers XChangesBatch for the commit.
     */
    Object createUpdatableView(String  sPath, XMultiServiceFactory xProvider) throws com.sun.star.uno.Exception {
	    final String cUpdatableView = "com.sun.star.configuration.ConfigurationUpdateAccess";
	    PropertyValue aPathArgument = new PropertyValue();
	    aPathArgument.Name = "nodepath";
	    aPathArgument.Value = sPath;
	 
	    Object[] aArguments = new Object[1];
	    aArguments[0] = aPathArgument;
	 
	    return xProvider.createInstanceWithArguments( cUpdatableView, aArguments );
    }
    
    /**
     * Each call creates a new provider instance through the remote service manager and context
     * held in the fields.
     */
    public XMultiServiceFactory createProvider() throws com.sun.star.uno.Exception {
	    String sProviderService = "com.sun.star.configuration.ConfigurationProvider";
	    return (XMultiServiceFactory) UnoRuntime.queryInterface( 
		    XMultiServiceFactory.class, 
		    this.mxServiceManager.createInstanceWithContext( sProviderService, this.mxContext ) 
	    );
    }
    
}
