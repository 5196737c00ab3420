package org.nornevio.tsgen.jackson.module.conf.typename;

import com.fasterxml.jackson.databind.JavaType;

/**
 * Strategy that defines name to be used for {@code JavaType}
 *
 */
public interface TsTypeNamingStrategy
{

    /**
     * @param javaType
     * @return custom name for provided {@code javaType}
     */
    String getName(JavaType javaType);

}
