package com.branovex.spring.util;

/**
 * Simple properties file loader and monitor, not for production use. Use {@link PropertyServiceSingleSource} instead.
 *
 * @deprecated use {@link PropertyServiceSingleSource} instead
 */
@Deprecated
public class PropertyServiceImpl extends PropertyServiceSingleSource
{

}
