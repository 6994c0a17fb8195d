/*
 * Jackson-mapped holder for the type, version and text of a message body. Unknown JSON properties
 * are skipped when reading, and the fields are bound directly through @JsonProperty because the
 * class has no setters.
 */
package com.branovex.aws.sqs.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON body of an SQS message: the message with its type and version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JSONMessageContainer {

  @JsonProperty
  private String type;
  @JsonProperty
  private String version;
  @JsonProperty
  private String message;

  /**
   * Jackson needs this no-argument constructor to create an instance before it fills the annotated
   * fields.
   */
  public JSONMessageContainer() {
    // serialization
  }

  public JSONMessageContainer(String type, String version, String message) {
    this.type = type;
    this.version = version;
    this.message = message;
  }

  public String getType() {
    return type;
  }

  public String getVersion() {
    return version;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("JSONMessageContainer{");
    sb.append("type='").append(type).append('\'');
    sb.append(", version='").append(version).append('\'');
    sb.append(", message='").append(message).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
