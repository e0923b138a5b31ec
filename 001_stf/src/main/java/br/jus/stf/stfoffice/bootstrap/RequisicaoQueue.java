/*
 * Thread-safe FIFO blocking queue of String arrays, unbounded by default, adding no behavior.
 */
package br.jus.stf.stfoffice.bootstrap;

import java.util.concurrent.LinkedBlockingQueue;

public class RequisicaoQueue extends LinkedBlockingQueue<String[]> {

	private static final long serialVersionUID = 1L;

}
