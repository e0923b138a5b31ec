/*
 * Prepares the runtime that serves STFOffice requests. start builds a shared container chained to
 * the system properties and clears old cached files. processaRequisicao then sends each request to
 * a client object cached per plugin key. For a key not seen before, a child container is created
 * under mainContainer. The BrOffice jars found on disk, plus the client and plugin jars, are added
 * to its class loader; missing jars are downloaded into the local lib directory, with up to three
 * attempts each. The client class named in the client jar's manifest is then instantiated there,
 * and progress and errors go both to the log and to the shared activity listener.
 */
package br.jus.stf.stfoffice.bootstrap;

import br.jus.stf.stfoffice.ActivityListener;
import br.jus.stf.stfoffice.bootstrap.exception.BrOfficeNaoInstaladoException;
import br.jus.stf.stfoffice.bootstrap.exception.ErroProcessamentoRequisicaoException;
import br.jus.stf.stfoffice.bootstrap.exception.JarCorrompidoException;
import br.jus.stf.stfoffice.bootstrap.exception.STFOfficeBootstrapException;
import br.jus.stf.stfoffice.support.BrOfficeInstallationScanner;
import br.jus.stf.stfoffice.support.BrOfficeJarFileFilter;
import br.jus.stf.stfoffice.support.NotificadorDeProgresso;
import br.jus.stf.stfoffice.support.STFOfficeFileManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.log4j.Logger;
import org.picocontainer.Characteristics;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.PicoBuilder;
import org.picocontainer.PicoContainer;
import org.picocontainer.behaviors.OptInCaching;
import org.picocontainer.classname.ClassLoadingPicoContainer;
import org.picocontainer.classname.DefaultClassLoadingPicoContainer;
import org.picocontainer.containers.SystemPropertiesPicoContainer;
import org.picocontainer.gems.monitors.Log4JComponentMonitor;
import org.picocontainer.lifecycle.ReflectionLifecycleStrategy;
import org.picocontainer.monitors.NullComponentMonitor;

/**
 * Bootstrap para o processamento de requisições da STFOffice. Building block que permite baixar as dependências da biblioteca Java, como os JARs
 * do BrOffice, bem como a versão correspondente do plugin solicitado.
 */
class STFOfficeBootstrap {
	/**
	 * Maximum download attempts per jar: a failure on attempt 1 or 2 leads to a retry, and a
	 * failure on attempt 3 makes trataFalhaDeDownload throw.
	 */
	private static final int NUM_TENTATIVAS_DOWNLOAD_JAR = 3;

	private static final Logger logger = Logger.getLogger(STFOfficeBootstrap.class);

	/**
	 * Parent of every request container built by criaRequestContainer; it is set by start, so
	 * start must have run before a new plugin key is served.
	 */
	private static MutablePicoContainer mainContainer;
	/**
	 * Set only after the container is built and old files are cleared; it stays false if start
	 * throws.
	 */
	private static boolean started = false;

	/**
	 * Receives the start, progress percentage, end and error events sent by start, notificaAcao
	 * and notificaErro.
	 */
	private static ActivityListener activityListener = new NotificadorDeProgresso();

	/**
	 * Client cache keyed by getChaveClientPlugin(). It is created lazily and reached only from the
	 * synchronized processaRequisicao path, so one client, with its own request container, exists
	 * per key.
	 */
	private static Map<String, STFOfficeClient> mapaDeClientPlugin;

	private static Map<String, STFOfficeClient> getMapaDeClientPlugin() {
		if (mapaDeClientPlugin == null) {
			mapaDeClientPlugin = new HashMap<String, STFOfficeClient>();
		}
		return mapaDeClientPlugin;
	}

	public static boolean isStarted() {
		return started;
	}

