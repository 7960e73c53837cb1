package com.syneto.verifyservice.configs;

import java.util.UUID;

/**
 * Verify session configuration.
 */
public final class VerifySessionConfig {
    private static final String CLASS_NAME = VerifySessionConfig.class.getSimpleName();
    private final UUID mID;

    /**
     * Creates a new instance of the VerifySessionConfig class using a predefined UUID.
     *
     * @param uuid A predefined UUID. Must not be null.
     * @throws IllegalArgumentException If UUID is not specified.
     */
    public VerifySessionConfig(UUID uuid) throws IllegalArgumentException {
        if (uuid == null) {
            throw new IllegalArgumentException();
        }

        // The round trip through the string form yields a separate UUID with the same value; UUID
        // is immutable, so this changes equality nowhere.
        mID = UUID.fromString(uuid.toString());
    }

    /**
     * Creates a new instance of the VerifySessionConfig class using another VerifySessionConfig object.
     *
     * @param config An instance of the VerifySessionConfig class. Must not be null.
     * @throws IllegalArgumentException If another VerifySessionConfig object is not specified.
     */
    public VerifySessionConfig(VerifySessionConfig config) throws IllegalArgumentException {
        if (config == null) {
            throw new IllegalArgumentException();
        }

        // getSessionID already returns a fresh UUID, so no extra copy is needed here.
        mID = config.getSessionID();
    }

    /**
     * Provides an ID of the verification session.
     *
     * @return A UUID of this verification session.
     */
    public UUID getSessionID() {
        // Returns a new UUID equal to the stored one on each call, so callers never share the
        // field's instance.
        return UUID.fromString(mID.toString());
    }
}
