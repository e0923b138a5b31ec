/*
 * Adds to the base response a static helper that rebuilds an object from serialized bytes. It
 * admits only classes, array element types and proxy interfaces whose names begin with java. or
 * br.jus.stf.assinadorweb. Any failure is logged and yields null.
 */
package br.jus.stf.assinadorweb.api.resposta;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RespostaHttp extends Resposta {

	private static final Logger logger = LoggerFactory.getLogger(RespostaHttp.class);
	
	private static final long serialVersionUID = -5265024641775183366L;
	
	public static Object byteArrayToObject(byte[] bytes) {
		ObjectInputStream objIn; 
		
	    try {
			objIn = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Each class named in the stream is checked before it is loaded. A rejected
					// name throws InvalidClassException, which the catch below turns into a null
					// result.
					if (!classePermitida(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Classe não permitida na deserialização");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					// A proxy loads only if every one of its interfaces passes the same name
					// check.
					for (String interfaceProxy : interfaces) {
						if (!classePermitida(interfaceProxy)) {
							throw new InvalidClassException(interfaceProxy, "Classe não permitida na deserialização");
						}
					}
					return super.resolveProxyClass(interfaces);
				}
			};
		    return objIn.readObject();
		    
		}catch (Exception e) {
			logger.error("Erro ao deserializar o objeto: " + new String(bytes), e);
		}
		
		return null;
	}

	private static boolean classePermitida(String nome) {
		String tipo = nome;
		boolean array = false;
		// Example: "[[Ljava.lang.String;" loses both brackets and then the L and the semicolon,
		// leaving java.lang.String. "[B" leaves the single letter B, which is allowed.
		while (tipo.startsWith("[")) {
			tipo = tipo.substring(1);
			array = true;
		}
		if (array) {
			if (tipo.length() == 1) {
				return true;
			}
			if (tipo.startsWith("L") && tipo.endsWith(";")) {
				tipo = tipo.substring(1, tipo.length() - 1);
			}
		}
		return tipo.startsWith("java.") || tipo.startsWith("br.jus.stf.assinadorweb.");
	}
}
