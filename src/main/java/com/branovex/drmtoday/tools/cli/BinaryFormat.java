/*
 * Enumerates the text formats the CLI tools can name for binary values.
 */
package com.branovex.drmtoday.tools.cli;

public enum BinaryFormat {
    HEX,
    UUID,
    B64,
    B64URL,
    UTF8;
}
