/*
 * Immutable value object holding the session ids, user id, base URL and plugin name given to a
 * plugin at initialization. Equality and hashing look only at userId, urlBase and pluginName. Two
 * instances that differ only in javaSessionId or jossoSessionId therefore count as equal and
 * collide in hash-based collections.
 */
package br.jus.stf.stfoffice;

import java.net.URL;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PluginInitializationParameters {
    
    public final String javaSessionId;
    public final String jossoSessionId;
    public final String userId;
    public final URL urlBase;
    public final String pluginName;
    
    public PluginInitializationParameters(String javaSessionId, String jossoSessionId, String userId, URL urlBase, String pluginName) {
        this.javaSessionId = javaSessionId;
        this.jossoSessionId = jossoSessionId;
        this.userId = userId;
        this.urlBase = urlBase;
        this.pluginName = pluginName;
    }
    
    @Override
    public boolean equals(Object obj) {
        // The instanceof test runs first, so a null argument returns false before any field is
        // read.
        if(!(obj instanceof PluginInitializationParameters)) {
            return false;
        }
        if(this == obj) {
            return true;
        }
        PluginInitializationParameters rhs = (PluginInitializationParameters) obj;
        return new EqualsBuilder().
                    append(userId, rhs.userId).
                    append(urlBase, rhs.urlBase).
                    append(pluginName, rhs.pluginName).
                    isEquals();
    }
    
    @Override
    public int hashCode() {
        // Hashes exactly the three fields that equals compares, so equal objects get equal codes;
        // 17 and 37 are the builder's odd seed and multiplier.
        return new HashCodeBuilder(17, 37).
                    append(userId).
                    append(urlBase).
                    append(pluginName).
                    toHashCode();
    }
    
}
