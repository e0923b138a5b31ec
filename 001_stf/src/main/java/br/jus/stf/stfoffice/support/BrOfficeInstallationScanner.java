/*
 * Finds an office installation whose program/version.ini has OOOBaseVersion equal to
 * STFOfficeConstants.VERSAO_BROFFICE and keeps it in a lazily created singleton. Creating the
 * instance runs the search: the STFOFFICE_HOME variable first, then on Windows the matching
 * subfolders of the Program Files folders, and last a modal dialog where the user picks the
 * folder. Every candidate goes through setCaminhoBrOffice, which validates before storing, so the
 * stored path is null or a validated folder. If all steps fail the constructor throws, nothing is
 * kept, and the next getInstancia call searches again.
 */
package br.jus.stf.stfoffice.support;

import br.jus.stf.stfoffice.bootstrap.exception.BrOfficeNaoInstaladoException;
import br.jus.stf.stfoffice.bootstrap.startup.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Realiza a varredura do sistema de arquivos para identificar a instalação do BrOffice presente no sistema.
 * 
 *
 */
public class BrOfficeInstallationScanner {
    /**
     * Assigned only through setCaminhoBrOffice, after validation.
     */
    private File caminhoBrOffice;
    /**
     * Cache filled by the first getDiretorioProgram call.
     */
    private File diretorioProgram;
    
    /**
     * Assigned only after the constructor completes without throwing.
     */
    private static BrOfficeInstallationScanner instancia;
    
    /**
     * Environment variable names tried in this order during the Windows folder scan; the dialog's
     * start folder uses only the first one.
     */
    private static final String[] CHAVE_PROGRAM_FILES = new String[] { "ProgramFiles", "ProgramFiles(x86)", "ProgramW6432" };
    
	private static final String CHAVE_OS_NAME = "os.name";
	
	private static final String CHAVE_WINDOWS = "WINDOWS";

	/**
	 * Checked before any folder scan; a valid folder named here takes precedence over the
	 * automatic search.
	 */
	public static final String VARIAVEL_AMBIENTE_STFOFFICE = "STFOFFICE_HOME";
	
	private static final String NOME_PASTA_PROGRAM = "program";
	
	/**
	 * Relative to the installation root, e.g. root "X" gives "X/program/version.ini" with the
	 * platform separator.
	 */
	private static final String CAMINHO_ARQUIVO_VERSAO = NOME_PASTA_PROGRAM + File.separator + "version.ini";

	private static final String CHAVE_VERSAO_BROFFICE = "OOOBaseVersion";

	private static final Logger logger = Logger.getLogger(BrOfficeInstallationScanner.class);

    public File getCaminhoBrOffice() {
		return caminhoBrOffice;
	}
    
    public File getDiretorioProgram() {	
    	// Derived from caminhoBrOffice and cached; the assertion only runs when assertions are
    	// enabled.
    	if (this.diretorioProgram == null) {
    		assert this.caminhoBrOffice != null;
    		
    		this.diretorioProgram = new File(getCaminhoBrOffice(), NOME_PASTA_PROGRAM);
    	}
    	
		return this.diretorioProgram;
	}
    
    private void setCaminhoBrOffice(File caminhoBrOffice) throws BrOfficeNaoInstaladoException {
    	// Validation runs first, so an invalid folder throws and leaves the previous path
    	// untouched.
    	validaInstalacaoBrOffice(caminhoBrOffice);
    	
        this.caminhoBrOffice = caminhoBrOffice;
	}

	/**
	 * Instances come only from getInstancia, and construction performs the whole search, including
	 * any dialog.
	 */
	private BrOfficeInstallationScanner() throws BrOfficeNaoInstaladoException {
        scanBrOfficeInstall();
    }

    private boolean existeVariavelDeAmbiente() {
    	String pathBrOffice = System.getenv(VARIAVEL_AMBIENTE_STFOFFICE);
    	// An unset or blank variable returns false at once; an invalid folder is logged and also
    	// returns false, so the scan continues.
    	if (StringUtils.isNotBlank(pathBrOffice)) {
            try {
				setCaminhoBrOffice(new File(pathBrOffice));
				
				return true;
			} catch (BrOfficeNaoInstaladoException e) {
				logger.error("Erro ao utilizar a variável de ambiente STFOFFICE.", e);
				return false;
			}
    	} else {
    		return false;
    	}
	}
    
    private void validaInstalacaoBrOffice(File pastaBrOffice) throws BrOfficeNaoInstaladoException {
		// Both a real directory and a matching version are required; the message carries the
		// absolute path.
		if (!isDiretorioValido(pastaBrOffice) || !isVersaoDaInstalacaoCorreta(pastaBrOffice)) {
			throw new BrOfficeNaoInstaladoException(String.format("O caminho do BrOffice encontrado [%s] não é válido!",
					pastaBrOffice.getAbsolutePath()));
		}
	}

