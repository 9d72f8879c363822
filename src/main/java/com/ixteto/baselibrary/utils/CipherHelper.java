/*
 * Turns data with a password by delegating to one of four strategies, chosen once in the
 * constructor from an integer type. Types 1 and 2 first build a SecretKey from the password
 * through different CryptoUtils factories, then process the data with that key. Types 3 and 4 pass
 * the password straight to two different CryptoUtils routines. The public transform only forwards
 * to the chosen strategy.
 */
package com.ixteto.baselibrary.utils;

import javax.crypto.SecretKey;

public class CipherHelper {
    private static final String TAG = CipherHelper.class.getSimpleName();
    private CipherStrategy strategy;

    //按类型选择处理策略，未知类型与类型4相同
    public CipherHelper(int encryptType) {
        switch (encryptType) {
            case 1:
                strategy = keyedCipherStrategy;
                break;
            case 2:
                strategy = altKeyedCipherStrategy;
                break;
            case 3:
                strategy = plainCipherStrategy;
                break;
            case 4:
                strategy = alternatePlainCipherStrategy;
                break;
            default:
                strategy = alternatePlainCipherStrategy;
                break;
        }
    }

    /**
     * The common contract for all four strategies; each implementation calls CryptoUtils directly.
     */
    abstract class CipherStrategy {
        abstract String transform(String data, String password);
    }

    private final CipherStrategy keyedCipherStrategy = new CipherStrategy() {
        @Override
        public String transform(String data, String password) {
            SecretKey secretKey = deriveKey(password, null);
            return CryptoUtils.processWithKey(data, secretKey);
        }

        // The salt argument is not used, and transform passes null for it.
        public SecretKey deriveKey(String password, byte[] eivSalt) {
            return CryptoUtils.createKey(password);
        }
    };

    private final CipherStrategy altKeyedCipherStrategy = new CipherStrategy() {
        @Override
        public String transform(String data, String password) {
            SecretKey secretKey = deriveKey(password, null);
            return CryptoUtils.processWithKey(data, secretKey);
        }

        public SecretKey deriveKey(String password, byte[] eivSalt) {
            // Differs from the type-1 strategy only in using createAltKey to build the key.
            return CryptoUtils.createAltKey(password);
        }

    };

    private final CipherStrategy plainCipherStrategy = new CipherStrategy() {
        @Override
        public String transform(String data, String password) {
            return CryptoUtils.processWithPassword(data, password);
        }
    };

    private final CipherStrategy alternatePlainCipherStrategy = new CipherStrategy() {
        @Override
        public String transform(String data, String password) {
            return CryptoUtils.altProcessWithPassword(data, password);
        }
    };

    /**
     * The strategy is fixed at construction, so a new CipherHelper is needed to switch types.
     */
    public String transform(String data, String password) {
        return strategy.transform(data, password);
    }
}
