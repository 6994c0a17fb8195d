/*
 * One delete target that can describe itself as readable text for output.
 */
package com.branovex.drmtoday.ingest;

public interface DeleteInfoItem {
  String toHumanReadableString();
}
