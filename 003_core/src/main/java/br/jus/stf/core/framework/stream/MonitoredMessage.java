/*
 * Copies the retry and dead-letter headers of a failed AMQP message into a serializable object.
 * Its getters supply the structured fields that the DLQ listener logs. The constructor reads every
 * value once, so later header changes do not show up. It also stamps the capture time.
 */
package br.jus.stf.core.framework.stream;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.springframework.amqp.core.Message;

/**
 * 
 * Representa os campos customizados para monitoramento de mensagens
 * 
 *
 */
public class MonitoredMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  @JsonProperty("@timestamp")
  private final String timestamp = ZonedDateTime.now()
      .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));

  private Integer retries;

  private String exceptionMessage;

  private String originalRoutingKey;

  private Integer delay;

  private String originalExchange;

  private String contentType;

  private String exceptionStacktrace;

  private String consumerQueue;

  public MonitoredMessage(Message message) {
    this.retries = (Integer) message.getMessageProperties().getHeaders().get("x-retries");
    this.exceptionMessage = this.getStringHeader(message, "x-exception-message");
    this.originalRoutingKey = this.getStringHeader(message, "x-original-routingKey");
    this.delay = (Integer) message.getMessageProperties().getHeaders().get("x-delay");
    this.originalExchange = this.getStringHeader(message, "x-original-exchange");
    this.contentType = this.getStringHeader(message, "contentType");
    this.exceptionStacktrace = this.getStringHeader(message, "x-exception-stacktrace");
    // Taken from the message properties rather than a header, this names the queue the message was
    // consumed from, which for the DLQ listener is the dead-letter queue.
    this.consumerQueue = message.getMessageProperties().getConsumerQueue();
  }

  /**
   * Converts any header value to text with toString and returns null when the header is absent.
   */
  private String getStringHeader(Message message, String name) {
    if (message.getMessageProperties().getHeaders().get(name) != null) {
      return message.getMessageProperties().getHeaders().get(name).toString();
    }

    return null;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public Integer getRetries() {
    return retries;
  }

  public String getOriginalRoutingKey() {
    return originalRoutingKey;
  }

  public Integer getDelay() {
    return delay;
  }

  public String getOriginalExchange() {
    return originalExchange;
  }

  public String getContentType() {
    return contentType;
  }

  public String getExceptionStacktrace() {
    return exceptionStacktrace;
  }

  public String getConsumerQueue() {
    return consumerQueue;
  }

  /**
   * Returns only the exception message, which may be null. This is the text shown when the object
   * is rendered as a string.
   */
  @Override
  public String toString() {
    return exceptionMessage;
  }

}
