package com.branovex.aws.sqs.api;

import java.util.List;

/**
 * Facade for sending sqs messages.
 */
public interface SqsSenderFacade {

  /**
   * May throw SqsFacadeException; it is unchecked, so callers are not forced to catch it.
   */
  void sendMessages(List<SqsSenderMessage> messages) throws SqsFacadeException;
}
