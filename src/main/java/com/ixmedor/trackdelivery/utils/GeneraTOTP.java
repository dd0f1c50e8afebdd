package com.ixmedor.trackdelivery.utils;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds a time-based one-time code from a Base32 secret, a period in seconds, a digit count and
 * an HMAC algorithm name.
 */
public class GeneraTOTP {

    // Método público para generar un TOTP
    public static String generateTOTP(String secret, long period, int digits, String algorithm)
            throws NoSuchAlgorithmException, InvalidKeyException {

        // Decode Base32 secret key
        byte[] secretBytes = base32Decode(secret);

        // Calculate time counter using the period
        long timeCounter = (System.currentTimeMillis() / 1000) / period;

        // Convert the time counter to a byte array
        byte[] counterBytes = ByteBuffer.allocate(8).putLong(timeCounter).array();

        // Create the HMAC of the time counter using the secret and the selected
        // algorithm
        Mac mac = Mac.getInstance("Hmac" + algorithm.toUpperCase());
        // The name becomes, for example, "HmacSHA256"; an unknown name throws
        // NoSuchAlgorithmException. The counter is hashed as 8 big-endian bytes of seconds /
        // period, so 95 s with period 30 gives 3.
        SecretKeySpec keySpec = new SecretKeySpec(secretBytes, "Hmac" + algorithm.toUpperCase());
        mac.init(keySpec);
        byte[] hash = mac.doFinal(counterBytes);

        // Apply dynamic truncation
        int offset = hash[hash.length - 1] & 0xf;
        // The offset is the low 4 bits of the last byte (0..15), so offset + 3 stays inside even a
        // 20-byte SHA1 hash. Masking the top bit with 0x7f keeps the value non-negative, so the
        // modulo never goes negative.
        int binary = ((hash[offset] & 0x7f) << 24) |
                ((hash[offset + 1] & 0xff) << 16) |
                ((hash[offset + 2] & 0xff) << 8) |
                (hash[offset + 3] & 0xff);

        // Get the desired number of digits
        int otp = binary % (int) Math.pow(10, digits);

        // Return the OTP as a zero-padded string, length determined by 'digits'
        return String.format("%0" + digits + "d", otp);
    }

    // Método para decodificar una clave en Base32
    private static byte[] base32Decode(String base32) {
        String base32Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        base32 = base32.replace("=", "").toUpperCase();
        // Each character carries 5 bits, so 16 characters give 80 bits, which is 10 bytes. Padding
        // "=" is removed first, and characters outside the alphabet are skipped.
        byte[] buffer = new byte[base32.length() * 5 / 8];
        int bits = 0;
        int bitsLeft = 0;
        int index = 0;

        for (char c : base32.toCharArray()) {
            int value = base32Chars.indexOf(c);
            if (value < 0) {
                continue;
            }
            // Bits shifted off the top of the int are never needed, because at most 12 pending
            // bits are read. Fewer than 8 leftover bits at the end are dropped.
            bits = (bits << 5) | value;
            bitsLeft += 5;

            if (bitsLeft >= 8) {
                buffer[index++] = (byte) (bits >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        byte[] result = new byte[index];
        System.arraycopy(buffer, 0, result, 0, index);
        return result;
    }

    // Método principal para pruebas
    public static void main_(String[] args) {
        try {
            // Sample run with a 30 s period, 8 digits and SHA256.
            String secret = "JBPXT7QVYTQL4TIX"; // Llave secreta en Base32
            long period = 30; // Período en segundos
            int digits = 8; // Número de dígitos
            String algorithm = "SHA256"; // Algoritmo de hash

            String totp = generateTOTP(secret, period, digits, algorithm);
            System.out.println("Código TOTP: " + totp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
