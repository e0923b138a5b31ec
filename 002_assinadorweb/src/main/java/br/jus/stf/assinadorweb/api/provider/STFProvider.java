package br.jus.stf.assinadorweb.api.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * Provider usado pelo iText para assinar os PDFs: as operações com a chave (assinatura, repositório)
 * são feitas pelo provider da mídia do usuário (cartão, token, repositório do Windows), e os resumos
 * (MessageDigest), que essas mídias não oferecem, pelo provider padrão do Java.
 */
public class STFProvider extends Provider {

	private static final long serialVersionUID = -4128561237316372245L;

	public static final String PROVIDER_NAME = "STFProvider";

	private static final String MESSAGE_DIGEST = "MessageDigest";

	/** Provider da mídia do usuário. */
	private final Provider provider;

	public STFProvider(Provider provider) {
		super(PROVIDER_NAME, "1.0", "Assinatura pela mídia " + provider.getName() + " com resumos do Java");
		this.provider = provider;
	}

	@Override
	public Service getService(String type, String algorithm) {
		Service servico = provider.getService(type, algorithm);
		if (servico == null && MESSAGE_DIGEST.equals(type)) {
			servico = Security.getProvider("SUN").getService(type, algorithm);
		}
		return servico == null ? null : new Delegado(servico);
	}

	/**
	 * Serviço deste provider que cria a implementação pelo provider de origem.
	 */
	private final class Delegado extends Service {

		private final Service origem;

		Delegado(Service origem) {
			super(STFProvider.this, origem.getType(), origem.getAlgorithm(), origem.getClassName(), null, null);
			this.origem = origem;
		}

		@Override
		public Object newInstance(Object parametro) throws NoSuchAlgorithmException {
			return origem.newInstance(parametro);
		}

		@Override
		public boolean supportsParameter(Object parametro) {
			return origem.supportsParameter(parametro);
		}
	}
}
