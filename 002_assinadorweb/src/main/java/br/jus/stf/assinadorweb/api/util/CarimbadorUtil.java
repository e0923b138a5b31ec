/*
 * Reads the generation time out of an encoded time-stamp token.
 */
package br.jus.stf.assinadorweb.api.util;

import br.jus.stf.assinadorweb.api.exception.CarimbadorException;

import java.util.Date;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarimbadorUtil {

	private static final Logger log = 
			LoggerFactory.getLogger(CarimbadorUtil.class);

	/**
	 * Parses the bytes as CMS signed data, wraps them in a BouncyCastle TimeStampToken and returns
	 * its genTime. Any exception along the way, such as one from malformed input, is rethrown as
	 * CarimbadorException.
	 */
	public static Date recuperarDataCarimboTempo(byte [] bytesCarimboTempo) throws CarimbadorException {
		log.info("Recuperando data do carimbo de tempo");
		Date data = null;
		TimeStampToken respToken = null;
		
		try {
			CMSSignedData signedData = new CMSSignedData(bytesCarimboTempo);
			respToken = new TimeStampToken(signedData);
			data = respToken.getTimeStampInfo().getGenTime();
		} catch (Exception e) {
			throw new CarimbadorException("Não foi possível recuperar a Data da assinatura", e);
		}
		
		log.info("Data do carimbo: " + data);
		
		return data;
	}
	
}
