package br.jus.stf.stfoffice.bootstrap;

import br.jus.stf.stfoffice.bootstrap.exception.ErroProcessamentoRequisicaoException;

import org.picocontainer.MutablePicoContainer;

/**
 * Interface para identificar o ponto de entrada no jar do client do STFOffice
 */
public interface STFOfficeClient {
	void initContainer(MutablePicoContainer container);
	void processaRequisicao(ArgumentosRequisicao argumentosRequisicao) throws ErroProcessamentoRequisicaoException;
}
