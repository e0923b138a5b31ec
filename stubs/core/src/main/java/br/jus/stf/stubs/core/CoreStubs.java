// Starts the Core stand-ins (not a part of the product): Identidades, CAS and a legacy system.
package br.jus.stf.stubs.core;

import java.io.IOException;
import java.util.Map;

/**
 * Starts the Core stand-ins on 127.0.0.1 (not a part of the product): Identidades on
 * {@code identidades.port} (default 18095) with client {@code identidades.client-id} /
 * {@code identidades.client-secret}, and CAS with the legacy system on {@code cas.port}
 * (default 18090), where the users {@code maria} and {@code joao} have password {@code senha}.
 * Settings are system properties ({@code -Dcas.port=...}).
 */
public final class CoreStubs {

	private final IdentidadesStub identidades;
	private final CasLegadoStub cas;
	private int identidadesPort;
	private int casPort;

	private CoreStubs() {
		identidades = new IdentidadesStub(System.getProperty("identidades.client-id", "exemplo"),
				System.getProperty("identidades.client-secret", "segredo"));
		cas = new CasLegadoStub(Map.of("maria", "senha", "joao", "senha"));
	}

	/**
	 * Starts both stand-ins on the ports of the settings.
	 */
	public static CoreStubs start() throws IOException {
		CoreStubs stubs = new CoreStubs();
		stubs.identidadesPort = stubs.identidades.start(Integer.getInteger("identidades.port", 18095));
		stubs.casPort = stubs.cas.start(Integer.getInteger("cas.port", 18090));
		System.out.println("Identidades em http://127.0.0.1:" + stubs.identidadesPort
				+ ", CAS e sistema legado em http://127.0.0.1:" + stubs.casPort);
		return stubs;
	}

	public int identidadesPort() {
		return identidadesPort;
	}

	public int casPort() {
		return casPort;
	}

	/** How many times a path of the Identidades stand-in was called. */
	public int identidadesCalls(String path) {
		return identidades.calls(path);
	}

	public void stop() {
		identidades.stop();
		cas.stop();
	}

	public static void main(String[] args) throws IOException {
		start();
	}

}
