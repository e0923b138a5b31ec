package br.jus.stf.stfoffice.bootstrap.startup.checker;

import br.jus.stf.stfoffice.bootstrap.exception.BrOfficeNaoInstaladoException;
import br.jus.stf.stfoffice.support.BrOfficeInstallationScanner;
import br.jus.stf.stfoffice.support.STFOfficeConstants;

/**
 * Checa se uma versão do BrOffice 3.3 se encontra instalada.
 */
public class BrOfficeChecker extends AbstractChecker implements IChecker {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRequisito() {
		return "Versão instalada do BrOffice";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void check() {
		try {
			BrOfficeInstallationScanner brOfficeScanner = getBrOfficeScanner();
			// Only the path comes from the scanner; the version shown is always the fixed text
			// "3.3".
			setResultado(String.format("Versão %s do BrOffice encontrada em [%s].",
					STFOfficeConstants.VERSAO_BROFFICE, 
					brOfficeScanner.getCaminhoBrOffice().getAbsolutePath()));
		} catch (BrOfficeNaoInstaladoException e) {
			// A missing installation is the only failure here. Its exception message becomes the
			// result shown in the table.
			setSeveridade(Severidade.ERRO);
			setResultado(e.getMessage());
		}
	}

	/*
	 * Monta a mensagem caso a versão tenha sido encontrada, mas a variável de
	 * ambiente não exista ou não esteja apontando para lugar algum.
	 */
	@SuppressWarnings("unused")
	private String montaMensagemDeVariavelDeAmbiente(
			BrOfficeInstallationScanner brOfficeInstallationScanner) {
		return String
				.format("Versão encontrada em [%s], mas a variável de ambiente [%s] não existe ou está incorreta.",
						brOfficeInstallationScanner.getCaminhoBrOffice()
								.getAbsolutePath(),
						"STFOFFICE_HOME");
	}

	/*
	 * Retorna uma instância para operações com informações do BrOffice.
	 */
	private BrOfficeInstallationScanner getBrOfficeScanner()
			throws BrOfficeNaoInstaladoException {
		// The declared BrOfficeNaoInstaladoException is caught in check() and reported as ERRO.
		return BrOfficeInstallationScanner.getInstancia();
	}
}
