/*
 * Decides whether a given user identity may call an API.
 */
package garrato.core;

interface Accessor {
    public boolean hasAccess(String user);
}
