package br.jus.stf.stubs.decisao;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;

/**
 * Stand-in for Java Web Start's services (javax.jnlp.ServiceManager's stub), of which it gives the
 * SingleInstanceService only. Run by webstart.sh in source-file mode, before the JNLP's main class:
 * {@code WebStartStub.java <codebase> <main class> <arguments...>}. An application (codebase + main
 * class) whose running instance has added a listener is running: a later start hands its arguments
 * to that instance's listeners and ends. The running instance listens on a socket on 127.0.0.1, whose
 * port it writes to a file named after the application under ~/.cache/webstart.
 */
public class WebStartStub implements ServiceManagerStub, SingleInstanceService {

	private final List<SingleInstanceListener> listeners = new CopyOnWriteArrayList<>();
	private final File arquivoPorta;
	private ServerSocket servidor;

	private WebStartStub(File arquivoPorta) {
		this.arquivoPorta = arquivoPorta;
	}

	public static void main(String[] args) throws Exception {
		String aplicacao = Integer.toHexString((args[0] + " " + args[1]).hashCode());
		File arquivoPorta = new File(System.getProperty("user.home"), ".cache/webstart/" + aplicacao + ".porta");
		String[] argumentos = Arrays.copyOfRange(args, 2, args.length);
		if (arquivoPorta.exists() && entrega(arquivoPorta, argumentos)) {
			return;
		}
		ServiceManager.setServiceManagerStub(new WebStartStub(arquivoPorta));
		Class.forName(args[1], true, ClassLoader.getSystemClassLoader()).getMethod("main", String[].class)
				.invoke(null, (Object) argumentos);
	}

	/** Hands the arguments to the running instance; false if none answers (it ended). */
	private static boolean entrega(File arquivoPorta, String[] argumentos) throws IOException {
		int porta = Integer.parseInt(Files.readString(arquivoPorta.toPath()).trim());
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), porta)) {
			DataOutputStream saida = new DataOutputStream(socket.getOutputStream());
			saida.writeInt(argumentos.length);
			for (String argumento : argumentos) {
				saida.writeUTF(argumento);
			}
			saida.flush();
			return socket.getInputStream().read() == 0;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public Object lookup(String name) {
		return "javax.jnlp.SingleInstanceService".equals(name) ? this : null;
	}

	@Override
	public String[] getServiceNames() {
		return new String[] { "javax.jnlp.SingleInstanceService" };
	}

	@Override
	public synchronized void addSingleInstanceListener(SingleInstanceListener listener) {
		listeners.add(listener);
		if (servidor != null) {
			return;
		}
		try {
			servidor = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			arquivoPorta.getParentFile().mkdirs();
			Files.writeString(arquivoPorta.toPath(), Integer.toString(servidor.getLocalPort()));
		} catch (IOException e) {
			throw new IllegalStateException("SingleInstanceService: " + e, e);
		}
		Thread thread = new Thread(this::atende, "SingleInstanceService");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public synchronized void removeSingleInstanceListener(SingleInstanceListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty() && servidor != null) {
			arquivoPorta.delete();
			try {
				servidor.close();
			} catch (IOException e) {
				// the socket is gone either way
			}
			servidor = null;
		}
	}

	/** Each later start: reads its arguments, answers 0 and hands them to the listeners. */
	private void atende() {
		ServerSocket escuta = servidor;
		while (!escuta.isClosed()) {
			try (Socket socket = escuta.accept()) {
				DataInputStream entrada = new DataInputStream(socket.getInputStream());
				String[] argumentos = new String[entrada.readInt()];
				for (int i = 0; i < argumentos.length; i++) {
					argumentos[i] = entrada.readUTF();
				}
				socket.getOutputStream().write(0);
				for (SingleInstanceListener listener : listeners) {
					listener.newActivation(argumentos);
				}
			} catch (IOException e) {
				// the service was removed, or a start that broke off: nothing to hand on
			}
		}
	}
}
