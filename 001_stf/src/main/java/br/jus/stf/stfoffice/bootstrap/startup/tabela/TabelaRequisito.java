package br.jus.stf.stfoffice.bootstrap.startup.tabela;

import br.jus.stf.stfoffice.bootstrap.startup.checker.IChecker;
import br.jus.stf.stfoffice.bootstrap.startup.checker.Severidade;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Tabela que apresenta a situação dos requiristos. 
 */
public class TabelaRequisito extends JTable {

	private static final long serialVersionUID = 1165083783350622035L;

	/**
	 * Construtor que configura o modelo e apresentação da tabela.
	 */
	public TabelaRequisito() {
		
		setRowHeight(40);
		// Without this, setModel below would rebuild the columns from the data model and drop the
		// custom column model with its renderers and widths.
		setAutoCreateColumnsFromModel(false);
		
		TableColumnModel modeloDeColunas = new TabelaRequisitoColumnModel();
		// The header is built over the same column model given to the table, so the header and the
		// cells keep the same columns.
		defineHeader(modeloDeColunas);
		setColumnModel(modeloDeColunas);
		
		setModel(new TabelaRequisitoDataModel());
	}
	
	/*
	 * Define a tabela do cabeçalho.
	 */
	private void defineHeader(TableColumnModel modeloDeColunas) {
		JTableHeader header = new JTableHeader(modeloDeColunas);
		header.setFont(new Font("Tahoma", Font.BOLD, 12));
		setTableHeader(header);
	}

	/**
	 * Aciona a checagem para um requisito e o apresenta na tabela. Somente
	 * deve ser utilizado após a invocação do método
	 * {@link JTable#setModel(javax.swing.table.TableModel)} para que a validação seja realizada.
	 * @param checker Requisito a ser checado.
	 * @return Severidade resultante da validação feita. 
	 */
	public Severidade adicionaRequisitoParaValidacao(IChecker checker) {
		// The cast holds only while the model set in the constructor is still in place. Any other
		// model makes it throw ClassCastException.
		TabelaRequisitoDataModel modelo = (TabelaRequisitoDataModel) getModel();
		return modelo.adicionaRequisitoParaValidacao(checker);
	}
}
