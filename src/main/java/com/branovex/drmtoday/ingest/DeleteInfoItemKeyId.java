/*
 * A delete target named by a raw key ID. Both toString and the readable form show the key as
 * uppercase hex through DatatypeConverter.
 */
package com.branovex.drmtoday.ingest;

import javax.xml.bind.DatatypeConverter;

public class DeleteInfoItemKeyId implements DeleteInfoItem {

  public final byte[] keyId;

  public DeleteInfoItemKeyId(byte[] keyId) {
    this.keyId = keyId;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("DeleteInfoItemKeyId{");
    sb.append("keyId=").append(DatatypeConverter.printHexBinary(keyId));
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String toHumanReadableString() {
    StringBuilder sb = new StringBuilder();
    // No trailing newline is appended, unlike the asset-ID item's readable text.
    sb.append("DeleteInfo: By keyId: ").append(DatatypeConverter.printHexBinary(keyId));
    return sb.toString();
  }
}
