/*
 * Mutable holder for the values a JNLP template needs: main class, bootstrap jar URL, splash URL,
 * library download URL and two string lists. Both lists are created lazily on the first add. Each
 * argument is stored as key, "-::-", value, in insertion order. Setting the download URL also
 * appends it as an argument, so the order of calls decides the order of the arguments.
 */
package br.jus.stf.stfoffice.servlet;

import java.util.LinkedList;
import java.util.List;

public class Jnlp {
    private String urlDownloadLib;
    private String jarPrincipal;
    private String classePrincipal;
    private String caminhoSplash;
    private String nomeJar;
    private List<String> dependencias;
    private List<String> argumentos;
    
    public String getCaminhoSplash() {
        return caminhoSplash;
    }
    
    public void setCaminhoSplash(String caminhoSplash) {
        this.caminhoSplash = caminhoSplash;
    }
    
    public void setNomeJar(String nomeJar) {
        this.nomeJar = nomeJar;
    }
    
    public String getNomeJar() {
        return nomeJar;
    }

    public String getUrlDownloadLib() {
        return urlDownloadLib;
    }

    public void setUrlDownloadLib(String urlDownloadLib) {
        this.urlDownloadLib = urlDownloadLib;
        // Each call appends another entry, so calling this twice leaves two urlDownloadLib
        // arguments.
        adicionarArgumento("urlDownloadLib", urlDownloadLib);
    }

    public String getJarPrincipal() {
        return jarPrincipal;
    }

    public void setJarPrincipal(String jarPrincipal) {
        this.jarPrincipal = jarPrincipal;
    }

    public List<String> getDependencias() {
        return dependencias;
    }

    public void setDependencias(List<String> dependencias) {
        this.dependencias = dependencias;
    }

    public String getClassePrincipal() {
        return classePrincipal;
    }

    public void setClassePrincipal(String classePrincipal) {
        this.classePrincipal = classePrincipal;
    }
    
    public List<String> getArgumentos() {
        return argumentos;
    }
    
    public void setArgumentos(List<String> argumentos) {
        // Replaces the whole list and drops every entry already added, including the one from
        // setUrlDownloadLib.
        this.argumentos = argumentos;
    }
    
    public void adicionarDependencia(String dependencia) {
        if (this.dependencias == null) {
            this.dependencias = new LinkedList<String>();
        }
        this.dependencias.add(dependencia); 
    }
    
    public void adicionarArgumento(String chave, String valor) {
        if (this.argumentos == null) {
            this.argumentos = new LinkedList<String>();
        }
        this.argumentos.add(chave + "-::-" + valor);
    }
}
