/*
 * Servlet that answers both GET and POST with a JNLP document, but only for requests that already
 * have an HTTP session. init reads three jar names from the Spring web context, loads the
 * "stfoffice" resource bundle into a static field and configures Velocity to load templates from
 * the classpath. For each request a Jnlp is built from the request URL and bundle keys, and the
 * request cookies, the plugin URI and the jar names are added as arguments. Every value is
 * XML-escaped into a VelocityContext, the template named by "arquivo.template" is merged, and the
 * text is written with the JNLP content type.
 */
package br.jus.stf.stfoffice.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Servlet responsável por gerar o JNLP para disponibilizar na tela do cliente.
 * 
 *
 */
public class STFOfficeServlet extends HttpServlet {
	private static final String TIPO_ARQUIVO_JNLP = "application/x-java-jnlp-file";
	private static final String STFOFFICE_PREFIX = "stfoffice:";
    /**
     * Static and reassigned on every init, so all servlet instances share the bundle loaded last.
     */
    private static PropertyResourceBundle propriedades;
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;

    private String stfOfficeClientJar, pluginJar, stfOfficeBootstrapJar;
    private static final Log log = LogFactory.getLog(STFOfficeServlet.class);
    
    /**
     * Must complete before any request, because montaDadosDoJnlp and recuperaRespostaJnlp read
     * propriedades and the Velocity singleton set up here. Any failure becomes a ServletException,
     * including a missing bean or a bundle that is not a PropertyResourceBundle.
     */
    public void init() throws ServletException {
        super.init();
        
        try {
            ApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
            
            this.stfOfficeClientJar = (String) applicationContext.getBean("stfOfficeClientJar");
            this.stfOfficeBootstrapJar = (String) applicationContext.getBean("stfOfficeBootstrapJar");
            this.pluginJar = (String) applicationContext.getBean("pluginJar");
            
            propriedades = (PropertyResourceBundle) PropertyResourceBundle.getBundle("stfoffice");
            
            iniciaVelocity();
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    private void iniciaVelocity() throws Exception {
        // Registers a classpath loader under the name "class" and makes it the only loader, so the
        // template path from the bundle is resolved on the classpath; these properties must be set
        // before Velocity.init.
        Velocity.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        Velocity.setProperty("class.resource.loader.description", "Velocity Classpath Resource Loader");
        Velocity.setProperty("resource.loader", "class");
        Velocity.init();
    }

    private static final long serialVersionUID = 469487647340966954L;

    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    		throws ServletException, IOException {
    	// GET and POST share a single handler.
    	doPost(req, resp);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
            // getSession(false) never creates a session; without one the request is forwarded to
            // the access-denied page and no JNLP is built.
            if (request.getSession(false) == null) {
                request.getRequestDispatcher("/accessdenied.html").forward(request, resp);
                return;
			}
			
			String txtJnlp = montaRespostaJnlp(request);
						
		    // O JNLP contém os cookies da sessão, por isso o conteúdo não é registrado
		    log.info("Resposta JNLP gerada.");
			
			enviarResposta(resp, txtJnlp);
		} catch (ResourceNotFoundException e) {
		    throw new ServletException("Erro no merge do template", e);
        } catch (ParseErrorException e) {
            throw new ServletException("Erro no merge do template", e);
        } catch (MethodInvocationException e) {
            throw new ServletException("Erro no merge do template", e);
        } catch (Exception e) {
		    throw new ServletException("Erro no merge do template", e);
		}
	}

	private String montaRespostaJnlp(HttpServletRequest request) throws Exception,
			IOException {
		// Order: build the model, copy it escaped into the context, then merge the template.
		Jnlp jnlp = montaDadosDoJnlp(request);
		VelocityContext context = montaContextoDoVelocityComJnlp(jnlp);
		return recuperaRespostaJnlp(context);
	}

	private String recuperaRespostaJnlp(VelocityContext context)
			throws Exception, IOException {
		StringWriter sw = new StringWriter();
		Template template = Velocity
		        .getTemplate(propriedades.getString("arquivo.template"));
		template.merge(context, sw);
		return sw.toString();
	}

	private VelocityContext montaContextoDoVelocityComJnlp(Jnlp jnlp) {
		VelocityContext context = new VelocityContext();
		// Values are escaped only at this point, so Jnlp keeps the raw text. The template key
		// jarPrincipal receives the full bootstrap jar URL from getNomeJar.
		context.put("argumentos", escapaXml(jnlp.getArgumentos()));
		context.put("caminhoSplash", escapaXml(jnlp.getCaminhoSplash()));
		context.put("classePrincipal", escapaXml(jnlp.getClassePrincipal()));
		context.put("dependencias", escapaXml(jnlp.getDependencias()));
		context.put("jarPrincipal", escapaXml(jnlp.getNomeJar()));
		context.put("urlDownloadLib", escapaXml(jnlp.getUrlDownloadLib()));
		return context;
	}

	/**
	 * Returns a new list with each element escaped by the String overload; null input gives null.
	 */
	private List<String> escapaXml(List<String> valores) {
		if (valores == null) {
			return null;
		}
		List<String> resultado = new ArrayList<String>(valores.size());
		for (String valor : valores) {
			resultado.add(escapaXml(valor));
		}
		return resultado;
	}

	/**
	 * Replaces the five XML-reserved characters with entities, so values can sit in element text
	 * or quoted attributes without breaking the markup; e.g. "a=1&b='x'" becomes
	 * "a=1&amp;b=&apos;x&apos;".
	 */
	private String escapaXml(String valor) {
		if (valor == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(valor.length());
		for (int i = 0; i < valor.length(); i++) {
			char c = valor.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private Jnlp montaDadosDoJnlp(HttpServletRequest request) {
        String baseUrl = getBaseUrl(request);
        String urlDownloadLib = baseUrl + propriedades.getString("caminho.lib.stfoffice");
		// The bootstrap jar URL is the download URL followed by the jar name from the Spring
		// context.
		String nomeJar = urlDownloadLib + stfOfficeBootstrapJar;
		
		Jnlp jnlp = new Jnlp();
		jnlp.setClassePrincipal(propriedades.getString("classe.main.bootstrap"));
		// Set before adicionaArgumentosDoJnlp runs, so urlDownloadLib is the first entry in the
		// argument list.
		jnlp.setUrlDownloadLib(urlDownloadLib);
		jnlp.setCaminhoSplash(getUrlSplash(baseUrl));
		jnlp.setNomeJar(nomeJar);
		adicionaArgumentosDoJnlp(request, baseUrl, jnlp);
		
		return jnlp;
	}
	
    private String getUrlSplash(String baseUrl) {
	    return baseUrl + propriedades.getString("caminho.splash");
    }

    private void adicionaArgumentosDoJnlp(HttpServletRequest request,
			String baseUrl, Jnlp jnlp) {
		// Resulting argument order: urlDownloadLib, then cookie (only when the request has
		// cookies), baseUrl, uriRequisicao, pluginJar and stfOfficeClientJar.
		adicionaCookiesDaSessao(jnlp, request);
		// URL base usada para montar os outros caminhos
		jnlp.adicionarArgumento("baseUrl", baseUrl);
		// URI extraída da requisição
		jnlp.adicionarArgumento("uriRequisicao", STFOFFICE_PREFIX + getUriDoPlugin(request));
		// Nome do jar do Plugin
		jnlp.adicionarArgumento("pluginJar", pluginJar);
		// Nome do jar do STFOffice Client
		jnlp.adicionarArgumento("stfOfficeClientJar", stfOfficeClientJar);
	}

	private String getUriDoPlugin(HttpServletRequest request) {
		// Null when the request has no "uri" parameter, which makes the argument "stfoffice:null".
		return request.getParameter("uri");
	}
	
	private String getBaseUrl(HttpServletRequest request) {
	    StringBuilder baseUrl = new StringBuilder(request.getRequestURL());
	    int inicio = baseUrl.length() - request.getRequestURI().length() + request.getContextPath().length() + 1;
	    baseUrl.delete(inicio, baseUrl.length());
        return baseUrl.toString();
    }

	private void adicionaCookiesDaSessao(Jnlp jnlp, HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		// A null or empty cookie array adds no cookie argument.
		if(cookies != null && cookies.length > 0) {
			StringBuffer valorCookies = new StringBuffer();
			for(int i=0; i < cookies.length; i++) {
				valorCookies.append(cookies[i].getName());
				valorCookies.append("=");
				valorCookies.append(cookies[i].getValue());
				// Each cookie is written as name=value followed by ";", e.g.
				// "JSESSIONID=abc;lang=pt;", so the launched client receives the browser's session
				// cookies.
				valorCookies.append(";");
			}
			jnlp.adicionarArgumento("cookie", valorCookies.toString());
		}
	}
	
	protected void enviarResposta(HttpServletResponse response, String jnlp) {
		try {
			response.setContentType(TIPO_ARQUIVO_JNLP);
			OutputStream os = response.getOutputStream();
			// getBytes() without a charset encodes with the platform default charset; closing the
			// stream ends the body, and any failure is rethrown unchecked.
			os.write(jnlp.getBytes());
			os.close();
			response.flushBuffer();
		} catch (Exception ex){
			throw new RuntimeException(ex);
		}
	}
}
