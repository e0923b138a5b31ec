/*
 * Stamps the same footer text at the bottom of every page of a PDF and returns the new PDF bytes.
 * The PDF is read from bytes and a stamper writes each page's overlay to an in-memory stream. Any
 * failure, including a missing font, is rethrown as AssinadorException.
 */
package br.jus.stf.assinadorweb.client.util;

import br.jus.stf.assinadorweb.api.exception.AssinadorException;

import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfUtils {

	private static final Logger log = LoggerFactory.getLogger(PdfUtils.class);
	
	public static byte[] adicionarRodapePdf(byte[] pdf, String texto) throws AssinadorException {
		log.info("Adicionando rodapé ao PDF: " + texto);
		byte[] novoPdf = null;
		try {
			int i = 0;
			PdfReader arquivoPDF = new PdfReader(pdf);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PdfStamper stp = new PdfStamper(arquivoPDF, baos);
			// PDF pages are numbered from 1, so i is incremented before use and runs from 1 to the
			// page count.
			while (i < arquivoPDF.getNumberOfPages()) {
				i++;
				PdfContentByte conteudoPDF = stp.getOverContent(i);
				ColumnText rodape = new ColumnText(conteudoPDF);
				// Loads the font file by name, with CP1252 encoding and embedded in the PDF.
				BaseFont base = BaseFont.createFont("DejaVuSansMono.ttf",
						BaseFont.CP1252, true);
				
				Font font = new Font(base, 7f, Font.NORMAL);
				// The box runs from x=20 to page width minus 20 and from y=11 to 35, with leading
				// 10; on a 595-point-wide page the right edge is 575.
				rodape.setSimpleColumn(
						new Phrase(texto, font), 
						20,
						11, 
						arquivoPDF.getPageSize(i).getWidth() - 20,
						35, 
						10, 
						Element.ALIGN_LEFT);
				rodape.go();
			}
			stp.close();
			arquivoPDF.close();
			novoPdf = baos.toByteArray();
			log.info("Rodapé adicionado");
			return novoPdf;
		} catch (Exception e) {
			throw new AssinadorException("Erro ao inserir rodapé no PDF", e);
		}
	}
}
