package br.jus.stf.core.framework.domaindrivendesign;

import br.jus.stf.core.framework.stream.event.Event;

import java.io.Serializable;

/**
 * An event is something that happened in the past. These events can be notice of
 * a change in the state of the System, or a description of an interaction of
 * something with the System.
 * Entities and Services publish Events that can be processed by other objects in
 * the Domain or Application layers, which allows loose coupling of the elements.
 * The event is a simple notification that must contain at least an identification
 * of what happened. Events should be immutable. It can be events such as
 * <code>ApertureParagraphDrafted</code>, <code>CaseServed</code>, or
 * <code>GuestCheckedIn</code>. The ubiquitous language will provide names for
 * the events.
 * 
 *
 * @param <T>
 *            Typed Event class type (ex:
 *            <code>ApertureParagraphDrafted.java</code>)
 * 
 * @see Event
 * @see Serializable
 */
public interface DomainEvent<T> extends Serializable, Event {

	/**
	 * Checks if @param other {@link DomainEvent} is the same as this one.
	 * 
	 * @param other
	 *            Event to be compared.
	 * @return true if other is equal to this one, false otherwise.
	 */
	boolean sameEventAs(T other);

	/**
	 * Identifier for the specific instance of the Event.<br/>
	 * An example is below.<br/>
	 * An Aperture class has an Event <code>ApertureParagraphDrafted</code> that will
	 * be produced when a user types in a Draft its Paragraph.<br/>
	 * Suppose there's a method addParagraph({@link String} paragraph) in
	 * Aperture Entity that will produce the Event at its end.<br/>
	 * It will return <code>paragraph.hash()</code>.
	 *
	 * @return String that identifies a specific instance of the Event. <br/>
	 *         Ex. <code>ApertureParagraphDrafted</code> could return the hash
	 *         Paragraph.Hash() <br/>
	 *         <code>CaseServed</code> could return the hash Case.Hash().
	 */
	String eventKey();
}
