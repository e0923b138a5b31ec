/*
 * Holds a stamped PDF as Base64 text and its stamp time as a string. Both stay unparsed until
 * read: one getter decodes the PDF to bytes and the other parses the time into a Date.
 */
package br.jus.stf.assinadorweb.api.carimbo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Carimbo implements Serializable {
	
	private static final long serialVersionUID = 5222472939244155930L;

	private static final Logger log = LoggerFactory.getLogger(Carimbo.class);

	private String dataHoraCarimbo;
	private String pdfCarimbado;
	
	/**
	 * The PDF text comes first and the time text second, which is the reverse of the field order.
	 */
	public Carimbo(String pdfCarimbado, String dataHoraCarimbo) {
		super();
		
		this.pdfCarimbado = pdfCarimbado;
		this.dataHoraCarimbo = dataHoraCarimbo;
	}

	public Date getDataHoraCarimbo() {
		
		try {
		    // A new formatter is built on each call, so no SimpleDateFormat instance is shared
		    // between threads. The pattern expects milliseconds after a colon and then a zone
		    // token.
		    SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:S z");
		
		    dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT-03:00"));
		
		    return dateFormatGmt.parse(dataHoraCarimbo);
		  
		} catch (ParseException e) {
			
			// Malformed text is logged and turned into a null Date rather than thrown, so callers
			// must handle null.
			log.error("Erro no parser da data do carimbo de tempo.", e);
			
			return null;
		}
	}
	
	public byte[] getPdfCarimbado() {
		
		// The text is decoded again on every call, so each read returns a newly built array.
		return Base64.decode(pdfCarimbado);
		
	}

	public void setDataHoraCarimbo(String dataHoraCarimbo) {
		
		this.dataHoraCarimbo = dataHoraCarimbo;
		
	}

	public void setPdfCarimbado(String pdfCarimbado) {
		
		this.pdfCarimbado = pdfCarimbado;
		
	}	

}
