/*
 * Supplies rule file text and existence checks by file name, and records the assets-copied flag.
 */
package com.velrino.odd;

public interface AssetSource {
    String loadFile(String fileName);

    boolean isFileExists(String fileName);

    void setOddAssetsCopied(boolean copied);
}
