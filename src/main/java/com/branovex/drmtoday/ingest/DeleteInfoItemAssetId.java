/*
 * One delete target, named by asset ID, an optional variant ID and a stream type, with a readable
 * form for output.
 */
package com.branovex.drmtoday.ingest;

public class DeleteInfoItemAssetId implements DeleteInfoItem {
  public final String assetId;
  public final String variantId;
  public final String streamType;

  public DeleteInfoItemAssetId(String assetId, String variantId, String streamType) {
    this.assetId = assetId;
    this.variantId = variantId;
    this.streamType = streamType;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("DeleteInfoItemAssetId{");
    sb.append("assetId='").append(assetId).append('\'');
    sb.append(", variantId='").append(variantId).append('\'');
    sb.append(", streamType='").append(streamType).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String toHumanReadableString() {
    StringBuilder sb = new StringBuilder();
    sb.append("DeleteInfo: By assetId: ").append(assetId);
    // A null variantId is left out entirely. For example, asset "a1" with stream "S" gives
    // "DeleteInfo: By assetId: a1, streamId: S".
    if (variantId != null) {
      sb.append(", variantId: ").append(variantId);
    }
    // The readable line ends with a newline, which the key-ID form does not add.
    sb.append(", streamId: ").append(streamType).append("\n");
    return sb.toString();
  }
}
