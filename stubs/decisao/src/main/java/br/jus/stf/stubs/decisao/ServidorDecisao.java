package br.jus.stf.stubs.decisao;

import java.io.File;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Stand-in for the decision server: runs the web application of src/main/webapp (inside the jar,
 * under /webapp) with Jetty on 127.0.0.1, context path {@value #CONTEXTO}. Settings (system
 * properties): {@code decisao.porta} (default 8080) and {@code decisao.documentos}, the folder that
 * keeps the documents (default ./documentos); {@code decisao.jars}, the folder of the STFOffice jars
 * (default: jars beside this class's jar, target/jars).
 */
public class ServidorDecisao {

	public static final String CONTEXTO = "/decisao";

	public static void main(String[] args) throws Exception {
		int porta = Integer.parseInt(System.getProperty("decisao.porta", "8080"));
		File pasta = new File(System.getProperty("decisao.documentos", "documentos")).getAbsoluteFile();
		Server servidor = criarServidor(porta, pasta);
		servirJarsDoStfOffice((WebAppContext) servidor.getHandler(), new File(System.getProperty("decisao.jars",
				new File(ServidorDecisao.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent()
						+ "/jars")));
		servidor.start();
		System.out.println("Servidor de decisões (stand-in) em " + servidor.getURI() + ", documentos em " + pasta);
		servidor.join();
	}

	/**
	 * O servidor, ainda parado, com a aplicação web em {@link #CONTEXTO}.
	 * 
	 * @param porta A porta em 127.0.0.1 (0: uma porta livre).
	 * @param pastaDocumentos A pasta dos documentos.
	 */
	public static Server criarServidor(int porta, File pastaDocumentos) {
		WebAppContext aplicacao = new WebAppContext();
		aplicacao.setContextPath(CONTEXTO);
		aplicacao.setBaseResource(Resource.newResource(ServidorDecisao.class.getResource("/webapp")));
		aplicacao.setParentLoaderPriority(true);
		aplicacao.setInitParameter(DecisaoServiceStub.PARAMETRO_PASTA_DOCUMENTOS, pastaDocumentos.getPath());
		Server servidor = new Server(new InetSocketAddress("127.0.0.1", porta));
		servidor.setHandler(aplicacao);
		return servidor;
	}

	/**
	 * Serve os jars do STFOffice (bootstrap com suas bibliotecas em lib/, cliente e plugin) em
	 * "jars/", o caminho.lib.stfoffice de stfoffice.properties.
	 * 
	 * @param aplicacao A aplicação web.
	 * @param pastaJars A pasta dos jars (montada por jars.sh).
	 */
	private static void servirJarsDoStfOffice(WebAppContext aplicacao, File pastaJars) {
		ServletHolder jars = aplicacao.addServlet(DefaultServlet.class, "/jars/*");
		jars.setInitParameter("resourceBase", pastaJars.getAbsolutePath());
		jars.setInitParameter("pathInfoOnly", "true");
	}

}
