/*
 * Runs queries over their regions and exposes the naming strategy in use.
 */
package com.branovex.aws.query;

import java.util.List;

public interface AwsQueryService {

    <T extends Item<?>> List<T> list(AwsQuery<T> query);

    NamingStrategy getNamingStrategy();

}
