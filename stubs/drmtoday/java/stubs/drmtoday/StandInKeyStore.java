/*
 * Stand-in for the DRMtoday frontend's key ingest API (v2 ingest/remove and v1 CENC save/delete).
 * It implements the project's own JAX-RS interfaces over an in-memory key store per merchant;
 * DrmTodayStandIn maps HTTP paths and JSON onto it. Not the DRMtoday server: a test/stand-in only.
 */
package stubs.drmtoday;

import com.branovex.drmtoday.rest.objects.EncryptionInfoType;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.IngestEncryptionMetaDataControllerCENC;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.CENCResponseMetadata;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.CENCSaveKeyResponse;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.IngestControllerCommon;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequestAsset;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequestKey;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestResponse;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestResponseAsset;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestResponseAssetError;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestResponseKey;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestResponseKeyError;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequestAsset;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequestKey;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveResponse;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveResponseAsset;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveResponseAssetError;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveResponseKey;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveResponseKeyError;
import com.branovex.drmtoday.util.KeyUtils;
import com.branovex.drmtoday.util.UUIDHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;

/**
 * The stand-in's key store: v2 ingest/remove and v1 save/delete, per merchant, in memory. A key's slot is
 * (type, assetId, variantId, streamType, keyRotationId); storing into a taken slot replaces the key. A v1
 * delete by asset without variantId deletes the keys of the asset that have no variantId.
 */
public final class StandInKeyStore implements IngestControllerCommon, IngestEncryptionMetaDataControllerCENC {

    /** The W3C common PSSH system id: the v1 save answers a version 1 PSSH box of it with the key id. */
    public static final UUID COMMON_SYSTEM_ID = UUID.fromString("1077efec-c0b2-4d02-ace3-3c1e52e2fb4b");

    private final Map<String, List<StoredKey>> keysByMerchant = new HashMap<>();

    /** A stored key. */
    public static final class StoredKey {
        public final EncryptionInfoType type;
        public final String assetId;
        public final String variantId;
        public final StreamType streamType;
        public final String keyRotationId;
        public final byte[] keyId;
        public final byte[] key;
        public final byte[] iv;
        public final Long wvAssetId;

        StoredKey(EncryptionInfoType type, String assetId, String variantId, StreamType streamType, String keyRotationId,
                  byte[] keyId, byte[] key, byte[] iv, Long wvAssetId) {
            this.type = type;
            this.assetId = assetId;
            this.variantId = variantId;
            this.streamType = streamType;
            this.keyRotationId = keyRotationId;
            this.keyId = keyId;
            this.key = key;
            this.iv = iv;
            this.wvAssetId = wvAssetId;
        }

        boolean sameSlot(StoredKey o) {
            return type == o.type && sameAsset(o.assetId, o.variantId) && streamType == o.streamType
                    && Objects.equals(keyRotationId, o.keyRotationId);
        }

        boolean sameAsset(String otherAssetId, String otherVariantId) {
            return assetId.equals(otherAssetId) && Objects.equals(variantId, otherVariantId);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("StoredKey{");
            sb.append("type=").append(type);
            sb.append(", assetId='").append(assetId).append('\'');
            sb.append(", variantId='").append(variantId).append('\'');
            sb.append(", streamType=").append(streamType);
            sb.append(", keyRotationId='").append(keyRotationId).append('\'');
            sb.append(", keyId=").append(keyId == null ? null : KeyUtils.byteArrayToHexString(keyId));
            sb.append(", wvAssetId=").append(wvAssetId);
            sb.append('}');
            return sb.toString();
        }
    }

    /** A refusal answered with an HTTP status. */
    public static final class StatusException extends RuntimeException {
        public final int status;

        public StatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** @return A copy of the merchant's stored keys */
    public synchronized List<StoredKey> keys(String merchant) {
        return new ArrayList<>(keysByMerchant.getOrDefault(merchant, new ArrayList<>()));
    }

