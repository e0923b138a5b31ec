/*
 * File filter for commons-io that accepts names beginning with one of five UNO jar patterns, such
 * as "juh.jar" or "ridl.jar"; both overloads test only the name, case-sensitively.
 */
package br.jus.stf.stfoffice.support;

import java.io.File;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * {@link IOFileFilter} para obter somente as dependências do BrOffice
 * 
 *
 */
public class BrOfficeJarFileFilter implements IOFileFilter {
    private static final String REGEX_JARS_BROFFICE = "^(officebean*\\.jar|ridl*\\.jar|juh*\\.jar|jurt*\\.jar|unoil*\\.jar).*$";
    
    @Override
    public boolean accept(File file) {
        return file.getName().matches(REGEX_JARS_BROFFICE);
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.matches(REGEX_JARS_BROFFICE);
    }
}
