/*
 * Carries a user notification (type, name, content, sender, and the target tenant, logins, groups
 * and roles) as a serializable event, and offers a staged fluent builder to create it. The static
 * entry points Feed() and UIEvent() return narrow interfaces, so each call exposes only the next
 * allowed step: content (for UI events, a name first), then sender, then recipients, and finally
 * build(). The event's fields are written only by the builder's build(), which copies the
 * collected values into a new instance.
 */
package br.jus.stf.core.framework.notification;

import br.jus.stf.core.framework.security.utils.AuthenticationUtils;
import br.jus.stf.core.framework.stream.event.Event;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A notification event is a representation of a user notification to be processed and shown
 * in the user interface.
 */
public class NotificationEvent implements Event, Serializable {

	/**
	 * Exchange name under which NotificationPublisher sends every event.
	 */
	public static final String KEY = "notification";
	
	private static final long serialVersionUID = 1L;
	
	private NotificationType type;
	
	private String name;
	
	private String content;
	
	private String sender;
	
	private String receiverTenant;
	
	private Set<String> receivers;
	
	private Set<String> receiverGroups;
	
	private Set<String> receiverRoles;
	
	/**
	 * Protected so that instances come from NotificationEventBuilder.build(), which fills the
	 * fields directly.
	 */
	protected NotificationEvent() {
	}

	public NotificationType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiverTenant() {
		return receiverTenant;
	}

	public Set<String> getReceivers() {
		return receivers;
	}

	public Set<String> getReceiverGroups() {
		return receiverGroups;
	}

	public Set<String> getReceiverRoles() {
		return receiverRoles;
	}

	/**
	 * Hashes every instance field by reflection, matching the reflective equals below; both are
	 * final so subclasses cannot break that pairing.
	 */
	@Override
	public final int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
	
	@Override
	public final boolean equals(Object obj) {
		if(obj == null) {
			return false;
		} 
		
		// Exact class match: a subclass instance never equals a NotificationEvent even with the
		// same field values; the reflective comparison then checks every field, including the
		// three sets.
		if(getClass() != obj.getClass()) {
			return false;
		} 
		
		return EqualsBuilder.reflectionEquals(this, obj);
	}
	
	/**
	 * The sender doubles as the creator reported through the Event interface.
	 */
	@Override
	public String getCreatedBy() {
		return this.sender;
	}
	
