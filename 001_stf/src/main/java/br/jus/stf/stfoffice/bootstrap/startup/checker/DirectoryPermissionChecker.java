/*
 * Checks whether the BrOffice directory found by the scanner singleton is readable, recording ERRO
 * when it is not or when no installation is found.
 */
package br.jus.stf.stfoffice.bootstrap.startup.checker;

import br.jus.stf.stfoffice.bootstrap.exception.BrOfficeNaoInstaladoException;
import br.jus.stf.stfoffice.support.BrOfficeInstallationScanner;

import java.io.File;

/**
 * Checa se tem permissão de leitura na pasta do BrOffice.
 */
public class DirectoryPermissionChecker extends AbstractChecker {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRequisito() {
		return "<html>Permissão para ler a pasta do BrOffice.</html>";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void check() {
		try {
			// getInstancia() can throw BrOfficeNaoInstaladoException; the catch then reports an
			// error instead of a path.
			File diretorioBrOffice = BrOfficeInstallationScanner.getInstancia().getCaminhoBrOffice();
			
			// canRead() also returns false for a path that does not exist, so a missing folder is
			// reported as unreadable.
			if (diretorioBrOffice.canRead()) {
				setResultado("O diretório pode ser lido normalmente.");
			} else {
				setResultado("Não é possível ler o diretório do BrOffice. Contate o Helpdesk para que as permissões sejam concedidas.");
				setSeveridade(Severidade.ERRO);
			}
		} catch (BrOfficeNaoInstaladoException e) {
			setResultado("Erro ao determinar a permissão da pasta do BrOffice. Contate o Helpdesk.");
			setSeveridade(Severidade.ERRO);
		}
	}
}
