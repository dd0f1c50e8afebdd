/*
 * Holds one block's data bytes alongside the error-correction bytes for that block, storing and
 * returning the given arrays without copying.
 */
package com.ixmedor.trackdelivery.localizar.qrcode.encoder;

final class BlockPair {

    private final byte[] dataBytes;
    private final byte[] errorCorrectionBytes;

    BlockPair(byte[] data, byte[] errorCorrection) {
        dataBytes = data;
        errorCorrectionBytes = errorCorrection;
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public byte[] getErrorCorrectionBytes() {
        return errorCorrectionBytes;
    }

}
