/*
 * Collects a list of delete targets through chained builder calls that start from create(). Each
 * target is named either by asset ID and stream type or by key ID, and the list keeps the order in
 * which targets were added.
 */
package com.branovex.drmtoday.ingest;

import com.branovex.drmtoday.rest.objects.AssetId;

import java.util.LinkedList;
import java.util.List;

public class DeleteInfo {
  public final List<DeleteInfoItem> deleteInfoItems = new LinkedList<>();

  private DeleteInfo() {
  }

  public static DeleteInfo create() {
    return new DeleteInfo();
  }

  public DeleteInfo assetId(AssetId assetId, String streamType) {
    // Copies the asset ID and variant ID out of the AssetId when this method is called.
    deleteInfoItems.add(new DeleteInfoItemAssetId(assetId.getAssetId(), assetId.getVariantId(), streamType));
    return this;
  }

  public DeleteInfo assetId(String assetId, String variantId, String streamType) {
    deleteInfoItems.add(new DeleteInfoItemAssetId(assetId, variantId, streamType));
    return this;
  }

  public DeleteInfo keyId(byte[] keyId) {
    deleteInfoItems.add(new DeleteInfoItemKeyId(keyId));
    return this;
  }

}
