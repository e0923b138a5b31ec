/*
 * Rewrites entries inside an ODF zip package through jOpenDocument's ODPackage: it swaps in a new
 * keyboard-shortcut configuration and a new Basic Standard library, made of the given module plus
 * index files read from the classpath. The stream overloads parse the package, close the input and
 * return an in-memory copy of the re-saved package. The File overload skips null arrays and
 * returns the File that odt.save() yields. Each entry is removed before it is written again.
 */
package br.jus.stf.stfoffice.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.jopendocument.dom.ODPackage;

/**
 * Classe que manipula documentos no formato ODF.
 */
public class OpenOfficeUtil {

	/**
	 * Applies the shortcut first, then the macro; the source stream is closed only after parsing,
	 * and the result is a new in-memory stream.
	 */
	public static InputStream incluiArquivosDeAutomacao(InputStream arquivo, byte[] atalho, byte[] macro) throws IOException {
		ODPackage odt = new ODPackage(arquivo);
		incluiDadosDoAtalho(atalho, odt);
		incluiDadosDaMacro(macro, odt);
		IOUtils.closeQuietly(arquivo);
		
		return recuperaStreamDoOdt(odt);
	}
	
	/**
	 * Unlike the stream overload, a null atalho or macro leaves that part of the package
	 * unchanged.
	 */
	public static File incluiArquivosDeAutomacao(File arquivo, byte[] atalho, byte[] macro) throws IOException {
		ODPackage odt = new ODPackage(arquivo);
		
		if (atalho != null) {
			incluiDadosDoAtalho(atalho, odt);
		}
		
		if (macro != null) {
			incluiDadosDaMacro(macro, odt);			
		}
		
		return odt.save();
	}

	public static InputStream incluiArquivoDeAtalhoNoDocumento(InputStream arquivo, byte[] atalho) throws IOException {		
		ODPackage odt = new ODPackage(arquivo);
		incluiDadosDoAtalho(atalho, odt);
		IOUtils.closeQuietly(arquivo);
		
		return recuperaStreamDoOdt(odt);
	}

	/**
	 * Nome relativo (dentro do zip) do arquivo de atalhos.
	 */
	public static final String PATH_ARQUIVO_ATALHO = "Configurations2/accelerator/current.xml";
	
	/**
	 * Removing before putting replaces any existing shortcut entry with atalho.
	 */
	private static void incluiDadosDoAtalho(byte[] atalho, ODPackage odt) throws IOException {
		odt.rmFile(PATH_ARQUIVO_ATALHO);
		odt.putFile(PATH_ARQUIVO_ATALHO, atalho);
	}

	public static InputStream incluiArquivoDeMacroNoDocumento(InputStream arquivo, byte[] macro) throws IOException {
		ODPackage odt = new ODPackage(arquivo);		
		incluiDadosDaMacro(macro, odt);
		IOUtils.closeQuietly(arquivo);
		
		return recuperaStreamDoOdt(odt);
	}

	/**
	 * Serializes the whole package into a byte array, so the returned stream holds a full copy of
	 * the document.
	 */
	private static InputStream recuperaStreamDoOdt(ODPackage odt) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		odt.save(stream);
		
		return new ByteArrayInputStream(stream.toByteArray());
	}
	
	/**
	 * Nome do arquivo que contem a macro.
	 */
	public static final String PATH_ARQUIVO_MACRO = "Basic/Standard/Module1.xml";

	/**
	 * Nome relativo (dentro do zip) do arquivo script-lb.xml da biblioteca Standard.
	 */
	public static final String PATH_ARQUIVO_SCRIPT_LB = "Basic/Standard/script-lb.xml";

	/**
	 * Nome relativo (dentro do zip) do arquivo script-lc.xml das bibliotecas Basic.
	 */
	public static final String PATH_ARQUIVO_SCRIPT_LC = "Basic/script-lc.xml";
	
	
	/**
	 * Clears all three macro entries first, so no old module or library index stays in the
	 * package.
	 */
	private static void incluiDadosDaMacro(byte[] macro, ODPackage odt) throws IOException {
		limpaMacrosExistentes(odt);

		insereArquivosDaMacro(macro, odt);
	}

	private static void insereArquivosDaMacro(byte[] macro, ODPackage odt) throws IOException {
		// Both index files come from the classpath root and are closed in the finally block even
		// if copying fails.
		InputStream scriptLc = OpenOfficeUtil.class.getClassLoader().getResourceAsStream("script-lc.xml");
		InputStream scriptLb = OpenOfficeUtil.class.getClassLoader().getResourceAsStream("script-lb.xml");
		
		try {
			odt.putFile(PATH_ARQUIVO_SCRIPT_LC, IOUtils.toByteArray(scriptLc));
			odt.putFile(PATH_ARQUIVO_SCRIPT_LB, IOUtils.toByteArray(scriptLb));
		} finally {
			IOUtils.closeQuietly(scriptLc);
			IOUtils.closeQuietly(scriptLb);
		}
		// The module is written last, after the index files, with the caller's bytes.
		odt.putFile(PATH_ARQUIVO_MACRO, macro);
	}

	private static void limpaMacrosExistentes(ODPackage odt) {
		odt.rmFile(PATH_ARQUIVO_MACRO);
		odt.rmFile(PATH_ARQUIVO_SCRIPT_LB);
		odt.rmFile(PATH_ARQUIVO_SCRIPT_LC);
	}

}
