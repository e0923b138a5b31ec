/*
 * Signs a PDF held in memory and reads back its newest signature. inserirAssinatura opens the
 * bytes with iText, appends a signature built from the key, chain and CRLs in AssinaturaInfo, and
 * returns the new bytes. extrairAssinatura parses a signed PDF and hands its fields to
 * identificaAssinaturaMaisRecente, which keeps the signature whose M date string sorts highest and
 * returns its Contents bytes. Failures inside either public method surface as AssinadorException.
 */
package br.jus.stf.assinadorweb.client.assinador;

import br.jus.stf.assinadorweb.api.exception.AssinadorException;
import br.jus.stf.assinadorweb.api.provider.STFProvider;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfSigner implements DocumentSigner {
	
	private static final Logger log = LoggerFactory.getLogger(PdfSigner.class);
	
	/**
	 * 
	 * Insere assinatura no documento PDF
	 * 
	 * @param pdf Arquivo PDF
	 * @param motivo O motivo da assinatura.
	 * @param assinaturaInfo Dados para geração da assinatura.
	 * 
	 * @return Arquivo (PDF) já assinado.
	 * 
	 * @throws AssinadorException
	 * 
	 */
	@Override
	public synchronized byte[] inserirAssinatura(byte[] pdf, String motivo, AssinaturaInfo assinaturaInfo) throws AssinadorException {
		
		log.info("Assinando documento PDF: " + pdf.length + " bytes");
		
		byte[] pdfAssinado = null;
		File tempFile = null;
		
		try {
			
			PdfReader arquivoPDF = new PdfReader(pdf);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The stamper spools its output through this file rather than holding it all in
			// memory; the finally block removes it whether signing succeeds or fails.
			tempFile = File.createTempFile("assinador-temp" + System.currentTimeMillis(), null);
			
			// The '\0' keeps the source PDF version, and true appends the signature as an
			// incremental update, so existing content and earlier signatures are left unchanged.
			PdfStamper stp = PdfStamper.createSignature(arquivoPDF, baos, '\0', tempFile, true);
			
			PdfSignatureAppearance psa = stp.getSignatureAppearance();

			// With WINCER_SIGNED, iText builds a PKCS#7 signature from the private key and chain
			// and embeds the given CRLs.
			psa.setCrypto(assinaturaInfo.getPrivateKey(), assinaturaInfo.getCertificateChain(), assinaturaInfo.getCrl(), PdfSignatureAppearance.WINCER_SIGNED);
			
			psa.setSignDate(Calendar.getInstance());
			psa.setProvider(STFProvider.PROVIDER_NAME);
			psa.setReason(motivo);

			arquivoPDF.close();

			// Closing the stamper is what computes and writes the signature, so baos holds the
			// finished document only after this call.
			stp.close();
			
			Runtime runtime = Runtime.getRuntime();
			
			log.info("Memória total: " + runtime.totalMemory() + " bytes.");
			log.info("Memória livre: " + runtime.freeMemory() + " bytes.");
			log.info("Memória máxima: " + runtime.maxMemory() + " bytes.");
			
			pdfAssinado = baos.toByteArray();
			
			baos.close(); 
			
		} catch (Exception e) {
			throw new AssinadorException("Erro ao realizar assinatura do documento.", e);
		} finally {
			// Deletion runs on success and on failure, and is skipped when createTempFile itself
			// failed and left tempFile null.
			if(tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
		}
		
		log.info("PDF assinado!");
		
		return pdfAssinado;
	}
	
	/**
	 * Extrai assinatura de um PDF já assinado.
	 * 
	 * @param pdfAssinado Documento já assinado.
	 * 
	 * @return Assinatura digital.
	 * 
	 * @throws AssinadorException
	 */
	@Override
	public byte[] extrairAssinatura(byte[] pdfAssinado) throws AssinadorException {
		
		log.info("Extraindo assinatura do PDF");
		
		PdfReader pdf = null;
		byte[] assinatura;
		
		try {
			
			pdf = new PdfReader(pdfAssinado);
			
			AcroFields campos = pdf.getAcroFields();
			
			// When no signature has an M entry, the helper returns null and the length check
			// raises, so that case also ends in AssinadorException, as does an empty Contents
			// string.
			assinatura = identificaAssinaturaMaisRecente(campos);
			
			if (assinatura.length == 0) {
				throw new Exception("O conteúdo da assinatura está vazio!");
			}
			
			log.info("Assinatura encontrada: " + assinatura.length + " bytes");
			
		} catch (Exception e) {
			throw new AssinadorException("Erro ao extrair assinatura do PDF assinado.", e);
		} finally {
			if (pdf != null) {
				pdf.close();
			}
		}

		return assinatura;
	}
	
	/**
	 * Pega a assinatura mais recente, tem por objetivo ser utilizado quando houver mais 
	 * de uma assinatura no documento.
	 * 
	 * @param campos Todos os campos assinados do PDF.
	 * @return Assinatura mais recente do PDF.
	 */
	private byte[] identificaAssinaturaMaisRecente(AcroFields campos) {
		
		byte[] assinatura = null;
		
		PdfString dataEscolhida = null;
		
		// Each name is a signature field; the loop keeps whichever has the greatest date so far.
		List<String> nomesCampos = campos.getSignatureNames();
		
		for (String idAssinatura : nomesCampos) {
			
			log.info("Assinatura encontrada: " + idAssinatura);
			
			PdfDictionary dicionarioPDF = campos.getSignatureDictionary(idAssinatura);
			
			// M is the signing time as a PDF date string; signatures without it are never chosen.
			PdfString dataAssinatura = (PdfString) dicionarioPDF.get(PdfName.M);
			
			if (dataAssinatura != null && isDataEscolhidaMenorQueAssinatura(dataEscolhida, dataAssinatura)) {
				
				dataEscolhida = dataAssinatura;
				
				assinatura = recuperaDadosDaAssinatura(dicionarioPDF);
			}
		}
		
		return assinatura;
	}
	
	private byte[] recuperaDadosDaAssinatura(PdfDictionary dicionarioPDF) {
		// Contents holds the encoded signature blob, returned as raw bytes.
		PdfString conteudo = (PdfString) dicionarioPDF.get(PdfName.CONTENTS);
		return conteudo.getBytes();
	}
	
	private boolean isDataEscolhidaMenorQueAssinatura(PdfString dataEscolhida, PdfString dataAssinatura) {
		
		log.info("Data da assinatura: " + dataAssinatura.toString());
		
		if (dataEscolhida == null) {
			return true;
		}
		
		// Plain string order works because the date fields run from year down to seconds, as long
		// as both strings share the same layout and time zone. The strict less-than keeps the
		// earlier-listed signature on a tie.
		return dataEscolhida.toString().compareTo(dataAssinatura.toString()) < 0;
	}
}
