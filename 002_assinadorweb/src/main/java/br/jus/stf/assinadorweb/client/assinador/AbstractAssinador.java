package br.jus.stf.assinadorweb.client.assinador;

import br.jus.stf.assinadorweb.api.carimbo.Carimbador;
import br.jus.stf.assinadorweb.api.carimbo.Carimbo;
import br.jus.stf.assinadorweb.api.crl.Revogador;
import br.jus.stf.assinadorweb.api.exception.AssinadorException;
import br.jus.stf.assinadorweb.api.exception.AssinadorValidadorException;
import br.jus.stf.assinadorweb.api.negocio.ResultadoAssinatura;
import br.jus.stf.assinadorweb.api.negocio.ResultadoAssinaturaImpl;
import br.jus.stf.assinadorweb.api.provider.STFProvider;
import br.jus.stf.assinadorweb.client.ui.EscolhaCertificadoDialog;
import br.jus.stf.assinadorweb.client.util.PdfUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Superclasse abstrata das implementaçõesEspecíficas de {@link IAssinador} para cada mídia.<br>
 * Os métodos desta classe implementam a interface {@link IAssinador} fornecendo meios de assinar documentos
 * digitalmente <br>
 * Entre os principais recursos desta classe, estão:<br>
 * <ul>
 * <li>Assinatura padrão exigido pelo Supremo Tribunal Federal</li>
 * <li>Recuperar certificado digital do usuário</li>
 * <li>Validar certificado digital</li>
 * <li>Recuperar listas de certificados revogados através de um repositório remoto</li>
 * </ul>
 */
public abstract class AbstractAssinador implements IAssinador, AssinaturaInfo {
	
	private static final String MENSAGEM_CERTIFICADO_NAO_ENCONTRADO = "Certificado do usuário não encontrado.";

	private static final String TYPE_PKIX = "PKIX";

	/**
	 * This name matches the BouncyCastleProvider registered in addProviders, and every
	 * CertificateFactory and CertPathValidator lookup here uses it.
	 */
	private static final String BOUNCYCASTLE_PROVIDER = "BC";

	private static final String TYPE_X509 = "X.509";

	/**
	 * These names are looked up at the classpath root, and any that are absent are ignored.
	 */
	private static final String[] CERTIFICADOS_ICP_BRASIL = {"ICP-BRASIL_V0.cer", "ICP-BRASIL_V1.cer", 
														     "ICP-BRASIL_V2.cer", "ICP-BRASIL_V3.cer",
														     "ICP-BRASIL_V4.cer", "ICP-BRASIL_V5.cer"};

	private static final Logger log = LoggerFactory.getLogger(AbstractAssinador.class);

	/** Representa o repositório de armazenamento das chaves criptográficas */
	private KeyStore ks;

	/** Representa a chave privada associada ao certificado digital */
	private PrivateKey privateKey;

	/** Representa um array de certificados formando a cadeia do certificado digital */
	protected Certificate[] certificateChain;

	/** Representa o certificado digital do usuário */
	protected X509Certificate certificado;
	
	/** Representa o certificado digital raiz do usuário */
	protected X509Certificate certificadoRaiz;

	/** Representa o alias de identificação do certificado do usuário */
	protected static volatile String alias;

	/** Representa o array de listas de certificados revogados */
	private CRL[] crl;
	
	/** Contém todos os alias encontrados no certificado */
	private static Map<String, String> nomeAlias;

	/** Representa o estado de validacao do certificado */
	private boolean certificadoValidado;
	
	/**
	 * documentSigner is static and replaced on each construction through the overridable
	 * criaDocumentSigner, so all instances use the most recently created signer.
	 */
	private static DocumentSigner documentSigner;
	
	private Provider provider;
	
	/** Carimbador de tempo. */
	private Carimbador carimbador;
	
	/** Revogador da lista de certificados. */
	private Revogador revogador;