    @Override
    public synchronized IngestResponse ingest(String merchantName, IngestRequest request, IngestChannel ingestChannel, String ticket) {
        final IngestResponse response = new IngestResponse();
        for (IngestRequestAsset asset : request.getAssets()) {
            final IngestResponseAsset responseAsset = IngestResponseAsset.forIngestRequestAsset(asset);
            response.getAssets().add(responseAsset);
            if (asset.getType() == null || asset.getType() == EncryptionInfoType.UNKNOWN) {
                responseAsset.getErrors().add(IngestResponseAssetError.MISSING_TYPE);
            }
            if (StringUtils.isBlank(asset.getAssetId())) {
                responseAsset.getErrors().add(IngestResponseAssetError.MISSING_ASSET_ID);
            }
            if (asset.getIngestKeys() == null || asset.getIngestKeys().isEmpty()) {
                responseAsset.getErrors().add(IngestResponseAssetError.MISSING_KEYS);
            }
            if (!responseAsset.getErrors().isEmpty()) {
                continue;
            }
            for (IngestRequestKey key : asset.getIngestKeys()) {
                final IngestResponseKey responseKey = IngestResponseKey.forIngestRequestKey(key, asset.getType());
                responseAsset.getKeys().add(responseKey);
                responseKey.getErrors().addAll(keyErrors(merchantName, asset, key));
                if (responseKey.getErrors().isEmpty()) {
                    store(merchantName, new StoredKey(asset.getType(), asset.getAssetId(), asset.getVariantId(), key.getStreamType(),
                            key.getKeyRotationId(), key.getKeyId(), key.getKey(), key.getIv(), key.getWvAssetId()));
                } else {
                    responseAsset.getErrors().add(IngestResponseAssetError.KEY_ERROR);
                }
            }
        }
        return response;
    }

    private Set<IngestResponseKeyError> keyErrors(String merchant, IngestRequestAsset asset, IngestRequestKey key) {
        final Set<IngestResponseKeyError> errors = EnumSet.noneOf(IngestResponseKeyError.class);
        if (asset.getType() == EncryptionInfoType.WIDEVINE) {
            if (key.getWvAssetId() == null) {
                errors.add(IngestResponseKeyError.MISSING_WIDEVINE_ASSET_ID);
            }
            return errors;
        }
        if (asset.getType() == EncryptionInfoType.CENC) {
            if (key.getKeyId() == null) {
                errors.add(IngestResponseKeyError.MISSING_KEY_ID);
            } else if (key.getKeyId().length != 16) {
                errors.add(IngestResponseKeyError.INVALID_KEY_ID);
            } else if (keyIdStoredForOtherAsset(merchant, key.getKeyId(), asset.getAssetId(), asset.getVariantId())) {
                errors.add(IngestResponseKeyError.DUPLICATE_KEY_ID);
            }
        } else if (key.getIv() == null) {
            errors.add(IngestResponseKeyError.MISSING_IV);
        } else if (key.getIv().length != 16) {
            errors.add(IngestResponseKeyError.INVALID_IV);
        }
        if (key.getKey() == null) {
            errors.add(IngestResponseKeyError.MISSING_KEY);
        } else if (key.getKey().length != 16) {
            errors.add(IngestResponseKeyError.INVALID_KEY);
        }
        if (key.getAlgorithm() != null && !"AES".equals(key.getAlgorithm())) {
            errors.add(IngestResponseKeyError.INVALID_ALGORITHM);
        }
        return errors;
    }

    @Override
    public synchronized RemoveResponse remove(String merchantName, IngestChannel ingestChannel, RemoveRequest request) {
        final RemoveResponse response = new RemoveResponse();
        for (RemoveRequestAsset asset : request.getAssets()) {
            final RemoveResponseAsset responseAsset = RemoveResponseAsset.forRemoveRequestAsset(asset);
            response.getRemoveResponseAssets().add(responseAsset);
            final Predicate<StoredKey> ofAsset = k -> k.sameAsset(asset.getAssetId(), asset.getVariantId());
            if (!has(merchantName, ofAsset)) {
                responseAsset.getErrors().add(RemoveResponseAssetError.ASSET_NOT_FOUND);
                continue;
            }
            if (asset.getKeys().isEmpty()) {
                for (StoredKey removed : remove(merchantName, ofAsset)) {
                    final RemoveResponseKey responseKey = new RemoveResponseKey();
                    responseKey.setKeyId(removed.keyId);
                    responseKey.setStreamType(removed.streamType);
                    responseKey.setKeyRotationId(removed.keyRotationId);
                    responseAsset.getKeys().add(responseKey);
                }
            }
            for (RemoveRequestKey key : asset.getKeys()) {
                final RemoveResponseKey responseKey = RemoveResponseKey.forIngestRequestKey(key);
                responseAsset.getKeys().add(responseKey);
                if (remove(merchantName, ofAsset.and(k -> (key.getKeyId() == null || Arrays.equals(key.getKeyId(), k.keyId))
                        && (key.getStreamType() == null || key.getStreamType() == k.streamType)
                        && (key.getKeyRotationId() == null || key.getKeyRotationId().equals(k.keyRotationId)))).isEmpty()) {
                    responseKey.getErrors().add(RemoveResponseKeyError.KEY_NOT_FOUND);
                }
            }
        }
        return response;
    }

