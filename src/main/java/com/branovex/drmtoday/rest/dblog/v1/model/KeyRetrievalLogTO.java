package com.branovex.drmtoday.rest.dblog.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A key retrieval log entry, as posted to {@link com.branovex.drmtoday.rest.dblog.v1.KeyRetrievalLogController}.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyRetrievalLogTO {
}