	/**
	 * This map holds only the aliases whose private key could be read. It feeds both the automatic
	 * choice and the selection dialog.
	 */
	private Map<String, PrivateKey> mapaAliases = new HashMap<String, PrivateKey>();

	/**
     * Construtor utilizado para inicializar os atributos principais da classe.<br>
     * 
     * @param provider : provider de conexão com o token ou smartcard 
     * @param carimbador : implementação do serviço de carimbo de tempo
     * @param listaRevogacao : implementação do serviço de revogação
     * @throws AssinadorException 
     */
	public AbstractAssinador(Provider provider, Carimbador carimbador, Revogador listaRevogacao) throws AssinadorException {

		log.info("Iniciando AbstractAssinador: provider=" + provider + ", carimbador="
				+ carimbador + ", revogacao=" + listaRevogacao);
		
		// Bouncy Castle must be registered before init() and before any "BC" lookup below.
		// Security.addProvider appends at the lowest priority and returns -1 without re-adding a
		// provider whose name is already installed, so building a second instance does not stack
		// copies.
		addProviders(provider);
		this.provider = provider;
		this.carimbador = carimbador;
		this.revogador = listaRevogacao;
		// nomeAlias is static, so this assignment replaces the map for every instance, not just
		// this one.
		this.nomeAlias = new HashMap<String, String>();
		
		// Any failure during setup, including a certificate that fails validation, reaches the
		// caller as the generic "certificate not found" message, with the real cause attached.
		try {
			inicializaAmbienteDeAssinatura();
		} catch (Exception e) {
			throw new AssinadorException(MENSAGEM_CERTIFICADO_NAO_ENCONTRADO, e);
		}
		
		log.info("AbstractAssinador iniciado");
	}

	private void addProviders(Provider provider) {
		log.info("Adicionando providers");

		// Adicionado o Bouncy Castle Provider
		Security.addProvider(new BouncyCastleProvider());
		
		// Adicionado o provider do token 
		Security.addProvider(provider);
		
		// Por fim o STFProvider
		Security.addProvider(new STFProvider(provider));
	}

	/**
     * Inicializa a chave KeyStore, responsável 
     * por gerenciar o certificado instalado em um dado hardware.
     * 
     * @return o keystore configurado
     */
	public abstract KeyStore init() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException;

	/**
     * Retorna o algoritmo para teste das chaves.<br>
     * Diferencia-se por tipo da mídia.
     * 
     * @return algoritmo de teste da chave
     */
	protected abstract String getAlgoritmoDeTeste();

	/**
	 * Aliases whose private key cannot be read are logged and left out of mapaAliases. The
	 * exception below fires only when no alias with a usable key remains.
	 */
	private void carregarAliasesExistentes() throws KeyStoreException {
		Enumeration<String> aliases = ks.aliases();
		log.info("Recuperando aliases do certificado");
		while (aliases.hasMoreElements()) {
			carregaAliasNoMapa(aliases.nextElement());
		}
		if (mapaAliases.size() == 0) {
			throw new KeyStoreException("Não foi encontrado nenhum certificado próprio para assinatura! Verifique se seu cartão ou token está inserido corretamente!");
		} else {
			defineAlias();
		}
	}

	private void carregaAliasNoMapa(String aliasCertificado) {
		try {
			log.info("Alias: " + aliasCertificado);
			mapaAliases.put(aliasCertificado, getPrimaryKey(aliasCertificado));
		} catch (AssinadorException e) {
			log.error("Não foi encontrada a chave primária do certificado [" + aliasCertificado + "]!", e);
		}
	}

	/**
	 * With exactly one usable alias it is chosen silently. With several, the user is asked to pick
	 * one.
	 */
	private void defineAlias() throws KeyStoreException {
		int tam = mapaAliases.size();
		if (tam == 1) {
			String aliasRecuperado = mapaAliases.keySet().iterator().next();
			setAlias(aliasRecuperado);
		} else if (tam == 0) {
            throw new KeyStoreException("Nenhum certificado foi encontrado para realizar a assinatura digital!");			
		} else {
			verificaAlias();
		}
	}

