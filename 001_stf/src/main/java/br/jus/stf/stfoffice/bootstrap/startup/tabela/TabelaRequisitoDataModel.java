package br.jus.stf.stfoffice.bootstrap.startup.tabela;

import br.jus.stf.stfoffice.bootstrap.startup.checker.IChecker;
import br.jus.stf.stfoffice.bootstrap.startup.checker.Severidade;

import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

/**
 * Classe que modela os dados apresentados na tabela de requisitos checados. 
 */
class TabelaRequisitoDataModel extends DefaultTableModel {

	private static final long serialVersionUID = 6174464947817819918L;
	
	private Map<Integer, Class> classesDasColunas;
	
	/*
	 * Mapeamento de classes para serem usadas como renderizadores de cada
	 * coluna.
	 */
	private Map<Integer, Class> getClassesDasColunas() {
		// Column count and column classes both come from this map. Adding a column means adding an
		// entry here and a value in the row array.
		if (classesDasColunas == null) {
			classesDasColunas = new HashMap<Integer, Class>();
			classesDasColunas.put(0, ImageIcon.class);
			classesDasColunas.put(1, String.class);
			classesDasColunas.put(2, String.class);
		}
		return classesDasColunas;
	}

	/**
	 * Dados da tabela não são editáveis.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public Class<?> getColumnClass(int columnIndex) {
		return getClassesDasColunas().get(columnIndex);
	}

	/**
	 * Adiciona a checagem de um determinado requisito no modelo da tabela.
	 * @param checker Requisito a ser checado e apresentado na tabela.
	 */
	public Severidade adicionaRequisitoParaValidacao(IChecker checker) {
		// check() must run before reading the requirement, result and severity, because a checker
		// fills them only during the check.
		checker.check();
		// addRow notifies the table, so each checked requirement shows up as soon as it is added.
		addRow(new Object[] { getImagemSeveridade(checker), checker.getRequisito(), checker.getResultado() });
		return checker.getSeveridade();
	}
	
	/*
	 * Recupera a imagem a ser utilizada dependo da severidade do requisito. 
	 */
	private ImageIcon getImagemSeveridade(IChecker checker) {
		Severidade severidade = checker.getSeveridade(); 
		ImageIcon image = new ImageIcon(
				Toolkit.getDefaultToolkit().getImage(getClass().getResource(severidade.getCaminhoDoIcone())));
		// SeveridadeRenderer shows this description as the tooltip.
		image.setDescription(severidade.getDescricaoDoIcone());
		return image;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getColumnCount() {
		// Always 3, taken from the class map. The column names of DefaultTableModel are not used.
		return getClassesDasColunas().size();
	}
}
