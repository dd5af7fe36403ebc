// Stand-in for the Google Cast framework's session manager (not the real SDK): with no cast device
// there is never a session, so the current session is always null. Java, so that callers see the
// same unannotated return type as with the real class.
package com.google.android.gms.cast.framework;

public class SessionManager {
    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }
}
