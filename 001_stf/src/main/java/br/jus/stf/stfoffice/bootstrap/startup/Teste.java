/*
 * Prints each environment variable as name=value on standard output, one per line, and looks up
 * each value again by its key.
 */
package br.jus.stf.stfoffice.bootstrap.startup;

import br.jus.stf.stfoffice.bootstrap.exception.BrOfficeNaoInstaladoException;

public class Teste {

	public static void main(String[] args) throws InterruptedException, BrOfficeNaoInstaladoException {
		
		for (String chave : System.getenv().keySet()) {
			System.out.println(chave + "=" + System.getenv(chave));
		}

	}

}
