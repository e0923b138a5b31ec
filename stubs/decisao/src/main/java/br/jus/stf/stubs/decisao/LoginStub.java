package br.jus.stf.stubs.decisao;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the decision system's sign-in: every request creates the HTTP session (no user, no
 * password) whose cookie STFOfficeServlet puts in the JNLP and the plugin sends to the Hessian service.
 */
public class LoginStub extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.getSession(true);
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().println("Sessão iniciada.");
	}

}