	/**
	 * Each call builds a new mainContainer; clients already in the map keep the containers they
	 * were created under. Any failure, checked or unchecked, is reported to the listener and
	 * rethrown wrapped in a RuntimeException, leaving started unchanged. The listener sees 5
	 * (system properties), then 50 (cleanup), then 100.
	 */
	public static synchronized MutablePicoContainer start() throws BrOfficeNaoInstaladoException {
		activityListener.activityStarted("Iniciando o carregamento do STFOffice...");
		try {
			if (logger.isInfoEnabled()) {
				logger.info("Bootstraping STFOffice...");
			}
			// Outer layer over the class-loading container; OptInCaching means a component is
			// created anew on each lookup unless it was added with the CACHE characteristic.
			mainContainer = new PicoBuilder(criaContainerPrincipal()).withBehaviors(new OptInCaching())
					.withMonitor(new Log4JComponentMonitor()).build();
			notificaAcao("Limpando jars antigos...", 50);
			STFOfficeFileManager.getInstancia().limpaArquivosAntigos();
			started = true;
			notificaAcao("STFOffice carregado!", 100);
			activityListener.activityEnded();
			return mainContainer;
		} catch (Exception e) {
			notificaErro("Ocorreu um erro ao carregar o STFOffice!", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The chain is system properties container, then class-loading container, so system properties
	 * can be resolved by components of mainContainer and of its children.
	 */
	private static ClassLoadingPicoContainer criaContainerPrincipal() throws BrOfficeNaoInstaladoException {
		notificaAcao("Carregando propriedades do sistema...", 5);

		SystemPropertiesPicoContainer sysContainer = new SystemPropertiesPicoContainer();
		return criaClassLoadingPicoContainer(sysContainer);
	}

	/**
	 * Wraps the given container as parent and passes this class's loader as the parent loader for
	 * jars added later; the lifecycle strategy gets a silent monitor while the container itself
	 * logs through Log4J.
	 */
	private static DefaultClassLoadingPicoContainer criaClassLoadingPicoContainer(PicoContainer container) {
		return new DefaultClassLoadingPicoContainer(new OptInCaching(), new ReflectionLifecycleStrategy(
				new NullComponentMonitor()), container, STFOfficeBootstrap.class.getClassLoader(),
				new Log4JComponentMonitor());
	}

	/**
	 * Searches the BrOffice install directory and all its subdirectories (TrueFileFilter lets the
	 * listing descend everywhere) for files accepted by BrOfficeJarFileFilter, adding each to the
	 * container's class loader. An empty result adds nothing and raises no error; a malformed jar
	 * URL is reported as BrOffice not installed.
	 */
	private static void adicionaJarsDoBrOfficeNoContainer(ClassLoadingPicoContainer container)
			throws BrOfficeNaoInstaladoException {
		try {
			int progresso = 10;
			// Monta a lista de jars a serem adicionados ao classpath
			Collection<File> jarFiles = FileUtils.listFiles(getCaminhoBrOffice(), new BrOfficeJarFileFilter(),
					TrueFileFilter.INSTANCE);
			// Adiciona os jars ao classpath
			for (File jar : jarFiles) {
				progresso += 5;
				logger.info(String.format("Incluindo o arquivo [%s] no classpath...", jar.getAbsolutePath()));
				container.addClassLoaderURL(jar.toURI().toURL());
			}
		} catch (MalformedURLException e) {
			throw new BrOfficeNaoInstaladoException("Não foi possível localizar os jars do BrOffice!", e);
		}
	}

	/**
	 * Retorna o caminho de instalação do BrOffice
	 */
	private static File getCaminhoBrOffice() throws BrOfficeNaoInstaladoException {
		return BrOfficeInstallationScanner.getInstancia().getCaminhoBrOffice();
	}

	/**
	 * Builds a per-plugin container as a child of mainContainer and loads the BrOffice, client and
	 * plugin jars into it.
	 */
	@SuppressWarnings("deprecation")
	private static ClassLoadingPicoContainer criaRequestContainer(ArgumentosPlugin argumentosPlugin)
			throws STFOfficeBootstrapException, BrOfficeNaoInstaladoException {
		ClassLoadingPicoContainer container = criaClassLoadingPicoContainer(mainContainer);
		adicionaJarsAoContainer(container, argumentosPlugin);
		return container;
	}

	/**
	 * Adiciona os JARs do BrOffice, o JAR do client do STFOffice e o JAR do plugin solicitado
	 * 
	 * @param container
	 * @param argumentosPlugin
	 * @throws STFOfficeBootstrapException
	 * @throws BrOfficeNaoInstaladoException
	 */
	private static void adicionaJarsAoContainer(ClassLoadingPicoContainer container, ArgumentosPlugin argumentosPlugin)
			throws STFOfficeBootstrapException, BrOfficeNaoInstaladoException {
		// Order is BrOffice jars, then the client jar, then the plugin jar; the Main-Class of the
		// last two is stored in STFOfficeClientPluginClasses, which adicionaClientPluginNoMapa
		// later reads back from this container.
		adicionaJarsDoBrOfficeNoContainer(container);
		// Adiciona os jars do client
		String nomeClassePrincipal = adicionaJarDependencia(container, argumentosPlugin,
				argumentosPlugin.getStfOfficeClientJar());
		// Adiciona os jars do plugin
		String nomeClassePlugin = adicionaJarDependencia(container, argumentosPlugin, argumentosPlugin.getPluginJar());
		STFOfficeClientPluginClasses clientPluginClasses = new STFOfficeClientPluginClasses(nomeClassePrincipal,
				nomeClassePlugin);
		container.addComponent(STFOfficeClientPluginClasses.class, clientPluginClasses);
	}

	/**
	 * Retry loop around one jar. A corrupt jar (unreadable manifest) or an I/O failure deletes the
	 * local file and tries again. Trace: failures on attempts 1 and 2 raise tentativa to 2 and
	 * then 3, and a failure on attempt 3 throws STFOfficeBootstrapException. Returns the jar's
	 * Main-Class, which is null if the manifest has no such entry.
	 */
	private static String adicionaJarDependencia(ClassLoadingPicoContainer container,
			ArgumentosPlugin argumentosPlugin, String nomeDoJar) throws STFOfficeBootstrapException {
		boolean failed;
		int tentativa = 1;
		String nomeDaClassePrincipal = null;
		// Tenta fazer o download do jar remoto
		do {
			failed = false;
			// Default local path, so that if adicionaJarAoContainer fails before returning,
			// trataFalhaDeDownload still deletes whatever partial file sits at the destination.
			File jar = new File(STFOfficeFileManager.getInstancia().getDiretorioLib(), nomeDoJar);
			try {
				jar = adicionaJarAoContainer(container, argumentosPlugin, nomeDoJar);
				nomeDaClassePrincipal = getNomeClassePrincipalJar(jar);
			} catch (JarCorrompidoException e) {
				failed = true;
				logger.error(e);
				tentativa = trataFalhaDeDownload(nomeDoJar, jar, tentativa);
			} catch (IOException e) {
				failed = true;
				logger.error(String.format("Falha ao fazer o download do jar %s!", nomeDoJar), e);
				tentativa = trataFalhaDeDownload(nomeDoJar, jar, tentativa);
			}
		} while (failed);
		return nomeDaClassePrincipal;
	}

	/**
	 * Opens the jar only to read the manifest's Main-Class, then closes it; an IOException while
	 * opening becomes JarCorrompidoException, so the caller's retry loop treats it as a bad
	 * download.
	 */
	private static String getNomeClassePrincipalJar(File jar) throws JarCorrompidoException {
		try (JarFile jarFile = new JarFile(jar)) {
			return jarFile.getManifest().getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
		} catch (IOException e) {
			throw new JarCorrompidoException(String.format("Erro ao definir a classe principal do jar %s!",
					jar.getAbsolutePath()));
		}
	}

	/**
	 * Downloads only when the file is absent from the local lib directory, so an existing file is
	 * reused without any check; this is why trataFalhaDeDownload deletes it on failure. The jar's
	 * URL is added to the class loader in both cases.
	 */
	private static File adicionaJarAoContainer(ClassLoadingPicoContainer container, ArgumentosPlugin argumentosPlugin,
			String nomeDoJar) throws STFOfficeBootstrapException, IOException {
		File jar;
		try {
			jar = new File(STFOfficeFileManager.getInstancia().getDiretorioLib(), nomeDoJar);
			if (!jar.exists()) {
				copiaJarParaCliente(argumentosPlugin, nomeDoJar, jar);
			} else {
				jar.setLastModified(new Date().getTime());
			}
			container.addClassLoaderURL(jar.toURI().toURL());
		} catch (MalformedURLException e) {
			logger.error(e);
			throw new STFOfficeBootstrapException(String.format("Erro ao carregar o jar do client %s!", nomeDoJar), e);
		}
		return jar;
	}

	/**
	 * Efetua o download do JAR do plugin do STFOffice caso ele não esteja no cliente
	 * 
	 * @param argumentosPlugin
	 * @param nomeDoJar
	 * @param caminhoDestinoJar
	 * @throws STFOfficeBootstrapException
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private static void copiaJarParaCliente(ArgumentosPlugin argumentosPlugin, String nomeDoJar,
			File caminhoDestinoJar) throws STFOfficeBootstrapException, MalformedURLException, IOException {
		logger.info(String.format("O jar [%s] não foi encontrado no cache local. Fazendo download do jar...", nomeDoJar));
		executaDownloadJar(argumentosPlugin, nomeDoJar, caminhoDestinoJar);
	}

	/**
	 * The content is written directly to the final file, so an interrupted copy can leave a
	 * partial jar there, which the retry loop then deletes.
	 */
	private static void executaDownloadJar(ArgumentosPlugin argumentosPlugin, String nomeDoJar,
			File caminhoDestinoJar) throws MalformedURLException, IOException {
		URLConnection uc = getConexaoJarRemoto(argumentosPlugin, nomeDoJar);
		ProgressMonitorInputStream monitor = montaProgressMonitor(nomeDoJar, uc);
		// Copia o arquivo para o cliente
		FileUtils.copyInputStreamToFile(monitor, caminhoDestinoJar);
		monitor.close();
	}

	private static URLConnection getConexaoJarRemoto(ArgumentosPlugin argumentosPlugin, String nomeDoJar)
			throws MalformedURLException, IOException {
		// The address is plain string concatenation, so getUrlDownloadLib must end with a path
		// separator. A base ending in '/' plus 'client.jar' names the jar under that base, while a
		// base without the separator would merge the two names.
		URL urlJar = new URL(argumentosPlugin.getUrlDownloadLib() + nomeDoJar);
		return urlJar.openConnection();
	}

	private static int trataFalhaDeDownload(String nomeDoJar, File jar, int tentativa)
			throws STFOfficeBootstrapException {
		if ((jar != null) && (jar.exists())) {
			jar.delete();
		}
		if (tentativa >= NUM_TENTATIVAS_DOWNLOAD_JAR) {
			throw new STFOfficeBootstrapException(String.format("Não foi possível realizar o download do arquivo "
					+ "[%s]. Verifique as conexões de rede, ou apague a pasta [%s]", nomeDoJar, STFOfficeFileManager
					.getInstancia().getDiretorioSTFOffice()));
		}
		tentativa++;
		return tentativa;
	}

	/**
	 * With no parent component, the dialog is not tied to a window. After 2 seconds it decides
	 * whether to appear, and it appears only if the remaining time is estimated above 1 second.
	 * The maximum is the Content-Length, which is -1 when the server does not send one.
	 */
	private static ProgressMonitorInputStream montaProgressMonitor(String nomeDoJar, URLConnection uc)
			throws IOException {
		ProgressMonitorInputStream monitor = new ProgressMonitorInputStream(null, String.format(
				"Realizando o download do arquivo %s...", nomeDoJar), uc.getInputStream());
		ProgressMonitor progressMonitor = monitor.getProgressMonitor();
		progressMonitor.setMillisToDecideToPopup(2000);
		progressMonitor.setMillisToPopup(1000);
		progressMonitor.setMaximum(uc.getContentLength());
		return monitor;
	}

	/**
	 * Serialized with start on the class lock. Plugin arguments select or build the client, and
	 * request arguments are handed to that client; a processing error is rewrapped as
	 * STFOfficeBootstrapException, while bootstrap errors pass through unchanged.
	 */
	public static synchronized void processaRequisicao(String[] args) throws STFOfficeBootstrapException,
			BrOfficeNaoInstaladoException {
		try {
			ArgumentosBuilder builder = new ArgumentosBuilder(args);
			STFOfficeClient client = getClientDoPlugin(builder.getArgumentosPlugin());
			client.processaRequisicao(builder.getArgumentosRequisicao());
		} catch (ErroProcessamentoRequisicaoException e) {
			throw new STFOfficeBootstrapException("Ocorreu um erro ao processar a requisição!", e);
		}
	}

	private static STFOfficeClient getClientDoPlugin(ArgumentosPlugin argumentosPlugin)
			throws STFOfficeBootstrapException, BrOfficeNaoInstaladoException {
		// Building happens once per key; later requests with the same key reuse the cached client
		// and its container.
		if (!getMapaDeClientPlugin().containsKey(argumentosPlugin.getChaveClientPlugin())) {
			adicionaClientPluginNoMapa(argumentosPlugin);
		}
		return getMapaDeClientPlugin().get(argumentosPlugin.getChaveClientPlugin());
	}

	/**
	 * ArgumentosPlugin and STFOfficeClient are registered with CACHE, so each resolves to a single
	 * instance in this container. The client class is named by the client jar's Main-Class and is
	 * loaded through the container holding the jars added above. The client receives the container
	 * before being stored, and it is stored only if every step succeeds.
	 */
	private static void adicionaClientPluginNoMapa(ArgumentosPlugin argumentosPlugin) throws STFOfficeBootstrapException,
			BrOfficeNaoInstaladoException {
		ClassLoadingPicoContainer container = criaRequestContainer(argumentosPlugin);
		container.as(Characteristics.CACHE).addComponent(ArgumentosPlugin.class, argumentosPlugin);
		STFOfficeClientPluginClasses clientPluginClasses = container
				.getComponent(STFOfficeClientPluginClasses.class);
		container.as(Characteristics.CACHE).addComponent(STFOfficeClient.class,
				clientPluginClasses.getClassePrincipalClient());
		STFOfficeClient clientPlugin = container.getComponent(STFOfficeClient.class);
		clientPlugin.initContainer(container);
		getMapaDeClientPlugin().put(argumentosPlugin.getChaveClientPlugin(), clientPlugin);
	}

	/**
	 * Logs at info level and forwards the same text and percentage to the listener.
	 */
	private static void notificaAcao(String acao, int percentualDeProgresso) {
		logger.info(acao);
		activityListener.activityIsHappening(acao, percentualDeProgresso);
	}

	private static void notificaErro(String descricao, Exception e) {
		logger.error(descricao, e);
		activityListener.activityException(descricao, e);
	}

	/**
	 * Walks from c up through its parents, inserting each parent's description in front, so the
	 * text reads from the outermost ancestor down to c. A description already seen stops the walk,
	 * which guards against cycles; the repeated entry is still printed once. The text is logged at
	 * debug level and returned.
	 */
	@SuppressWarnings("unused")
	private static String containerChain(PicoContainer c) {
		StringBuffer sb = new StringBuffer();
		Set<String> vistos = new HashSet<String>();
		String descricao = c.toString();
		vistos.add(descricao);
		sb.append(c.toString());
		c = c.getParent();
		String sep = System.getProperty("line.separator");
		while (c != null) {
			descricao = c.toString();
			sb.insert(0, descricao + " -> " + sep);
			if (vistos.contains(descricao)) {
				break;
			}
			vistos.add(descricao);
			c = c.getParent();
		}
		logger.debug(sb.toString());
		return sb.toString();
	}

}
