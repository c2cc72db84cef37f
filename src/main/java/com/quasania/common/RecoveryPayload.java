package com.quasania.common;

/**
 * The body of a recovery-mail request: the address the mail goes to and what it recovers.
 */
public class RecoveryPayload {
    final StringBuilder value = new StringBuilder();
    String[] hashes = new String[0];
    String email;

    /**
     * The label that the stored pattern's cell digits follow in the recovery data.
     */
    public String getBase() {
        return "pattern:";
    }

    public void append(String text) {
        value.append(text);
    }

    public void setValue(String value) {
        this.value.setLength(0);
        this.value.append(value);
    }

    public void setHashes(String[] hashes) {
        this.hashes = hashes;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
