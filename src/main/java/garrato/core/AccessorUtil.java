/*
 * Builds a per-API access check from a service's access list. Each API in the given set starts
 * open to everyone; each list entry then replaces its API's check with a black list or white list
 * over that entry's caller identities. Each check's toString gives a readable rule.
 */
package garrato.core;

import garrato.services.core.ServiceAccess;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AccessorUtil {
    public final static Accessor ALWAYS_YES = new Accessor() {
        @Override
        public boolean hasAccess(String user) {
            return true;
        }

        @Override
        public final String toString() {
            return "Allow all";
        }
    };

    /**
     * List entries are keyed by the lower-cased API name while the set is used as given, so an
     * entry replaces a default only when the set holds lower-cased names. A later entry for the
     * same API replaces an earlier one, and a null list leaves every API open.
     */
    static Map<String, Accessor> getAccessor(ServiceAccess.APIAccess[] aList, Set<String> apis) {
        Map<String, Accessor> accessors = new HashMap<>();
        for (String api : apis) {
            accessors.put(api, ALWAYS_YES);
        }
        if (aList != null) {
            for (final ServiceAccess.APIAccess api : aList) {
                switch (api.getAccessType()) {
                    case BLACK_LIST:
                        final Set<String> blackListedUsers = new HashSet<>();
                        // Copied into a set, so duplicate identities collapse and lookups are
                        // hash-based.
                        Collections.addAll(blackListedUsers, api.getCallerIdentity());
                        accessors.put(api.getApi().toLowerCase(), new Accessor() {
                            @Override
                            public boolean hasAccess(String user) {
                                return !blackListedUsers.contains(user);
                            }

                            @Override
                            public final String toString() {
                                return "Allow all but " + blackListedUsers;
                            }
                        });
                        break;
                    case WHITE_LIST:
                        final Set<String> whiteListedUsers = new HashSet<>();
                        Collections.addAll(whiteListedUsers, api.getCallerIdentity());
                        accessors.put(api.getApi().toLowerCase(), new Accessor() {
                            @Override
                            public boolean hasAccess(String user) {
                                // An empty white list denies every user.
                                return whiteListedUsers.contains(user);
                            }

                            @Override
                            public final String toString() {
                                return "Allow only " + whiteListedUsers;
                            }
                        });
                        break;
                    default:
                        // One entry of an unknown type rejects the whole list, not just that API.
                        throw new IllegalArgumentException("Invalid type " + api.getAccessType());
                }
            }
        }
        return accessors;
    }
}
