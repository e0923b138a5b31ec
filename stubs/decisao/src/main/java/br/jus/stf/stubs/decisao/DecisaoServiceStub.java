package br.jus.stf.stubs.decisao;

import br.jus.stf.estf.decisao.DocDecisaoId;
import br.jus.stf.estf.decisao.inter.IServer;

import com.caucho.hessian.server.HessianServlet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the decision server's Hessian service ({@link IServer}): keeps each document as the
 * file {@code <seqTexto>.odt} in the folder of the context parameter {@code pastaDocumentos}. Like
 * the real server, it answers only requests of a signed-in HTTP session (the session cookie that the
 * plugin sends).
 */
public class DecisaoServiceStub extends HessianServlet implements IServer {

	private static final long serialVersionUID = 1L;

	public static final String PARAMETRO_PASTA_DOCUMENTOS = "pastaDocumentos";

	private File pastaDocumentos;

	@Override
	public void init() throws ServletException {
		super.init();
		pastaDocumentos = new File(getServletContext().getInitParameter(PARAMETRO_PASTA_DOCUMENTOS));
		pastaDocumentos.mkdirs();
	}

	@Override
	public void service(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		// Unlike a plain HessianServlet, which decodes any POST it gets, this stub refuses with
		// 403 a request whose session is missing or no longer valid (getSession(false) gives
		// null), before any Hessian call is read.
		if (((HttpServletRequest) request).getSession(false) == null) {
			((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN, "Sessão inexistente");
			return;
		}
		super.service(request, response);
	}

	@Override
	public byte[] recuperarDocumento(DocDecisaoId id) throws IOException {
		File arquivo = getArquivo(id);
		if (!arquivo.isFile()) {
			throw new FileNotFoundException("Documento não encontrado: " + id);
		}
		return Files.readAllBytes(arquivo.toPath());
	}

	@Override
	public String salvarDocumento(DocDecisaoId id, byte[] conteudo) throws IOException {
		File arquivo = getArquivo(id);
		File temporario = new File(pastaDocumentos, arquivo.getName() + ".tmp");
		Files.write(temporario.toPath(), conteudo);
		Files.move(temporario.toPath(), arquivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(arquivo.lastModified()));
	}

	private File getArquivo(DocDecisaoId id) throws IOException {
		if (id == null || id.getSeqTexto() == null) {
			throw new IOException("Documento sem seqTexto: " + id);
		}
		return new File(pastaDocumentos, id.getSeqTexto() + ".odt");
	}

}
