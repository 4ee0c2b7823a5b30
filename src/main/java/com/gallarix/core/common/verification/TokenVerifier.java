/*
 * Declares token validation with an optional extra audience, plus a static helper that fills in
 * that argument's default from a bit mask.
 */
package com.gallarix.core.common.verification;

public interface TokenVerifier {
    /**
     * Validate the specified token.
     */
    void verifyToken(String token, String extraAudience);

    /**
     * Calls {@link TokenVerifier#verifyToken} with {@code extraAudience} set to null
     * when bit 2 of {@code mask} is set.
     */
    public static final class TokenVerifierDefaults {
        /**
         * A non-null handler always throws. The value 2 in mask clears extraAudience: mask 3 gives
         * 3 & 2 = 2, so null is passed, while mask 1 gives 0, so the given value is passed. Other
         * bits are ignored.
         */
        public static void verifyToken(TokenVerifier verifier, String token, String extraAudience, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: verifyToken");
            } else {
                if ((mask & 2) != 0) {
                    extraAudience = null;
                }

                verifier.verifyToken(token, extraAudience);
            }
        }
    }
}
