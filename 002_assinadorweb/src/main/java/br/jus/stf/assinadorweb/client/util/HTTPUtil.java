/*
 * Posts a Java-serialized object to a URL and returns the raw response body as bytes. A session
 * cookie handler is installed first. The connection is set up without caching, the object is
 * written to the request body, and the whole response is read into memory before the streams and
 * connection are closed.
 */
package br.jus.stf.assinadorweb.client.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTTPUtil {

	private static final Logger log = LoggerFactory.getLogger(HTTPUtil.class);

	/**
	 * 3 × 60 × 1000 = 180000 ms, applied as the read timeout only; no connect timeout is set.
	 */
	private static final int TIMEOUT = 3 * 60 * 1000; // 3 minutos

	public HTTPUtil() {
		super();
	}

	public static byte[] enviarRequisicao(String url, Object objeto, String cookies) throws MalformedURLException, IOException{
		log.info("Enviando requisição: url=" + url+", objeto="+objeto);
		// Installed on every call, so the cookie passed here is the one in effect for this
		// request.
		SessionCookieHandler cookieHandler = new SessionCookieHandler(cookies);
		cookieHandler.install();
		
		byte[] oBytes = null;
		URL oURLCon = new URL(url);
		HttpURLConnection oCon = (HttpURLConnection) oURLCon.openConnection();
		oCon.setReadTimeout(HTTPUtil.TIMEOUT);
		oCon.setDoOutput(true);
		oCon.setDoInput(true);
		oCon.setUseCaches(false);
		oCon.setDefaultUseCaches(false);
		
		// The content type and POST method are set only when there is an object to send.
		if(objeto != null) {
			oCon.setRequestProperty ( "Content-type", "application/binary" );
			oCon.setRequestMethod("POST");
		}
		
		ObjectOutputStream oOut = null;
		if(objeto != null) {
			// Escreve o objeto na URL
			oOut = new ObjectOutputStream(oCon.getOutputStream());
			oOut.writeObject(objeto);
			oOut.flush();
			oOut.close();
		}

		// Recupera o resultado
		log.info("Conectando em: " + url);
		oCon.connect();
		InputStream oUrlIn = oCon.getInputStream();
		ByteArrayOutputStream oObjIn = new ByteArrayOutputStream();
		// Reads one byte at a time until end of stream (-1) and collects the whole body in memory.
		for (int oByte = oUrlIn.read(); oByte != -1; oByte = oUrlIn.read()) {
			oObjIn.write(oByte);
		}
		oBytes = oObjIn.toByteArray();

		log.info(oBytes.length + " bytes recuperados");
		
		if(oOut != null) {
			oOut.close();
		}
		oUrlIn.close();
		oCon.disconnect();

		log.info("Desconectando");
		return oBytes;
	}
}
