/*
 * Builds the "Windows-MY" key store from PKCS#12 files named in system settings and signs through
 * the JDK's SunRsaSign, so no Windows API is used, unlike the JDK provider of this name, which
 * works through the Windows CryptoAPI.
 */
package sun.security.mscapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * STAND-IN (stubs/assinadorweb) for the JDK's SunMSCAPI provider, which exists only in Windows JDKs and
 * whose host is the user's Windows certificate store.
 * <p>
 * Its KeyStore "Windows-MY" reads, instead of that store, the PKCS#12 files named by the setting
 * <tt>assinadorweb.windowsMy</tt> (several are separated by the path separator; all are opened with the
 * password in <tt>assinadorweb.windowsMy.senha</tt>). As in the Windows store, {@code load(null, null)}
 * opens it, it is read-only, and {@code getKey(alias, null)} gives the key without a password. Its
 * Signature "SHA1withRSA" signs with those keys through the JDK's RSA implementation.
 */
public final class SunMSCAPI extends Provider {

	private static final long serialVersionUID = 1L;

	public static final String ARQUIVOS = "assinadorweb.windowsMy";

	public static final String SENHA = "assinadorweb.windowsMy.senha";

	public SunMSCAPI() {
		super("SunMSCAPI", "17", "Stand-in do provider do repositório de certificados do Windows");
		// Registers only these two services, while the JDK's SunMSCAPI also offers a Windows-ROOT
		// key store, SHA-2 RSA signatures, an RSA cipher and an RSA key pair generator, so asking
		// this provider for any of those fails with NoSuchAlgorithmException.
		putService(new Service(this, "KeyStore", "Windows-MY", RepositorioWindowsMy.class.getName(), null, null));
		putService(new Service(this, "Signature", "SHA1withRSA", AssinaturaSHA1comRSA.class.getName(), null, null));
	}

	/** O repositório "Windows-MY": as entradas dos arquivos PKCS#12 da configuração. */
	public static final class RepositorioWindowsMy extends KeyStoreSpi {

		private final KeyStore repositorio;
		private char[] senha;

		public RepositorioWindowsMy() throws KeyStoreException {
			repositorio = KeyStore.getInstance("PKCS12");
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
			senha = System.getProperty(SENHA, "").toCharArray();
			repositorio.load(null, null);
			for (String nome : System.getProperty(ARQUIVOS, "").split(File.pathSeparator)) {
				if (!nome.isEmpty()) {
					try {
						copiaEntradas(nome);
					} catch (GeneralSecurityException e) {
						throw new IOException("Não foi possível ler " + nome, e);
					}
				}
			}
		}

		private void copiaEntradas(String nome) throws IOException, GeneralSecurityException {
			KeyStore arquivo = KeyStore.getInstance("PKCS12");
			try (InputStream entrada = new FileInputStream(nome)) {
				arquivo.load(entrada, senha);
			}
			for (Enumeration<String> aliases = arquivo.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				repositorio.setKeyEntry(alias, arquivo.getKey(alias, senha), senha, arquivo.getCertificateChain(alias));
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
			try {
				return repositorio.getKey(alias, senha);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return consulta(() -> repositorio.getCertificateChain(alias));
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return consulta(() -> repositorio.getCertificate(alias));
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return consulta(() -> repositorio.getCreationDate(alias));
		}

		@Override
		public Enumeration<String> engineAliases() {
			return consulta(repositorio::aliases);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return consulta(() -> repositorio.containsAlias(alias));
		}

		@Override
		public int engineSize() {
			return consulta(repositorio::size);
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return consulta(() -> repositorio.isKeyEntry(alias));
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return consulta(() -> repositorio.isCertificateEntry(alias));
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return consulta(() -> repositorio.getCertificateAlias(cert));
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
			// Refuses to add any entry, and the methods below likewise refuse certificates and
			// deletion, whereas the JDK's Windows-MY store can write keys and certificates into
			// the user's Windows store and delete them.
			throw new KeyStoreException("Repositório somente para leitura");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("Repositório somente para leitura");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			throw new KeyStoreException("Repositório somente para leitura");
		}

		@Override
		public void engineDeleteEntry(String alias) throws KeyStoreException {
			throw new KeyStoreException("Repositório somente para leitura");
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException("Repositório somente para leitura");
		}

		private interface Consulta<T> {
			T executa() throws KeyStoreException;
		}

		private static <T> T consulta(Consulta<T> consulta) {
			try {
				return consulta.executa();
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Assinatura SHA1withRSA com as chaves do repositório, feita pela implementação RSA do Java. */
	public static final class AssinaturaSHA1comRSA extends SignatureSpi {

		private final Signature assinatura;

		public AssinaturaSHA1comRSA() throws GeneralSecurityException {
			// Can sign only with keys that SunRsaSign accepts, such as the ones read from the
			// PKCS#12 files, while the JDK's version signs through CryptoAPI with keys held by
			// Windows.
			assinatura = Signature.getInstance("SHA1withRSA", "SunRsaSign");
		}

		@Override
		protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
			assinatura.initSign(privateKey);
		}

		@Override
		protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
			assinatura.initVerify(publicKey);
		}

		@Override
		protected void engineUpdate(byte b) throws SignatureException {
			assinatura.update(b);
		}

		@Override
		protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
			assinatura.update(b, off, len);
		}

		@Override
		protected byte[] engineSign() throws SignatureException {
			return assinatura.sign();
		}

		@Override
		protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
			return assinatura.verify(sigBytes);
		}

		@Override
		@Deprecated
		protected void engineSetParameter(String param, Object value) {
			throw new InvalidParameterException(param);
		}

		@Override
		@Deprecated
		protected Object engineGetParameter(String param) {
			throw new InvalidParameterException(param);
		}
	}
}
