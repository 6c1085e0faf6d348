/*
 * Record equality covers all three parts, so two endpoints sharing a name but differing in type
 * are unequal; each type's key is a lowercase form such as ftp-server.
 */
package io.toro.martini.endpoint;

/**
 * An endpoint of a package: its name, its type and the full name of the service its trigger runs.
 */
public record Endpoint(String name, Type type, String service) {

    public enum Type {
        SCHEDULER("scheduler"),
        FTP_SERVER("ftp-server");

        private final String key;

        Type(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