	/**
	 * Synchronized so concurrent callers cannot start several scans or open several dialogs; if
	 * construction throws, instancia stays null.
	 */
	public static synchronized BrOfficeInstallationScanner getInstancia() throws BrOfficeNaoInstaladoException {
        if (instancia == null) {
            instancia = new BrOfficeInstallationScanner();
        }
        
        return instancia;
    }
    
    private void scanBrOfficeInstall() throws BrOfficeNaoInstaladoException {
        // The dialog opens only when the automatic steps find nothing.
        if (!isVarreduraComSucesso()) {
            abreDialogoLocalizacaoBrOffice();            
        }
    }
    
    private void abreDialogoLocalizacaoBrOffice() throws BrOfficeNaoInstaladoException {
        BrOfficeFileDialog dialogo = new BrOfficeFileDialog();
        // Returns once the dialog is hidden; the path is set only if the user chose a valid
        // folder, so Cancel or closing the window leads to the exception.
        dialogo.abreDialogoLocalizacaoBrOffice();
        if (getCaminhoBrOffice() == null) {
        	logger.error("Erro ao encontrar uma instalação do BrOffice");
        	throw new BrOfficeNaoInstaladoException("Não foi possível encontrar uma versão do BrOffice instalada.");
        }
    }

    private boolean isVarreduraComSucesso() {
        // Short-circuits: a valid STFOFFICE_HOME skips the folder scan, and on other systems no
        // folder is scanned.
        return existeVariavelDeAmbiente() || (isWindows() && instalacaoBrOfficeEncontrada());
    }

    private boolean isDiretorioValido(File pathBrOffice) {
        return pathBrOffice != null && pathBrOffice.exists() && pathBrOffice.isDirectory();
    }

    public static boolean isWindows() {
        String sistemaOperacional = System.getProperty(CHAVE_OS_NAME);

        if (sistemaOperacional != null) {
        	// Case-insensitive substring test, e.g. "Windows 10" gives true; a missing os.name
        	// property gives false.
        	return sistemaOperacional.toUpperCase().contains(CHAVE_WINDOWS);
        } else {
        	return false;
        }
    }
    
    private boolean instalacaoBrOfficeEncontrada() {    	
    	// The first candidate that validates wins across all keys; blank variables and
    	// non-directories are skipped, and a rejected candidate is logged as a warning before the
    	// next is tried.
    	for (String chaveArquivosDeProgramas : CHAVE_PROGRAM_FILES) {
    		String caminhoArquivosDeProgramas = System.getenv(chaveArquivosDeProgramas);
			if (StringUtils.isNotBlank(caminhoArquivosDeProgramas)) {
				File diretorioArquivosDeProgramas = new File(caminhoArquivosDeProgramas);
				
				if (isDiretorioValido(diretorioArquivosDeProgramas)) {
					// Only subdirectories accepted by BrOfficeDirectoryFilter are tried, in the
					// order listFiles returns them.
					for (File entrada : diretorioArquivosDeProgramas.listFiles(new BrOfficeDirectoryFilter())) {
						try {
							setCaminhoBrOffice(entrada);

							return true;
						} catch (BrOfficeNaoInstaladoException e) {
							logger.warn(String.format("Erro ao utilizar a pasta recuperada do instalador: %s",
									e.getMessage()));
						}
					}
				}
			}
		}
		
		return false;
	}
    
    private boolean isVersaoDaInstalacaoCorreta(File diretorio) {
    	try {
        	Properties propriedades = getPropriedadesDaVersao(diretorio);
        	
			// A version.ini without the key, or with any other value, is rejected; the value must
			// equal the constant exactly.
			if (!propriedades.containsKey(CHAVE_VERSAO_BROFFICE)) {
				return false;
			} else {
				return propriedades.get(CHAVE_VERSAO_BROFFICE).equals(STFOfficeConstants.VERSAO_BROFFICE);
			}
		} catch (FileNotFoundException e) {
			logger.error(e);
			return false;
		} catch (IOException e) {
			logger.error(e);
			return false;
		}
    }
    
    private Properties getPropriedadesDaVersao(File pathBrOffice) throws FileNotFoundException, IOException {
		Properties propriedadesDaVersao = new Properties();
		File arquivoPropriedades = new File(pathBrOffice, CAMINHO_ARQUIVO_VERSAO);
		// try-with-resources closes the stream even when load fails.
		try (FileInputStream entrada = new FileInputStream(arquivoPropriedades)) {
			propriedadesDaVersao.load(entrada);
		}
		
		return propriedadesDaVersao;
	}

