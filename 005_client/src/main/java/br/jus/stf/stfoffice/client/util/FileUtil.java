/*
 * Static file helpers: whole-file byte reads and writes, an MD5 fingerprint of a file's contents
 * as a hex string, and mapping an office document's URL to a local File.
 */
package br.jus.stf.stfoffice.client.util;

import com.sun.star.comp.beans.NoConnectionException;
import com.sun.star.comp.beans.OOoBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUtil {

    private static final Log log = LogFactory.getLog(FileUtil.class);

    /**
     * Loads the entire file into memory as one array.
     */
    public static byte[] readFromFile(File file) throws IOException {
	InputStream is = new BufferedInputStream(new FileInputStream(file));
	
	byte[] res = IOUtils.toByteArray(is);
	IOUtils.closeQuietly(is);
	
	return res;
    }
    
    /**
     * Replaces any existing content of the file. When the method returns, it returns true;
     * failures arrive as IOException.
     */
    public static boolean writeToFile(File file, byte[] bytes) throws IOException {
	FileOutputStream fos = new FileOutputStream(file);		
	IOUtils.write(bytes, fos);		
	IOUtils.closeQuietly(fos);
	
	return true;
    }
    
    /**
     * Returns null instead of throwing when the file cannot be read or MD5 is unavailable, after
     * logging the error.
     */
    public static String calculaHash(File arquivo) {
       
	try {
            MessageDigest digester = carregaArquivoNoDigester(arquivo);            
            byte[] digest = digester.digest();
            if (digest == null) {
        	return null;
            }
            
            return converteDigestParaString(digest);       
        }
        catch (Exception e) {
            log.error("Erro ao calcular o hash do arquivo " + arquivo, e);
            return null;
        }
    }

    private static String converteDigestParaString(byte[] digest) {
	// Each byte becomes exactly two uppercase hex digits. For example, 0x0A gives 10 + 0x100 =
	// 266, which is "10a", then substring(1) gives "0a", which becomes "0A". Masking with 0xff
	// first turns a negative byte such as -1 into 255, giving "1ff" and then "FF". MD5's 16 bytes
	// give "0x" followed by 32 digits.
	String strDigest = "0x";
	for (int i = 0; i < digest.length; i++) {
	    strDigest += Integer.toString(( digest[i] & 0xff ) + 0x100, 16).substring( 1 ).toUpperCase();    
	}
	return strDigest;
    }

    private static MessageDigest carregaArquivoNoDigester(File arquivo) throws NoSuchAlgorithmException, IOException {
	InputStream inputStream = new FileInputStream(arquivo);
	MessageDigest md5 = MessageDigest.getInstance("MD5");
	byte[] buffer = new byte[1024];
	int read;
	// read returns -1 at end of stream and may return 0, hence the guard before update.
	do {
	    read  = inputStream.read(buffer);
	    if (read > 0) {
		md5.update(buffer, 0, read);
	    }    
	}
	while (read != -1);
	inputStream.close();
	
	return md5;
    }
    
    public static File recuperaArquivoDoBean(OOoBean bean) throws MalformedURLException, NoConnectionException, 
    		UnsupportedEncodingException {

	URL url = new URL(bean.getDocument().getURL());
	return new File(URLDecoder.decode(url.getPath(), "UTF-8"));
    }    
    
}
