package br.jus.stf.stfoffice.bootstrap.startup.tabela;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Classe que modela as colunas apresentadas na tabela de requisitos checados.
 */
class TabelaRequisitoColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = -7769063526905837002L;

	/**
	 * Construtor padrão que cria as colunas.
	 */
	public TabelaRequisitoColumnModel() {
		// The call order sets the order of the columns on screen: severity, requirement, result.
		adicionaColunaDeSeveridade();
		adicionaColunaDeRequisitos();
		adicionaColunaDeResultados();
	}
	
	/*
	 * Adiciona informação sobre a coluna de severidade.
	 */
	private void adicionaColunaDeSeveridade() {
		TableColumn colunaSeveridade = new TableColumn();
		colunaSeveridade.setPreferredWidth(20);
		colunaSeveridade.setResizable(false);
		// The severity column has an empty header; the icon speaks for itself.
		colunaSeveridade.setHeaderValue("");
		colunaSeveridade.setIdentifier("severidade");
		// Model indices 0, 1 and 2 must match the order of the row array built in
		// TabelaRequisitoDataModel: icon, requirement, result.
		colunaSeveridade.setModelIndex(0);
		colunaSeveridade.setCellRenderer(new SeveridadeRenderer());
		addColumn(colunaSeveridade);		
	}

	/*
	 * Adiciona informação sobre a coluna de checagens executadas.
	 */
	private void adicionaColunaDeRequisitos() {
		TableColumn colunaRequisitos = new TableColumn();
		colunaRequisitos.setPreferredWidth(180);
		colunaRequisitos.setResizable(false);
		colunaRequisitos.setIdentifier("requisito");
		colunaRequisitos.setHeaderValue("Pré-requisito");
		colunaRequisitos.setModelIndex(1);
		addColumn(colunaRequisitos);		
	}
	
	/*
	 * Adiciona informação sobre a coluna de resultado da checagem.
	 */
	private void adicionaColunaDeResultados() {
		TableColumn colunaResultado = new TableColumn();
		colunaResultado.setPreferredWidth(400);
		colunaResultado.setResizable(false);
		colunaResultado.setHeaderValue("Resultado");
		colunaResultado.setIdentifier("resultado");
		colunaResultado.setModelIndex(2);
		colunaResultado.setCellRenderer(new ResultadoRenderer());
		addColumn(colunaResultado);		
	}

	/*
	 * Renderizador da coluna que apresenta a checagem.
	 */
	private class ResultadoRenderer extends DefaultTableCellRenderer.UIResource {

		@Override
		public void setValue(Object value) {
			if (value != null) {
				String texto = value.toString();
				// Wrapping in html makes the label render the result as HTML markup. A null cell
				// shows empty text instead of "null".
				setText(String.format("<html>%s</html>", texto));
			} else {
				setText("");
			}
		}
	}
	
	/*
	 * Renderizador da coluna que apresenta a severidade da checagem.
	 */
	private class SeveridadeRenderer extends DefaultTableCellRenderer.UIResource {
		
		public SeveridadeRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public void setValue(Object value) {
			// Any value that is not an icon, null included, clears the icon. The tooltip always
			// comes from the icon description.
			if (value instanceof ImageIcon) {
				ImageIcon icone = (ImageIcon) value;
				setIcon(icone);
				setToolTipText(icone.getDescription());
			} else {
				setIcon(null);
			}
		}
	}
}
