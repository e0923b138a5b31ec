/*
 * Applies office settings at startup while the STFOffice property "sobrescreverConfigBrOffice" is
 * active. configuraBrOffice checks that flag, opens a BrOfficeConfigurationEditor on the given UNO
 * URL, lets macros run from the temporary files folder, turns off automatic numbering on input in
 * Writer, and clears the flag once both have succeeded. Failures of either setting are logged and
 * turned into a false result, so the only BrOfficeConfigurationException that reaches the caller
 * comes from the editor's constructor.
 */
package br.jus.stf.stfoffice.client.util;

import br.jus.stf.stfoffice.bootstrap.exception.STFOfficePropertiesFileException;
import br.jus.stf.stfoffice.support.STFOfficeFileManager;
import br.jus.stf.stfoffice.support.STFOfficePropertiesFileManager;

import org.apache.log4j.Logger;

public class BrOfficeConfigurator {

    private static final Logger logger = Logger.getLogger(BrOfficeConfigurator.class);
    
    private static final String MACRO_SECURITY_LEVEL = "MacroSecurityLevel";
    private static final String SECURE_URL = "SecureURL";
    /**
     * Absolute configuration node paths; the editor resolves the property names below relative to
     * these nodes.
     */
    private static final String PATH_MACRO = "/org.openoffice.Office.Common/Security/Scripting";
    private static final String PATH_MARCADORES_NUMERACAO = "/org.openoffice.Office.Writer/AutoFunction/Format/ByInput/ApplyNumbering";
    private static final String ENABLE = "Enable";
    
    public static void configuraBrOffice(String unoUrl) throws BrOfficeConfigurationException {
        
        if (isSobrescreverConfiguracaoBrOffice()) {
            logger.info("Sobrescrevendo a configuração do BrOffice...");
            BrOfficeConfigurationEditor editor = new BrOfficeConfigurationEditor(unoUrl);
            // Both settings are tried ('&', not '&&'); the configuration is marked as done only
            // when both took, so a failed one is tried again on the next start.
            if (habilitaMacros(editor) & desabilitaMarcadoresNumeracao(editor)) {
                desabilitaSobrescritaDaConfiguracao();
            }
        }
    }

    /**
     * Sets Enable to false under Writer's ApplyNumbering node. An error is logged and reported as
     * false, which keeps the flag set for the next start.
     */
    private static boolean desabilitaMarcadoresNumeracao(BrOfficeConfigurationEditor editor) throws BrOfficeConfigurationException {
        try {
            logger.info("Desabilitando marcadores e numeração...");
            editor.alteraValorDaConfiguracao(PATH_MARCADORES_NUMERACAO, ENABLE, false);
            logger.info("Marcadores e numeração desabilitados!");
            return true;
        }
        catch (BrOfficeConfigurationException e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * The macros run without confirmation only in the documents of the STFOffice folder (a trusted
     * location); other documents keep the office's high security level.
     */
    private static boolean habilitaMacros(BrOfficeConfigurationEditor editor) {
        try {
            logger.info("Habilitando macros...");
            editor.alteraValorDaConfiguracao(PATH_MACRO, SECURE_URL, new String[] { STFOfficeFileManager.getInstancia()
                    .getDiretorioArquivosTemporarios().toURI().toString().replaceFirst("file:", "file://") });
            editor.alteraValorDaConfiguracao(PATH_MACRO, MACRO_SECURITY_LEVEL, 2);
            logger.info("Macros habilitadas!");
            return true;
        }
        catch (BrOfficeConfigurationException e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * Clearing the property is what makes later starts skip this configuration. If saving fails,
     * the error is only logged and the settings are written again next time.
     */
    private static void desabilitaSobrescritaDaConfiguracao() {
        try {
            STFOfficePropertiesFileManager.getInstancia().desativaPropriedade("sobrescreverConfigBrOffice");
            logger.info("A configuração do BrOffice foi salva, e não será sobrescrita na próxima utilização.");
        }
        catch(STFOfficePropertiesFileException e) {
            logger.error("Ocorreu um erro ao modificar a propriedade que sobrescreve a configuração do BrOffice. A configuração será sobrescrita da próxima vez que o aplicativo for utilizado.");
        }                    
    }

    /**
     * Reads the flag, passing "true" alongside the property name. It also answers true when the
     * properties file cannot be read, so the settings are rewritten rather than skipped.
     */
    private static boolean isSobrescreverConfiguracaoBrOffice() {
        try {
            return STFOfficePropertiesFileManager.getInstancia().isPropriedadeAtivada("sobrescreverConfigBrOffice", "true");
        } 
        catch (STFOfficePropertiesFileException e) {
            logger.error("Erro ao recuperar o arquivo de configuração do STFOffice. Retornando o valor default: [" + "true" + "].");
            return true;            
        }
    }
}