	/** 
     *
     * Monta o conceito de assinatura digital no STF:<br><br>
     * Implementação do método assinarPDF.<br>
     * Recebe um conjunto de bytes referentes a um arquivo PDF, insere o rodapé quando informado, 
     * assina digitalmente o arquivo e gera o carimbo de tempo da assinatura efetuada.<br>
     * 
     * @param pdf - bytes a serem assinados
     * @param rodape - rodape a ser inserido no PDF e na assinatura
     * @return - o resultado contendo o pdf assinado, a assinatura e o carimbo de tempo.
     */
	@Override
	public ResultadoAssinatura assinarPDF(byte[] pdf, String rodape) throws Exception {

		try {
			log.info("Iniciando processo de assinatura");
			
			// The footer is added before signing, so the signature covers it. The same text is
			// also handed to the signer.
			if(rodape != null) {
				pdf = PdfUtils.adicionarRodapePdf(pdf, rodape);
			}
			
			// The signature bytes are extracted from the signed PDF, and the timestamp is
			// requested over that same signed PDF.
			byte[] pdfAssinado = documentSigner.inserirAssinatura(pdf, rodape, this);
			byte[] assinatura = documentSigner.extrairAssinatura(pdfAssinado);

			log.info("Recuperando carimbo de tempo.");

			if (pdfAssinado == null) {
				log.info("[AbstractAssinador] pdfAssinado: null");
			} else {
				log.info("[AbstractAssinador] pdfAssinado: " + pdfAssinado.length);
			}

			Carimbo carimbo = carimbador.carimbar(pdfAssinado);
			log.info("[AbstractAssinador] pdfCarimbado: " + carimbo.getPdfCarimbado().length + " bytes");

			String subjectDN = certificado.getSubjectDN().getName();
			log.info("[AbstractAssinador] alias: " + subjectDN);

			// The result carries the signed PDF without the timestamp, the stamped PDF from
			// carimbo and the signer's subject DN.
			return new ResultadoAssinaturaImpl(pdfAssinado, assinatura, carimbo, subjectDN);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	protected void criaDocumentSigner() {
		documentSigner = new PdfSigner();
	}

	/**
	 * Order matters: aliases come from ks, the key comes from the chosen alias, and validation
	 * reads the chain of that alias. The document signer is created only after everything else
	 * succeeds.
	 */
	private synchronized void inicializaAmbienteDeAssinatura() throws AssinadorException, Exception {
		ks = init();
		log.info("Recuperando certificados");
		carregarAliasesExistentes();
		defineChavePrimaria();
		verificaCertificado();
		criaDocumentSigner();
	}

	/**
	 * The flag is set only after validarCertificado returns, so a failed validation leaves it
	 * false and the next call validates again.
	 */
	private void verificaCertificado() throws Exception {
		if (!certificadoValidado) {
			validarCertificado();
			certificadoValidado = true;
		};
	}

	/**
	 * The key is looked up and test-signed only once per instance. Calling setPrivateKey
	 * beforehand skips both the lookup and the test.
	 */
	private void defineChavePrimaria() throws AssinadorException {
		if (privateKey == null) {
			setPrivateKey(mapaAliases.get(alias));
			testaAssinatura(privateKey);
		}
	}

	/**
	 * alias is static, so an alias set by an earlier instance or by setAlias is reused without
	 * showing the dialog. Otherwise this thread polls once per second until something calls
	 * setAlias. Interrupts do not end the wait.
	 */
	private void verificaAlias() {
		if (alias == null) {
			// abre a janela de escolha de certificado e aguarda a definição do alias
			log.info("Nenhum alias definido. Criando janela de escolha...");
			new EscolhaCertificadoDialog(mapaAliases.keySet());
			// Only a non-null alias ends this loop; there is no timeout.
			while (alias == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Interrupção ignorada
				}
			}
		}
	}

	public Set<String> getAliases() {
		return nomeAlias.keySet();
	}

	/**
     * Obtém a chave primária no dispositivo.
     * 
     * @return a chave
     * @throws AssinadorException 
     */
	private PrivateKey getPrimaryKey(String alias) throws AssinadorException {

		log.info("Recuperando chave primária do certificado: " + alias);

		try {
			// A null password is passed, so any PIN entry is left to the provider. getKey returns
			// null for an unknown alias or a non-key entry, and that case is reported like the
			// exceptions below.
			PrivateKey key = (PrivateKey) ks.getKey(alias, null);
			if (key == null) {
				throw new AssinadorException(MENSAGEM_CERTIFICADO_NAO_ENCONTRADO);
			}
			return key;
		} catch (UnrecoverableKeyException e) {
			throw new AssinadorException(MENSAGEM_CERTIFICADO_NAO_ENCONTRADO, e);
		} catch (KeyStoreException e) {
			throw new AssinadorException(MENSAGEM_CERTIFICADO_NAO_ENCONTRADO, e);
		} catch (NoSuchAlgorithmException e) {
			throw new AssinadorException(MENSAGEM_CERTIFICADO_NAO_ENCONTRADO, e);
		}
	}
	
	/**
	 * Realiza a validação do certificado digital carregado através do dispositivo.<br><br>
	 * Entre as verificações realizadas, estão:<br>
	 * <ul>
     * <li>Se o certificado não está expirado</li>
     * <li>Se o certificado está habilitado para assinatura de documentos</li>
     * <li>Se o certificado pertence à cadeia da ICP-Brasil</li>
     * </ul>
	 */
	public void validarCertificado() throws Exception {
		log.info("Validando certificado");
		// This must run first, because the checks that follow read certificado, certificateChain
		// and certificadoRaiz.
		carregaDadosCertificado();
		verificaCertificadoExpirado();
		verificaCertificadoHabilitado();
		verificaCertificadoCadeiaICPBrasil();
		// Revocation runs last because it fetches one CRL per chain certificate through the
		// revogador.
		verificaCertificadoRevogado();
		log.info("Certifica válido");
	}

	/**
	 * Carrega, a partir do keystore e do alias definido, a cadeia do certificado 
	 * (sem o certificado raiz), o certificado raiz e o certificado do titular.
	 */
	private void carregaDadosCertificado() throws AssinadorValidadorException {
		
		log.info("Carregando informações do certificado...");
		
		try {
			// getCertificateChain returns null for an unknown alias. The resulting exception is
			// caught below and reported as "certificate not found".
			Certificate[] cadeiaCompleta = ks.getCertificateChain(alias);
			int tam = cadeiaCompleta.length;
			// The last chain element is treated as the root and kept out of certificateChain. For
			// example, a chain of [user, intermediate, root] gives certificateChain = [user,
			// intermediate] and certificadoRaiz = root. A chain of length 1 gives an empty
			// certificateChain, with the user certificate as the root.
			certificateChain = copyOf(cadeiaCompleta, tam-1);
			certificadoRaiz = (X509Certificate) cadeiaCompleta[tam-1];
			certificado = (X509Certificate) ks.getCertificate(alias);
		} catch (Exception e) {
			throw new AssinadorValidadorException(MENSAGEM_CERTIFICADO_NAO_ENCONTRADO, e);
		}

		log.info("Certificado carregado!");
	}

	/**
     * Rotina utilizada para verificar se o certificado do titular está expirado.
     * 
     * @throws AssinadorValidadorException
     */
	private void verificaCertificadoExpirado() throws AssinadorValidadorException {
		
		log.info("Verificando se o certificado está expirado");
		
		try {
			certificado.checkValidity();
		} catch (CertificateExpiredException e) {
            throw new AssinadorValidadorException("O certificado se encontra expirado!", e);
		} catch (CertificateNotYetValidException e) {
            throw new AssinadorValidadorException("O certificado não é váliddo!", e);
		}
		
		log.info("Certificado não expirado");
	}

	/**
	 * Este método é utilizado para verificar se o certificado digital
	 * está habilitado para assinatura de documentos.
	 * 
	 * @throws AssinadorValidadorException
	 */
	private void verificaCertificadoHabilitado() throws AssinadorValidadorException {
		
		log.info("Verificando se o certificado está habilitado para assinatura de documentos");
		
		// Index 0 of the KeyUsage array is the digitalSignature bit.
		if (certificado.getKeyUsage() == null || !certificado.getKeyUsage()[0]) {
            throw new AssinadorValidadorException("Certificado não habilitado para assinatura de documentos.");
		}
		
		log.info("Certificado habilitado para assinatura");
	}

	/**
	 * Método utilizado para verificar se o certificado está revogado, com base na Lista de Revogações.
	 * 
	 * @throws AssinadorValidadorException 
	 */
	private void verificaCertificadoRevogado() throws AssinadorValidadorException {

		log.info("Verificando se o certificado está revogado");

		// Every certificate in certificateChain needs a CRL, or this method fails before any path
		// check.
		crl = recuperarListaCertificadosRevogados();
		
		log.info("Lista de certificados revogados: " + crl);

		try {
			// Definindo os Certificados CA Confiaveis pela PKI Brasileira:
			Set<TrustAnchor> trustedAnchors = new HashSet<TrustAnchor>();

			// CA Raiz:
			TrustAnchor trustedCert = new TrustAnchor(certificadoRaiz, null);
			trustedAnchors.add(trustedCert);

			// Carrega o FACTORY que carrega os certificados:
			CertificateFactory cf = getCertificateFactory();

			// Cria o Objeto CertPath a partir das sequencia de certificados
			// passadas como parametro:
			CertPath cp = cf.generateCertPath(Arrays.asList(certificateChain));

			// Realiza a validação, dando como parâmetros, o CertPath da Lista, e
			// a configuração da validação.

			// Parametros da Validação PKIX:
			PKIXParameters params = new PKIXParameters(trustedAnchors);

			// Habilita a verificação pela Lista de Certificados Revogados:
			params.setRevocationEnabled(true);

			// Define de onde serão lidas as listas de revogação:
			CollectionCertStoreParameters csPrams = new CollectionCertStoreParameters(
					Arrays.asList(crl));
			// The CRLs are served from memory, so the validator does no network lookups of its
			// own.
			CertStore cs = CertStore.getInstance("Collection", csPrams);

			List<CertStore> certStores = new ArrayList<CertStore>();
			certStores.add(cs);
			params.setCertStores(certStores);

			// Realiza a validacao efetivamente:
			CertPathValidator cpv = CertPathValidator
					.getInstance(TYPE_PKIX, BOUNCYCASTLE_PROVIDER);
			cpv.validate(cp, params);

		} catch (CertPathValidatorException cpve) {
            throw new AssinadorValidadorException("Certificado revogado!", cpve);
		} catch (Exception e) {
            throw new AssinadorValidadorException("Não foi possível recuperar a lista de certificados revogados do certificado", e);
		}
		
		log.info("Certificado não revogado");
	}

	/**
	 * Verifica se o certificado tem na cadeia o certificado raiz da ICP Brasil
	 */
	private void verificaCertificadoCadeiaICPBrasil() throws AssinadorValidadorException {
		
		log.info("Verificando se o certificado pertence a cadeia ICP-Brasil");

		try {
			// Every ICP-Brasil root found on the classpath becomes a separate anchor. The path is
			// accepted if it chains to any one of them.
			Set<TrustAnchor> trustedAnchors = recuperaTrustedAnchorsICPBrasil();

			// Carrega o FACTORY que carrega os certificados:
			CertificateFactory cf = getCertificateFactory();

			// Cria o Objeto CertPath a partir das sequencia de certificados passadas
			CertPath cp = cf.generateCertPath(Arrays.asList(certificateChain));

			// Realiza a validação, dando como parâmetros, o CertPath da Lista, e a configuração da validação.

			// Parametros da Validação PKIX:
			PKIXParameters params = new PKIXParameters(trustedAnchors);

			// Desabilita a verificação pela Lista de Certificados Revogados
			params.setRevocationEnabled(false);

			// Realiza a validacao efetivamente:
			CertPathValidator cpv = CertPathValidator.getInstance(TYPE_PKIX, BOUNCYCASTLE_PROVIDER);
			cpv.validate(cp, params);

		} catch (CertPathValidatorException cpve) {
			throw new AssinadorValidadorException("Certificado não pertencente a cadeia da ICP-Brasil", cpve);
		} catch (Exception e) {
			throw new AssinadorValidadorException("Não foi possível validar a cadeia do certificado do usuário", e);
		}
		
		log.info("Cadeia do certificado válida");
	}

	private CertificateFactory getCertificateFactory() throws CertificateException, NoSuchProviderException {
		return CertificateFactory.getInstance(TYPE_X509, BOUNCYCASTLE_PROVIDER);
	}

	private Set<TrustAnchor> recuperaTrustedAnchorsICPBrasil() throws AssinadorValidadorException, FileNotFoundException, CertificateException, NoSuchProviderException {
		// Definindo o Certificado ICP Brasil Confiavel:
		log.info("Carregando certificados da ICP-Brasil");
		List<InputStream> certificados = recuperaArquivosDosCertificadosICPBrasil();
		Set<TrustAnchor> trustedAnchors = new HashSet<TrustAnchor>();
		for (InputStream certificado2 : certificados) {
			TrustAnchor trustedCert = montaTrustAnchor(certificado2);
			trustedAnchors.add(trustedCert);
		}
		return trustedAnchors;
	}

	private TrustAnchor montaTrustAnchor(InputStream cert) throws FileNotFoundException, CertificateException, NoSuchProviderException {
		// Carrega o FACTORY que carrega os certificados:
		CertificateFactory fabricaCertificados = getCertificateFactory();
		// CA Raiz ICP-Brasil:
		X509Certificate certificadoICPBrasil = (X509Certificate) fabricaCertificados.generateCertificate(cert);
		TrustAnchor trustedCert = new TrustAnchor(certificadoICPBrasil, null);
		return trustedCert;
	}

	/*
	 * Recupera do classpath os arquivos das versões de CA Raiz da ICP-Brasil que estiverem disponíveis.
	 */
	private List<InputStream> recuperaArquivosDosCertificadosICPBrasil() throws AssinadorValidadorException {
		ClassLoader classLoader = getClass().getClassLoader();
		List<InputStream> certificados = new ArrayList<InputStream>();
		for (String certificadoIcpBrasil : CERTIFICADOS_ICP_BRASIL) {
			// Missing root files are skipped. Only finding none at all is an error.
			InputStream certificadoStream = classLoader.getResourceAsStream(certificadoIcpBrasil);
			if (certificadoStream != null) {
				certificados.add(certificadoStream);
			}
		}
		
		if (certificados.size() == 0) {
            throw new AssinadorValidadorException("Não foi possível localizar nenhum certificado raiz da ICP-Brasil!");
		}
		return certificados;
	}

	/**
	 * Método de recuperação dos objetos CRL (Lista de Certificados Revogados).<br>
	 * Este método recupera, de acordo com a informação da CRL-DistributionPoint (cdp), 
	 * todas as listas de revogações dos objetos que compõem a cadeia do certificado.<br>
	 * Ultimo propósito: Verificar se o próprio certificado do usuário coincide com o número de série de algum 
	 * certificado revogado e informado na referida lista.
	 * 
	 * @return CRL[] (Revocation List)
	 * @throws AssinadorValidadorException 
	 */
	private CRL[] recuperarListaCertificadosRevogados() throws AssinadorValidadorException {

		log.info("Recuperando lista de certificados revogados de toda a cadeia de certificação");

		Set<CRL> crls = new HashSet<CRL>();

		try {
			CertificateFactory certFactory = getCertificateFactory();

			// The root is not in certificateChain, so no CRL is fetched for it. Equal CRLs shared
			// by several certificates collapse in the set.
			for (Certificate cer : certificateChain) {
				CRL certificateCRL = recuperaCRLCertificado(cer, certFactory);
				crls.add(certificateCRL);
			}

			log.info("Lista completa recuperada com sucesso");

			// The set gives the array no defined order, which the Collection CertStore does not
			// need.
			return crls.toArray(new CRL[0]);

		} catch (Exception e) {
			throw new AssinadorValidadorException("Não foi possível recuperar a lista de certificados revogados do certificado", e);
		}
	}

	/**
	 * Recupera, através do revogador, a lista de certificados revogados de um certificado.
	 * 
	 * @param certificado
	 * @param certFactory
	 * @return a CRL do certificado
	 * @throws Exception
	 */
	private CRL recuperaCRLCertificado(Certificate certificado, CertificateFactory certFactory) throws Exception {

		// Recupera o CRL associado ao certificado.
		X509Certificate x509 = (X509Certificate) certificado;
		List<String> urls = getPontoDistribuicaoCRL(x509);

		log.info(MessageFormat.format("Recuperando lista de certificados revogados para o certificado: {0}", certificado));

		byte[] bytesCert = revogador.recuperarListaCertificadosRevogados(urls);

		// A null result from the revogador aborts the whole revocation check.
		if(bytesCert == null) {
			throw new AssinadorValidadorException(MessageFormat.format("Não foi possível recuperar a lista de certificados revogados do certificado: {0}", certificado));
		}

		log.info(MessageFormat.format("Lista recuperada com sucesso para o certificado: {0}", certificado));

		return certFactory.generateCRL(new ByteArrayInputStream(bytesCert));
	}

	/**
	 * Obtem o CRL-DistributionPoint de um certificado (X509Certificate)
	 * 
	 * @param cert
	 * @return as URLs de distribuição da CRL
	 * @throws IOException
	 * @throws AssinadorValidadorException 
	 */
	private List<String> getPontoDistribuicaoCRL(X509Certificate cert) throws IOException, AssinadorValidadorException {
		
		log.info("Recuperando ponto de distribuicao da LCR para o certificado");
		
		// getExtensionValue returns the extension wrapped in an OCTET STRING. The first read
		// unwraps it, and the second decodes the CRLDistributionPoints structure inside.
		byte[] bytes = cert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
		ASN1InputStream asn1is = new ASN1InputStream(new ByteArrayInputStream(bytes));
		ASN1OctetString asn1os = ASN1OctetString.getInstance(asn1is.readObject());

		asn1is = new ASN1InputStream(new ByteArrayInputStream(asn1os.getOctets()));
		DERObject derObject = asn1is.readObject(); 
		List<String> listaURLs = recuperarListaUrl(derObject);

		log.info("Ponto de distribuicao recuperado!");
		
		return listaURLs;
	}

	/**
	 * Percorre recursivamente a estrutura DER e extrai os valores textuais das URLs encontradas.
	 * 
	 * @param derObject
	 * 
	 * @return as URLs encontradas, ou null se o objeto não for sequência nem objeto marcado
	 * @throws AssinadorValidadorException 
	 */
	private List<String> recuperarListaUrl(DERObject derObject) throws AssinadorValidadorException {

	    // Sequences are flattened. Results from every element are concatenated in order, and
	    // elements that yield null are skipped.
	    if (derObject instanceof DERSequence) {
	        List<String> retorno = new LinkedList<String>();
	        DERSequence seq = ((DERSequence) derObject);
	        Enumeration<?> enumeracao = seq.getObjects();
	        while(enumeracao.hasMoreElements()) {
	            DERObject nestedObj = (DERObject) enumeracao.nextElement();
	             List<String> appo = recuperarListaUrl(nestedObj);
	             if (appo != null) {
	            	 retorno.addAll(appo);
	             }
	        }
	        return retorno;
	    } else if (derObject instanceof DERTaggedObject) {
	        DERTaggedObject derTag = (DERTaggedObject) derObject;
	        // An explicit, non-empty tag wraps a complete object, so it is decoded recursively.
	        if (derTag.isExplicit() && !derTag.isEmpty()) {
	            DERObject nestedObj = derTag.getObject();
	            List<String> retorno = recuperarListaUrl(nestedObj);
	            return retorno;
	        } else if (derTag.getObject() instanceof DEROctetString) {
	            DEROctetString derOct = (DEROctetString) derTag.getObject();
			    String val = new String(derOct.getOctets());
			    List<String> retorno = new LinkedList<String>();
			    retorno.add(val);
			    return retorno;
	        } else {
	            DERObject nestedObj = derTag.getObject();
	            List<String> retorno = recuperarListaUrl(nestedObj);
	            return retorno;
	        }
	    }

	    // Any other ASN.1 type yields null rather than an empty list. Callers inside this method
	    // skip it.
	    return null;
	}

	/**
	 * The copy keeps the first newLength elements. A length larger than the original is rejected,
	 * and a negative one fails when the array is created.
	 */
	private Certificate[] copyOf(Certificate[] original, int newLength) {
		if (newLength > original.length) {
			throw new IllegalArgumentException("newLength must be a value leather or equal then the size of the original list.");
		}
		Certificate[] novo = new Certificate[newLength];
		System.arraycopy(original, 0, novo, 0, newLength);
		return novo;
	}

	public KeyStore getKs() {
		return ks;
	}

	public void setKs(KeyStore ks) {
		this.ks = ks;
	}

	@Override
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey pk) {
		this.privateKey = pk;
	}