    /** Stores a CENC key, or a FAIRPLAY key when the metadata hold FAIRPLAY_IV; 400 if invalid, 409 if the key id is taken. */
    @Override
    public synchronized CENCSaveKeyResponse saveKey(String merchantName, KeyObjectCENC key, IngestChannel ingestChannel, String ticket) {
        final String ivHex = key.getKeyMetadata() == null ? null : key.getKeyMetadata().get("FAIRPLAY_IV");
        if (StringUtils.isBlank(key.getAssetId()) || key.getKeyId() == null || key.getKeyId().length != 16
                || key.getKey() == null || key.getKey().length != 16 || !"AES".equals(key.getType())) {
            throw new StatusException(400, "assetId, a 16 bytes keyId and a 16 bytes AES key are required");
        }
        if (keyIdStoredForOtherAsset(merchantName, key.getKeyId(), key.getAssetId(), key.getVariantId())) {
            throw new StatusException(409, "keyId " + KeyUtils.byteArrayToHexString(key.getKeyId()) + " is stored for another asset");
        }
        store(merchantName, new StoredKey(ivHex == null ? EncryptionInfoType.CENC : EncryptionInfoType.FAIRPLAY, key.getAssetId(),
                key.getVariantId(), key.getStreamType(), null, key.getKeyId(), key.getKey(),
                ivHex == null ? null : KeyUtils.hexStringToByteArray(ivHex), null));
        final ByteBuffer pssh = ByteBuffer.allocate(52).putInt(52).put("pssh".getBytes()).putInt(0x01000000)
                .put(UUIDHelper.asByteArray(COMMON_SYSTEM_ID)).putInt(1).put(key.getKeyId()).putInt(0);
        return new CENCSaveKeyResponse(new CENCResponseMetadata(COMMON_SYSTEM_ID.toString(), "Common PSSH", null, pssh.array()));
    }

    @Override
    public void deleteKey(String merchantName, String contentId, StreamType streamType, String variantId, IngestChannel ingestChannel, String ticket) {
        deleteOrConflict(merchantName, k -> k.sameAsset(contentId, variantId) && k.streamType == streamType);
    }

    @Override
    public void deleteKey(String merchantName, String contentId, StreamType streamType, IngestChannel ingestChannel, String ticket) {
        deleteKey(merchantName, contentId, streamType, null, ingestChannel, ticket);
    }

    @Override
    public void deleteKey(String merchantName, String keyId, IngestChannel ingestChannel, String ticket) {
        final byte[] keyIdBytes = KeyUtils.hexStringToByteArray(keyId);
        deleteOrConflict(merchantName, k -> Arrays.equals(keyIdBytes, k.keyId));
    }

    private synchronized void deleteOrConflict(String merchant, Predicate<StoredKey> which) {
        if (remove(merchant, which).isEmpty()) {
            throw new StatusException(409, "Key does not exist");
        }
    }

    private boolean keyIdStoredForOtherAsset(String merchant, byte[] keyId, String assetId, String variantId) {
        return has(merchant, k -> Arrays.equals(keyId, k.keyId) && !k.sameAsset(assetId, variantId));
    }

    private boolean has(String merchant, Predicate<StoredKey> which) {
        return keysByMerchant.getOrDefault(merchant, new ArrayList<>()).stream().anyMatch(which);
    }

    private void store(String merchant, StoredKey key) {
        final List<StoredKey> keys = keysByMerchant.computeIfAbsent(merchant, m -> new ArrayList<>());
        keys.removeIf(key::sameSlot);
        keys.add(key);
    }

    private List<StoredKey> remove(String merchant, Predicate<StoredKey> which) {
        final List<StoredKey> removed = new ArrayList<>();
        keysByMerchant.getOrDefault(merchant, new ArrayList<>()).removeIf(k -> which.test(k) && removed.add(k));
        return removed;
    }
}
