package br.jus.stf.assinadorweb.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Utilitários de entrada e saída do assinador.
 */
public class AssinadorIOUtils {

	/**
	 * @return uma cópia do array, ou <code>null</code> se ele for <code>null</code>.
	 */
	public static byte[] cloneByteArray(byte[] bytes) {
		return bytes == null ? null : bytes.clone();
	}

	/**
	 * Decodifica um texto recebido codificado para URL (UTF-8) nos argumentos do assinador.
	 * 
	 * @return o texto decodificado, ou <code>null</code> se ele for <code>null</code>.
	 */
	public static String getDecodedString(String texto) {
		return texto == null ? null : URLDecoder.decode(texto, StandardCharsets.UTF_8);
	}

	/**
	 * Lê todo o conteúdo do stream como texto UTF-8 e o fecha.
	 */
	public static String toString(InputStream entrada) throws IOException {
		try (InputStream in = entrada) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
