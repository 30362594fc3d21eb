package com.dorvovan.libpboc;

/**
 * 非接动态限额，传给 EmvL2.setDrl
 */
public class DynamicReaderLimit {
}