	/**
	 * Implements every stage interface at once; each method returns this, typed as the next stage,
	 * so callers can only continue in the allowed order.
	 */
	public static class NotificationEventBuilder implements
			Name, Content, ContentFeed, From, Tenant {

		private NotificationType type;
		
		private String name;
		
		private String content;
		
		private String sender;
		
		private String receiverTenant;
		
		private Set<String> receivers;
		
		private Set<String> receiverGroups;
		
		private Set<String> receiverRoles;

		/**
		 * Recipient sets start empty, so the to, toRoles and toGroups methods can add to them and
		 * build() never hands out null sets.
		 */
		private NotificationEventBuilder(NotificationType type) {
			this.type = type;
			this.receivers = new HashSet<>(0);
			this.receiverGroups = new HashSet<>(0);
			this.receiverRoles = new HashSet<>(0);
		}
		
		/**
		 * Feed entries take their content from a FeedItem and get the fixed name "feed", so no
		 * withName step is offered.
		 */
		public static ContentFeed Feed() {
			return new NotificationEventBuilder(NotificationType.FEED);
		}
		
		/**
		 * UI events must be given a name before their content.
		 */
		public static Name UIEvent() {
			return new NotificationEventBuilder(NotificationType.UI_EVENT);
		}

		@Override
		public Content withName(String name) {
			Validate.notBlank(name);
			
			this.name = name;
			
			return this;
		}

		@Override
		public From withContent(String content) {
			Validate.notBlank(content);
			
			this.content = content;
			
			return this;
		}
		
		/**
		 * Validate.notNull throws for a null item; the content is the item's toString(), and the
		 * name is set to "feed".
		 */
		@Override
		public From withContent(FeedItem feedItem) {
			Validate.notNull(feedItem);
			
			this.content = feedItem.toString();
			this.name = "feed";
			
			return this;
		}
		
		/**
		 * Wraps title and description in a FeedItem and stores its toString(), giving the same
		 * content as withContent(FeedItem) for an equal item.
		 */
		@Override
		public From withContent(String title, String description) {
			FeedItem feed = new FeedItem(title, description);
			
			this.content = feed.toString();
			this.name = "feed";

			return this;
		}

		
		@Override
		public To from(String sender) {
			Validate.notBlank(sender);
			
			this.sender = sender;
			
			return this;
		}
		
		/**
		 * Reads the sender from AuthenticationUtils.getLogin() at the moment of this call, not
		 * when build() runs.
		 */
		@Override
		public To fromUserLogged() {
			this.sender = AuthenticationUtils.getLogin();
			
			return this;
		}
		
		/**
		 * Adds the login from AuthenticationUtils.getLogin() to the receivers; the following
		 * to(...) call merges the set into itself and only supplies the Build return type.
		 */
		@Override
		public NotificationEventBuilder toUserLogged() {
			this.receivers.add(AuthenticationUtils.getLogin());
			
			return to(this.receivers);
		}
		
		/**
		 * A null array leaves the builder unchanged; otherwise the logins are collected into a
		 * set, so ("a", "a") adds one entry.
		 */
		@Override
		public NotificationEventBuilder to(String... receivers) {
			if (receivers == null) {
				return this;
			}

			return to(Arrays.stream(receivers).collect(Collectors.toSet()));
		}
		
		/**
		 * Adds to, rather than replaces, the receivers gathered so far; null is ignored.
		 */
		@Override
		public NotificationEventBuilder to(Set<String> receivers) {
			if (receivers == null) {
				return this;
			}

			this.receivers.addAll(receivers);
			
			return this;
		}
		
		@Override
		public NotificationEventBuilder toRoles(String... roles) {
			if (roles == null) {
				return this;
			}

			return toRoles(Arrays.stream(roles).collect(Collectors.toSet()));
		}
		
		@Override
		public NotificationEventBuilder toRoles(Set<String> roles) {
			if (roles == null) {
				return this;
			}

			this.receiverRoles.addAll(roles);
			
			return this;
		}

		@Override
		public NotificationEventBuilder toGroups(String... groups) {
			if (groups == null) {
				return this;
			}

			return toGroups(Arrays.stream(groups).collect(Collectors.toSet()));
		}
		
		@Override
		public NotificationEventBuilder toGroups(Set<String> groups) {
			if (groups == null) {
				return this;
			}

			this.receiverGroups.addAll(groups);
			
			return this;
		}

		/**
		 * Reachable only after toRoles or toGroups, since only those return Tenant; the value is
		 * stored without validation and may be null.
		 */
		@Override
		public Build withTenant(String tenant) {
			this.receiverTenant = tenant;
			
			return this;
		}

		@Override
		public NotificationEvent build() {
			NotificationEvent event = new NotificationEvent();

			event.type = this.type;
			event.name = this.name;
			event.content = this.content;
			event.sender = this.sender;
			// The sets are assigned, not copied, so the event shares them with this builder, and
			// later to/toRoles/toGroups calls on the same builder would also change the built
			// event.
			event.receivers = this.receivers;
			event.receiverTenant = this.receiverTenant;
			event.receiverRoles = this.receiverRoles;
			event.receiverGroups = this.receiverGroups;
			
			return event;
		}

	}
	
	public static interface Name {
		Content withName(String name);
	}
	
	public static interface ContentFeed {
		From withContent(FeedItem feedItem);
		
		From withContent(String title, String description);
	}
	
	public static interface Content {
		From withContent(String content);
	}
	
	public static interface From {
		To from(String sender);
		
		To fromUserLogged();
	}
	
	/**
	 * Recipient stage: adding plain logins returns Build, while adding roles or groups returns
	 * Tenant, which also allows build(); because Build extends To, recipients of any kind can keep
	 * being added before build().
	 */
	public static interface To {
		Build to(String... receiver);
		
		Build to(Set<String> receiver);
		
	    Build toUserLogged();
		
		Tenant toRoles(String... role);

		Tenant toRoles(Set<String> roles);
		
		Tenant toGroups(String... group);
		
		Tenant toGroups(Set<String> groups);
		
	}
	
	public static interface Tenant extends Build {
		Build withTenant(String tenant);
	}
	
	public static interface Build extends To {
		NotificationEvent build();
	}
	
}
