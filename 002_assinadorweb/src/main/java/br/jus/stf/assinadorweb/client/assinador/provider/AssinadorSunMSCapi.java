/*
 * Signer that reads keys and certificates from the Windows user certificate store through the
 * SunMSCAPI provider. The constructor hands that provider, the timestamper and the revocation
 * source to AbstractAssinador. init opens the store, and getAlgoritmoDeTeste supplies the
 * algorithm name the base class asks for.
 */
package br.jus.stf.assinadorweb.client.assinador.provider;

import br.jus.stf.assinadorweb.api.carimbo.Carimbador;
import br.jus.stf.assinadorweb.api.crl.Revogador;
import br.jus.stf.assinadorweb.api.exception.AssinadorException;
import br.jus.stf.assinadorweb.client.assinador.AbstractAssinador;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.mscapi.SunMSCAPI;

/**
 * 
 * Assinador baseado no provider SunMsCAPI 
 *
 */
public class AssinadorSunMSCapi extends AbstractAssinador {
	
	private static final String KEYSTORE_WINDOWS_MY = "Windows-MY";
	
	private static final Logger log = LoggerFactory.getLogger(AssinadorSunMSCapi.class);
	
	public AssinadorSunMSCapi(Carimbador carimbador, Revogador listaRevogacao) throws AssinadorException {
		super(new SunMSCAPI(), carimbador, listaRevogacao);
	}

	@Override
	public KeyStore init() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		
		log.info("Iniciando AssinadorSunMSCapi");
		
		KeyStore ks = null;
		
		ks = KeyStore.getInstance(KEYSTORE_WINDOWS_MY, getProvider());
		// The store is backed by the operating system, so there is no stream or password to load;
		// passing nulls just opens it.
		ks.load(null, null);
		
		return ks;
	}

	@Override
	protected String getAlgoritmoDeTeste() {
		return "SHA1withRSA";
	}
}
