/*
 * Collects named classpath resources in insertion order and hands them out as fresh input streams.
 * Names are looked up on a class loader fixed at construction: the thread's context loader, a
 * given class's loader, or one passed in. Callers chain addFromClasspath calls, then call
 * getInputStreams, or call dump to log each resource's text.
 */
package br.jus.stf.stfoffice.client.ui.menu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MenuTransformations {
	
	private static final Log log = LogFactory.getLog(MenuTransformations.class);

	/**
	 * Opens a new stream on every call, so each getInputStreams call gets its own unread streams.
	 */
	private static interface InputStreamFactory {
		public abstract InputStream createInputStream() throws IOException;
	}
	
	private static class ClassPathInputStreamFactory implements InputStreamFactory {
		private final ClassLoader cl;
		private final String resourceName;

		public ClassPathInputStreamFactory(ClassLoader cl, String resourceName) {
			this.cl = cl;
			this.resourceName = resourceName;
		}
		
		@Override
		public InputStream createInputStream() throws IOException {
			// Yields null when the class loader finds no resource of that name; that case raises
			// no exception.
			InputStream is = cl.getResourceAsStream(resourceName);
			log.info("ClassPathInputStreamFactory: resourceName = " + resourceName + ", cl = " + cl + ", is = " + is);
			return is;
		}
		
	} // fim da classe ClassPathInputStreamFactory
	
	private final List<InputStreamFactory> transforms = new LinkedList<InputStreamFactory>();
	private final ClassLoader cl;
	
	public MenuTransformations() {
		this(Thread.currentThread().getContextClassLoader());
	}
	
	public MenuTransformations(Class<?> c) {
		this(c.getClassLoader());
	}
	
	public MenuTransformations(ClassLoader cl) {
		this.cl = cl;
	}
	
	/**
	 * Returns this object so calls can be chained; the resource is neither opened nor checked
	 * until streams are requested.
	 */
	public MenuTransformations addFromClasspath(final String resourceName) {
		return add(new ClassPathInputStreamFactory(cl, resourceName));
	}
	
	public MenuTransformations add(InputStreamFactory factory) {
		transforms.add(factory);
		return this;
	}
	
	/**
	 * Slot i matches the i-th factory added and may be null for a missing resource; the caller
	 * must close the streams it gets.
	 */
	public InputStream[] getInputStreams() throws IOException {
		InputStream[] res = new InputStream[transforms.size()];
		int i = 0;
		for (InputStreamFactory f : transforms) {
			res[i] = f.createInputStream();
			i++;
		}
		return res;
	}
	
	public void dump() {
		log.info("MenuTransformations: dump");
		InputStream[] tis;
		try {
			tis = getInputStreams();
		}
		catch (IOException e) {
			log.warn("Error in getInputStreams", e);
			return;
		}
		
		for (int i = 0; i < tis.length; i++) {
			log.info("Dumping stream: " + i);
			// A resource that was not found has no stream to dump.
			if (tis[i] == null) {
				continue;
			}
			
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(tis[i]));
				
				String line;
				while ((line = br.readLine()) != null) {
					log.info(line);
				}
			}
			catch (IOException e) {
				log.warn("Error dumping stream", e);
			}
			finally {
				// Closes each stream whether reading it succeeded or failed, so one bad resource
				// does not stop the rest from being dumped.
				IOUtils.closeQuietly(tis[i]);
			}
		}
		log.info("dump finished");
	}
	
} // fim da classe MenuTransformations
