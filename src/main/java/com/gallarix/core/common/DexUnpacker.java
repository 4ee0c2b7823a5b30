package com.gallarix.core.common;

import android.content.Context;

import com.google.gson.Gson;
import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.shared.model.EncryptionData;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the bundled "data.dex" asset into the private "dex" directory and checks it against a
 * fixed SHA-256 before a class loader is built from it.
 */
@SuppressWarnings("SameParameterValue")
public class DexUnpacker implements Serializable {

    private final Context context;
    private final VPNSettingsProvider vpnSettings;
    private final Utils utils;
    private final DeviceSettings dexStore;
    private IAjaxUtils ajaxUtils;
    private NativeApi nativeApi;
    /**
     * Guards writing the dex file and hashing it, so a hash is never taken of a half-written file.
     */
    private final Object lock;
    private File dexFile;
    /**
     * Once set by a matching hash it is never cleared, so later checks skip rehashing for this
     * instance.
     */
    private volatile boolean verified;

    public DexUnpacker(Context context, DeviceSettings dexStore, VPNSettingsProvider vpnSettings, Utils utils,
                       IAjaxUtils ajaxUtils, NativeApi nativeApi) {
        this.context = context;
        this.dexStore = dexStore;
        this.vpnSettings = vpnSettings;
        this.utils = utils;
        this.ajaxUtils = ajaxUtils;
        this.nativeApi = nativeApi;
        verified = false;
        lock = new Object();
    }

    /**
     * Returns false when the file already matches and nothing was written, true after a new file
     * was written. Decryption and I/O errors propagate to the caller.
     */
    public boolean unpackDex() throws
            IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {

        boolean res = false;
        boolean encryptionDataFetched = false;
        EncryptionData encryptionData = null;

        // Skip if a dex file with the expected hash is already in place, else decrypt it from the assets
        boolean upToDate = isDexUpToDate();
        if (upToDate) {
            LogFacade.logInfo("Correct dex file is already copied, canceling job");
            return res;
        }
        // Stored keys are tried first. A missing or unparsable value means the keys must be
        // fetched before decrypting.
        try {
            String dexKeysStr = dexStore.getDexKeys();
            if (dexKeysStr != null) {
                encryptionData = new Gson().fromJson(dexKeysStr, EncryptionData.class);
            } else {
                encryptionDataFetched = true;
            }
        } catch (Exception ignored) {
            encryptionDataFetched = true;
        }
        // writeDecryptedDex writes to this field, so it must be set before either write below.
        dexFile = getDexFile();

        try {
            if (encryptionDataFetched) {
                encryptionData = fetchEncryptionData();
            }
            writeDecryptedDex(encryptionData);
        } catch (Exception e) {
            if (encryptionDataFetched) {
                throw e;
            }
            encryptionData = fetchEncryptionData();
            writeDecryptedDex(encryptionData);
        }
        // verified is not set here, so the next isDexUpToDate call hashes the new file.
        res = true;
        LogFacade.logInfo("Saved new decrypted dex file in the internal storage");
        return res;
    }

    /**
     * Overwrites dexFile with the decrypted asset. Bad padding from a wrong key surfaces as an
     * IOException during the copy.
     */
    void writeDecryptedDex(EncryptionData encryptionData) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        synchronized (lock) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new BufferedInputStream(decryptStream(this.context.getAssets().open("data.dex"), encryptionData));
                outputStream = new BufferedOutputStream(new FileOutputStream(dexFile));
                org.apache.commons.io.IOUtils.copy(inputStream, outputStream);
            } finally {
                org.apache.commons.io.IOUtils.closeQuietly(outputStream);
                org.apache.commons.io.IOUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Persists the fetched keys so later runs can decrypt without asking the native side again.
     */
    EncryptionData fetchEncryptionData() {
        InputStream inputStream = null;
        EncryptionData encryptionData;
        try {
            String encryptionDataStr = nativeApi.getDexKey();
            encryptionData = new Gson().fromJson(encryptionDataStr, EncryptionData.class);
            dexStore.setDexKeys(new Gson().toJson(encryptionData));
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(inputStream);
        }
        return encryptionData;
    }

    public DexClassLoader createClassLoader() {
        this.dexFile = getDexFile();

        // "outdex" is the optimized-output directory passed to DexClassLoader.
        File localDir = this.context.getDir("outdex", Context.MODE_PRIVATE);
        File outputDex = new File(localDir, "data.dex");
        DexClassLoader dexClassLoader = new DexClassLoader(this.dexFile.getAbsolutePath(), localDir.getAbsolutePath(), null, this.context.getClassLoader());
        // Clearing read for everyone and then granting it to the owner leaves the file readable
        // only by this app.
        outputDex.setReadable(false, false);
        outputDex.setReadable(true, true);
        return dexClassLoader;
    }

    private InputStream decryptStream(InputStream is, EncryptionData encryptionData) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] key = hexToBytes(encryptionData.getKey());
        byte[] iv = hexToBytes(encryptionData.getIv());
        //noinspection SpellCheckingInspection
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        // Only the first cipher block of the IV is used, 16 bytes for AES. A shorter IV throws
        // IllegalArgumentException. The key must come out as 16, 24 or 32 bytes.
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv, 0, cipher.getBlockSize());
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, paramSpec);
        return new CipherInputStream(is, cipher);
    }

    private byte[] hexToBytes(String s) {
        BigInteger bigInteger = new BigInteger(s, 16);
        byte[] bytes = bigInteger.toByteArray();

        // toByteArray prepends a sign byte when the top bit is set. For example "ff01" becomes
        // {00, ff, 01}, and stripping it gives {ff, 01}.
        if (bytes[0] == 0) {
            byte[] copy = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, copy, 0, copy.length);
            bytes = copy;
        }
        return bytes;
    }

    private File getDexFile() {
        return new File(this.context.getDir("dex", Context.MODE_PRIVATE), "data.dex");
    }

    /**
     * Synchronized so concurrent callers do not hash the file at the same time.
     */
    public synchronized boolean isDexUpToDate() {
        return verified || checkHashMatches();
    }

    private boolean checkHashMatches() {
        String hashFromBuild = getExpectedHash();
        File dexFile = getDexFile();
        String hashFromExistingDex;
        synchronized (lock) {
            hashFromExistingDex = this.utils.calculateSHA256(dexFile);
        }

        //noinspection SpellCheckingInspection
        boolean equals = hashFromBuild.equalsIgnoreCase(hashFromExistingDex);
        LogFacade.logVerbose("hashFromBuild=" + hashFromBuild + ", hashFromExistingDex=" + hashFromExistingDex + ", equals=" + equals);
        if (equals) {
            verified = true;
        }
        return equals;
    }

    /**
     * Lowercase hex of the expected SHA-256. It is compared case-insensitively.
     */
    String getExpectedHash() {
        return "b1105954b5306f471271fcd886310e6e9c74075a707cd8e5aa24e689e2aa4e5f";
    }
}