	private class BrOfficeDirectoryFilter implements FileFilter {
        /**
         * Names must begin with one of these words, with optional spaces between Br or Open and
         * Office; matching is case-sensitive, so "LibreOffice 4" and "OpenOffice.org 3" match but
         * "Apache OpenOffice" does not.
         */
        private static final String REGEX_PASTA_BROFFICE = "^(Br *Office|Open *Office|STFOffice-BrOffice|STFOffice-BrOo|LibreOffice).*$";

        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory() && pathname.getName().matches(REGEX_PASTA_BROFFICE);
        }
    }

    /* Classe para abrir o dialogo de localização do diretório de instalação do BrOffice, caso não seja 
     * encontrada uma instalação padrão do mesmo.
     */
    private class BrOfficeFileDialog {
        /**
         * The dialog is application-modal, so setVisible(true) blocks until a button hides it; the
         * caller then reads the outcome from caminhoBrOffice.
         */
        public void abreDialogoLocalizacaoBrOffice() {
            SwingUtils.inicializaLookAndFeel();
            JDialog dialog = criaDialogoDeProcuraDoBrOffice();

            Container contentPanel = criaContainerDoDialogo(dialog);
            contentPanel.setLayout(new BorderLayout());
            
            JPanel panelLabel = criaLabelInformativo();
            JPanel panelBotoes = adicionaBotoesDoPainel(dialog);
            
            contentPanel.add(panelLabel, BorderLayout.NORTH);
            contentPanel.add(panelBotoes, BorderLayout.SOUTH);

            dialog.setVisible(true);
        }

        private JPanel criaLabelInformativo() {
            return criaPainelDoLabel("<html>Não foi possível encontrar a instalação do BrOffice.<br/><br/> Por favor, "
                    + "localize o diretório de instalação manualmente.</html>");
        }

        private JPanel criaPainelDoLabel(String descricaoDoLabel) {
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.setSize(300, 50);

            JLabel label = new JLabel(descricaoDoLabel);
            label.setSize(300, 50);
            
            panel.add(label);
            return panel;
        }
        
        private JPanel adicionaBotoesDoPainel(JDialog dialog) {
            JPanel panel = new JPanel();
            panel.setSize(300, 50);
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

            adicionaBotaoProcurar(dialog, panel);
            adicionaBotaoCancelar(dialog, panel);
            
            return panel;
        }

        private void adicionaBotaoCancelar(JDialog dialog, JPanel panel) {
            JButton cancelButton = criaBotaoDeCancelar(dialog);
            defineLarguraDoBotao(cancelButton);
            panel.add(cancelButton);
        }

        private void adicionaBotaoProcurar(JDialog dialog, JPanel panel) {
            JButton browseButton = criaBotaoDeProcurarDiretorio(dialog);
            defineLarguraDoBotao(browseButton);
            panel.add(browseButton);
        }
        
        private void defineLarguraDoBotao(JButton botao) {
            botao.setPreferredSize(new Dimension(150, 25));
        }

        private JButton criaBotaoDeCancelar(JDialog dialog) {
            JButton cancelButton = new JButton("Cancelar");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // Hides the dialog without setting a path, which makes the caller throw
                    // BrOfficeNaoInstaladoException.
                    dialog.setVisible(false);
                }
            });
            return cancelButton;
        }

        private JButton criaBotaoDeProcurarDiretorio(JDialog dialog) {
            JButton browseButton = new JButton("Procurar...");
            browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser fc = new JFileChooser(FileSystemView.getFileSystemView());
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    definePastaInicialDoFileChooser(fc);
                    
                    // Only an approved choice is checked; an invalid folder shows the validation
                    // message and keeps the dialog open for another try.
                    if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
                    	try {
							setCaminhoBrOffice(fc.getSelectedFile());
							dialog.setVisible(false);
						} catch (BrOfficeNaoInstaladoException e1) {
							JOptionPane.showMessageDialog(dialog, e1.getMessage(), "Caminho informado inválido!", JOptionPane.ERROR_MESSAGE);
						}
                    }
                }

				private void definePastaInicialDoFileChooser(JFileChooser fc) {
					if (isWindows()) {
						// Starts the chooser in the folder named by the first Program Files
						// variable, when that folder exists.
						File diretorioArquivosDeProgramas = new File(System.getenv(CHAVE_PROGRAM_FILES[0]));
						
                        if (diretorioArquivosDeProgramas.exists()) {
                            fc.setCurrentDirectory(diretorioArquivosDeProgramas);
                        }
                    }
				}
            });
            
            return browseButton;
        }
        
        private Container criaContainerDoDialogo(JDialog dialog) {
            Container contentPanel = dialog.getContentPane();
            contentPanel.setLayout(new BorderLayout());
            return contentPanel;
        }

        private JDialog criaDialogoDeProcuraDoBrOffice() {
            JDialog dialog = new JDialog((Window) null, "Localização do BrOffice");
            // Application-modal with no owner window: while it is shown, input to the
            // application's other windows is blocked.
            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setSize(300, 150);
            dialog.setResizable(false);
            // Centred after setSize, since centring uses the dialog's current width and height.
            SwingUtils.centralizaComponenteNaTela(dialog);
            return dialog;
        }
    }
}
