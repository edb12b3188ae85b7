package core;

import androidx.annotation.RestrictTo;

/**
 * Base class whose use is restricted to the library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public abstract class LibraryScope {
}