	// Tenta gerar uma assinatura através da chave. Em caso de erro ao utilizar a
	// chave, esta método lançará exceção.
	private void testaAssinatura(PrivateKey pk) throws AssinadorException {
		try {
			// 1024 zero bytes are signed only to force real use of the key. On a token, a
			// cancelled prompt or a wrong PIN surfaces here as the exception below.
			byte[] buffer = new byte[1024];
			Signature sig = Signature.getInstance(getAlgoritmoDeTeste(), getProvider());
			sig.initSign(pk);
			sig.update(buffer, 0, buffer.length);
			sig.sign();
		} catch (Exception e) {
			throw new AssinadorException("O processo de assinatura foi cancelado, ou o PIN informado é inválido!", e);
		}
	}
	
	@Override
	public Certificate[] getCertificateChain() {
		return this.certificateChain;
	}

	public void setCertificateChain(Certificate[] cadeia) {
		this.certificateChain = cadeia;
	}

	public X509Certificate getCertificado() {
		return certificado;
	}

	public void setCertificado(X509Certificate certificado) {
		this.certificado = certificado;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	/**
	 * alias is static, so setting it here changes the alias seen by every instance and ends the
	 * wait in verificaAlias.
	 */
	public static void setAlias(String inAlias) {
		alias = inAlias;
	}

	@Override
	public CRL[] getCrl() {
		return crl;
	}

	public void setCrl(CRL[] revogacao) {
		this.crl = revogacao;
	}
	
	public X509Certificate getCertificadoRaiz() {
		return certificadoRaiz;
	}

	public void setCertificadoRaiz(X509Certificate certificadoRaiz) {
		this.certificadoRaiz = certificadoRaiz;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}
	
	public Map<String, String> getNomeAlias() {
		return nomeAlias;
	}

	public void setNomeAlias(Map<String, String> nomeAlias) {
		AbstractAssinador.nomeAlias = nomeAlias;
	}
	
	public Boolean getCertificadoValidado() {
		return certificadoValidado;
	}

	public void setCertificadoValido(Boolean certificadoValido) {
		this.certificadoValidado = certificadoValido;
	}
	
	public Carimbador getCarimbador() {
		return this.carimbador;
	}
	
	public void setCarimbador(Carimbador carimbador) {
		this.carimbador = carimbador;
	}
	
}
