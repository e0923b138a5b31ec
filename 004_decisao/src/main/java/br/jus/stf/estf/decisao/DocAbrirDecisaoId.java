package br.jus.stf.estf.decisao;

import java.net.URISyntaxException;

public class DocAbrirDecisaoId extends DocDecisaoId {

    private static final long serialVersionUID = 1302852677941670896L;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + getNome() + "," + getSeqTexto();
    }

    @Override
    public String toURI() throws URISyntaxException {
        // Passes "decisao" and "abrirDocumento" with this id; any URISyntaxException from criarURI
        // propagates unchanged.
        return StfOfficeDecisaoURI.criarURI("decisao", "abrirDocumento", this);
    }
}
